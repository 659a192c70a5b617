/*
 * Stand-in for the Tencent location SDK (a device location service, not served): a single fresh fix
 * answered from android.location.LocationManager (network, else GPS provider), delivered later on the
 * given looper.
 */
package com.tencent.map.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TencentLocationManager {

    private final LocationManager locationManager;

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A new manager on every call, while the Tencent SDK's getInstance hands back one shared
     * manager.
     */
    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context.getApplicationContext());
    }

    /**
     * Returns 0 when the request is placed, 1 when no location provider is enabled (the listener
     * then gets ERROR_NETWORK). Either answer reaches the listener later, on the looper.
     */
    @SuppressLint("MissingPermission")
    public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        // The request argument is never read and the listener's onStatusUpdate is never called,
        // unlike the Tencent SDK, which applies the request's settings.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            new Handler(looper).post(() -> listener.onLocationChanged(null, TencentLocation.ERROR_NETWORK, "no location provider"));
            return 1;
        }
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        }, looper);
        return 0;
    }

    private static final class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public String getAddress() {
            return "";
        }

        @Override
        public Integer getAreaStat() {
            return 0;
        }

        @Override
        public String getNation() {
            return "";
        }

        @Override
        public String getProvince() {
            return "";
        }

        @Override
        public String getCity() {
            return "";
        }

        @Override
        public String getCityCode() {
            return "";
        }

        @Override
        public String getDistrict() {
            return "";
        }

        @Override
        public String getStreet() {
            return "";
        }

        @Override
        public String getTown() {
            return "";
        }

        @Override
        public String getVillage() {
            return "";
        }
    }
}
