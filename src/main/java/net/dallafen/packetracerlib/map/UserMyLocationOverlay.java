/*
 * Extends the map's own location overlay. After the base class handles each fix, it records the
 * fix and flags whether the coordinates moved. It stops location updates once accuracy drops below
 * 50 metres, and writes the position to PreConfig as ints of degrees times 1E6 on every callback.
 */
package net.dallafen.packetracerlib.map;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import net.dallafen.packetracerlib.preference.PreConfig;

public class UserMyLocationOverlay extends MyLocationOverlay {
    /**
     * Uses the base class's simple name, so log lines appear under MyLocationOverlay.
     */
    private static final String LOG_TAG = MyLocationOverlay.class.getSimpleName();

    private Location _lastLocation = null;
    public boolean _locationChanged = false;

    public UserMyLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);

    }

    @Override
    public void onLocationChanged(Location location) {
        // Base handling runs first so the base overlay still receives each fix.
        super.onLocationChanged(location);

        if (_lastLocation == null) {
            _lastLocation = location;
            _locationChanged = true;
        } else if (_lastLocation.getLatitude() == location.getLatitude() && _lastLocation.getLongitude() == location.getLongitude()) {
            // location unchanged, but the new fix's accuracy is kept
            _lastLocation = location;
            _locationChanged = false;
        } else {
            _lastLocation = location;
            _locationChanged = true;
        }

        // stop updates once the fix is accurate enough
        if (_lastLocation.getAccuracy() < 50) {
            // getAccuracy is in metres and is 0 when the fix has none, so such a fix also stops
            // updates.
            disableMyLocation();
            Log.i(LOG_TAG, "disabledMyLocation");
        }

        // Written even when the coordinates did not move.
        PreConfig.getInstance().setLocation((int) (_lastLocation.getLongitude() * 1E6),
                (int) (_lastLocation.getLatitude() * 1E6));

        Log.i(LOG_TAG, "Updated location [accuracy: " + _lastLocation.getAccuracy() + "]");
    }
}
