/*
 * Keeps the latest distinct fix and, when it differs from the last one, writes its longitude and
 * latitude to PreConfig as ints of degrees times 1E6. The fix lives in a static field, so all
 * instances share it and getLocation returns it from any instance. _locationChanged reports only
 * the most recent callback. Provider and status callbacks only log.
 */
package net.dallafen.packetracerlib.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import net.dallafen.packetracerlib.preference.PreConfig;

public class UserLocationListener implements LocationListener {
    /**
     * Static, so it is shared by every instance.
     */
    private static Location _lastLocation = null;
    public boolean _locationChanged = false;

    private static final String LOG_TAG = UserLocationListener.class.getSimpleName();

    public UserLocationListener() {
        super();
    }

    public Location getLocation() {
        return _lastLocation;
    }

    public void onLocationChanged(Location location) {

        // The first fix always counts as a change.
        if (_lastLocation == null) {
            _lastLocation = location;
            _locationChanged = true;
        } else if (_lastLocation.getLatitude() == location.getLatitude() && _lastLocation.getLongitude() == location.getLongitude()) {
            // location unchanged
            _locationChanged = false;
        } else {
            _lastLocation = location;
            _locationChanged = true;
        }

        if (_locationChanged) {
            // Longitude goes first; 12.5 degrees becomes 12500000.
            PreConfig.getInstance().setLocation((int) (_lastLocation.getLongitude() * 1E6),
                    (int) (_lastLocation.getLatitude() * 1E6));
            Log.i(LOG_TAG, "Updated location");
        }
    }


    public void onProviderDisabled(String provider) {
        Log.i(LOG_TAG, "Disabled: " + provider);
    }


    public void onProviderEnabled(String provider) {
        Log.i(LOG_TAG, "Enabled: " + provider);
    }


    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(LOG_TAG, "Status changed: " + provider + " [status:" + status + "]");
    }
}
