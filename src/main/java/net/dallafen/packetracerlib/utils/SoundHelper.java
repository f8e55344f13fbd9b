package net.dallafen.packetracerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import net.dallafen.packetracerlib.data.Const;

/**
 * Sound and vibration of the status alerts, as the settings choose them.
 */
public class SoundHelper {

	private static final long[] VIBRATION = new long[] { 0, 300, 200, 300 };

	/**
	 * The ringtone chosen in the settings, or null when none (or "Silent") is chosen.
	 */
	public static Uri getRingtone(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String uri = prefs.getString(Const.KEY_AUTO_UPDATE_SOUND, "");
		if (uri == null || uri.length() == 0) {
			return null;
		}
		return Uri.parse(uri);
	}

	/**
	 * The vibration pattern when vibration is switched on in the settings, otherwise null.
	 */
	public static long[] getVibration(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean(Const.KEY_AUTO_UPDATE_VIBRATE, false)) {
			return VIBRATION;
		}
		return null;
	}

	public static void play(Context context) {
		Uri uri = getRingtone(context);
		if (uri != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	public static void vibrate(Context context) {
		long[] pattern = getVibration(context);
		if (pattern != null) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(pattern, -1);
			}
		}
	}
}
