/*
 * Read-only view of device identifiers: a support flag plus OAID, VAID and AAID strings.
 */
package com.calsalia.app.maia.device.msa;

public interface IMaiaIdSupplier {
     boolean isSupported();

     String getOAID();

     String getVAID();

     String getAAID();
}
