/*
 * Tracks the newest known device position for the Lua side through a lazily created singleton.
 * initLocationInfo seeds a fix from each enabled provider's last known location and subscribes the
 * singleton to updates on the main looper. Seeds and updates both pass through onLocationChanged,
 * which keeps the fix with the latest time. getCurrentLocation turns that fix into JSON and checks
 * permission again on every call, so withdrawing permission hides the position without clearing
 * it.
 */
package app.platform;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the newest location fix of the device's enabled providers.
 */
public class LocationProvider implements LocationListener {

    /**
     * The minimum time between updates from one provider. The distance argument is 0, so there is
     * no movement threshold.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 60000;
    private static LocationProvider instance;
    /**
     * Written in onLocationChanged and read in getCurrentLocation; both are synchronized on this
     * object.
     */
    private Location location;

    private LocationProvider() {
    }

    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    /**
     * Either precision is enough: a fine grant or a coarse grant alone passes.
     */
    private static boolean hasPermission() {
        return PermissionHelper.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Without location permission this does nothing.
     */
    public void initLocationInfo() {
        if (!hasPermission()) {
            return;
        }
        LocationManager manager = (LocationManager) AppContextHolder.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            // Seeding with the last known fix gives a position before any update arrives; a null
            // from a provider is ignored by onLocationChanged.
            onLocationChanged(manager.getLastKnownLocation(provider));
            manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MILLIS, 0, this, Looper.getMainLooper());
        }
    }

    /**
     * A JSON object with "latitude" and "longitude", or "" while no fix is known or the permission
     * is missing.
     */
    public synchronized String getCurrentLocation() {
        if (location == null || !hasPermission()) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    /**
     * Keeps the fix unless the one already kept is newer.
     */
    @Override
    public synchronized void onLocationChanged(Location newLocation) {
        // An equal time still replaces the kept fix. With a kept time of 1000, a new time of 900
        // is dropped and a new time of 1000 is kept.
        if (newLocation != null && (location == null || newLocation.getTime() >= location.getTime())) {
            location = newLocation;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
