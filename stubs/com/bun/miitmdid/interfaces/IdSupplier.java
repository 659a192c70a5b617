// Stand-in for the MSA device-identifier SDK's id holder (see core.MdidSdkHelper).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
