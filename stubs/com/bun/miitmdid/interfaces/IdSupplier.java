// Stand-in for the MSA device-identifier SDK (native, a device service absent here): the supplier type.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
