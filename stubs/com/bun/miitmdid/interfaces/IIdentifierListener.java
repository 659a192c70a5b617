// Stand-in for the MSA device-identifier SDK (native, a device service absent here): the result listener.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
