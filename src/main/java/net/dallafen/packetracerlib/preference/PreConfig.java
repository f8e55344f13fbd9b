/*
 * Keeps the last known map position as two integers in the private SharedPreferences file named by
 * PREFS_CONFIG. A single instance is created on first access and captures the application Context
 * from MyApp; getLocation and setLocation read and write the same two keys.
 */
package net.dallafen.packetracerlib.preference;

import android.content.Context;
import android.content.SharedPreferences;

import net.dallafen.packetracerlib.map.LocationLL;
import net.dallafen.packetracerlib.ui.MyApp;

public class PreConfig {
    public static String TAG = PreConfig.class.getSimpleName();

    public static String PREFS_CONFIG = "config";

    private final static String KEY_LAST_LOCATION_LON = "KEY_LAST_LOCATION_LON";
    private final static String KEY_LAST_LOCATION_LAT = "KEY_LAST_LOCATION_LAT";

    public static PreConfig instance = null;

    /**
     * Set only inside getInstance, so the instance methods depend on getInstance having run first.
     */
    private static Context ctx = null;

    public static PreConfig getInstance() {
        if (instance == null) {
            ctx = MyApp.getContext();
            instance = new PreConfig();
        }

        return instance;
    }

    public LocationLL getLocation() {
        LocationLL ll = new LocationLL();

        SharedPreferences settings = ctx.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE);

        // Missing keys read as 0, so before any setLocation both coordinates come back as 0.
        int lastlon = settings.getInt(KEY_LAST_LOCATION_LON, 0);
        int lastlat = settings.getInt(KEY_LAST_LOCATION_LAT, 0);

        ll.setLastlonlat(lastlon, lastlat);

        return ll;
    }

    public void setLocation(int lastlon, int lastlat) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsPrivateEditor = settings.edit();

        prefsPrivateEditor.putInt(KEY_LAST_LOCATION_LON, lastlon);
        prefsPrivateEditor.putInt(KEY_LAST_LOCATION_LAT, lastlat);

        // commit writes synchronously, and its boolean result is not passed back to the caller.
        prefsPrivateEditor.commit();
    }
}
