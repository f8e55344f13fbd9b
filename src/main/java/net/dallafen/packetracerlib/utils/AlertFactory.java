package net.dallafen.packetracerlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: each is posted to the main looper and shown
 * there.
 */
public class AlertFactory {

	public static void ToastLong(Context context, String message) {
		toast(context, message, Toast.LENGTH_LONG);
	}

	public static void ToastShort(Context context, String message) {
		toast(context, message, Toast.LENGTH_SHORT);
	}

	private static void toast(final Context context, final String message, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}
}
