/*
 * Each requestLocation call takes the newest last-known fix across the enabled providers; it never
 * asks for fresh updates. When no fix is found the coordinates keep their old values. updated
 * tells whether any call has succeeded. Call requestLocation, then check isLocationUpdated before
 * trusting the getters.
 */
package com.sk.weichat.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device location, taken from the last known fix of any provider; 0 until one is found.
 */
public class LocationHelper {
    private final Context context;
    private double latitude;
    private double longitude;
    private boolean updated;

    public LocationHelper(Context context) {
        // Holding the application context keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public boolean isLocationUpdated() {
        return updated;
    }

    public void requestLocation() {
        // Either the fine or the coarse permission is enough; with neither, the call returns and
        // changes nothing.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        // getProviders(true) lists only the enabled providers.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest fix by time wins: a network fix from 10 s ago beats a GPS fix from 5 min
            // ago, even if the GPS fix is more precise.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
            updated = true;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
