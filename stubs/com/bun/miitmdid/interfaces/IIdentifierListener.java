// Stand-in for the MSA device-identifier SDK's result listener (see core.MdidSdkHelper).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
