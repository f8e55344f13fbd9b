/*
 * Turns the scanner's broadcasts into status-bar notifications. ACTION_STATUS_NEW extras pass
 * through initNotification, which picks an icon from the status, into showNotification.
 * ACTION_CONNECTION_NOT_AVAILABLE posts a fixed notice, and ACTION_STATUS_NOT_NEW posts nothing.
 * showNotification uses quiet to drop sound and vibration during configured hours and posts under
 * an id built from rsid, so each packet keeps one notification. mNotificationManager has to be set
 * before showNotification runs; both posting branches set it first.
 */
package net.dallafen.packetracerfree.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import net.dallafen.packetracerfree.PacketList;
import net.dallafen.packetracerfree.R;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.packetracerlib.utils.SoundHelper;

public class UpdateResultReceiver extends BroadcastReceiver {

	public static final String TAG = UpdateResultReceiver.class
			.getSimpleName();

	private NotificationManager mNotificationManager;
	/**
	 * Base notification id; the fixed notice adds 100 to it, and packet notices add rsid * 999.
	 */
	private int MYAPP_NOTIFICATION_ID = 2145753808;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();

		if (action.equals(PacketScanner.ACTION_STATUS_NEW)) {

			// Missing extras read as 0 for the numbers and null for the strings.
			final int rsid = intent.getIntExtra("KEY_RSID", 0);
			final int status = intent.getIntExtra("KEY_STATUS", 0);
			final String note = intent.getStringExtra("KEY_NOTE");
			final String location = intent.getStringExtra("KEY_LOCATION");
			final String laststatus = intent.getStringExtra("KEY_LAST_STATUS");

			initNotification(context, rsid, note, laststatus, status);

		} else if (action.equals(PacketScanner.ACTION_STATUS_NOT_NEW)) {

			// nothing to show

		} else if (action.equals(PacketScanner.ACTION_CONNECTION_NOT_AVAILABLE)) {

			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// The rsid of 0 is ignored because unique is true, so repeated notices replace one
			// another under the fixed id.
			showNotification(
					context,
					R.drawable.notifilter,
					context.getString(R.string.message_nointernectconnect_title),
					context.getString(R.string.message_nointernectconnect_content),
					0, false, true);

		}
	}

	private void initNotification(final Context context, final int rsid,
			final String note, final String laststatus, final int status) {

		// Get a reference to the NotificationManager:
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		final int iconid = PacketHelper.getIconId(status);

		showNotification(context, iconid, note, laststatus, rsid, false, false);
	}

	/**
	 * The preference lists hours joined by "<>", for example "22<>23<>0"; at 23:15 the current
	 * hour 23 matches and the result is true. Only a value containing "<>" is split, and a part
	 * that is not a number makes Integer.parseInt throw.
	 */
	private boolean quiet(final Context context) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String s = preferences.getString("preferences_notdisturbme", "");

		if (s != null && s.contains("<>")) {

			String v[] = s.split("\\<>");
			int ch = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int h;

			for (String t : v) {
				h = Integer.parseInt(t);
				if (ch == h) {
					return true;
				}
			}
		}

		return false;
	}

	/*
	 * 老版本的Notification
	 */
	private void showNotificationOld(Context context, int statusBarIconID,
			String label, String message, int rsid, boolean showIconOnly,
			boolean unique) {

		// This variant plays the sound and vibration itself, outside quiet hours, instead of
		// attaching them to the notification.
		if (!quiet(context)) {
			SoundHelper.play(context);
			SoundHelper.vibrate(context);
		}

		Intent contentIntent = new Intent(context, PacketList.class);
		// The rsid goes with the PendingIntent here, with request code 0 and no flags.
		contentIntent.putExtra("KEY_RSID", rsid);
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,
				contentIntent, 0);

		String tickerText = (showIconOnly ? null : label);

		Notification notification = new Notification(statusBarIconID,
				tickerText, System.currentTimeMillis());
		notification.setLatestEventInfo(context, label, message, appIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		if (unique) {
			mNotificationManager.notify(MYAPP_NOTIFICATION_ID + 100,
					notification);
		} else {
			// Example: rsid 2 gives 2145753808 + 1998 = 2145755806; Java int arithmetic wraps
			// around for very large rsid values.
			mNotificationManager.notify(MYAPP_NOTIFICATION_ID + rsid * 999,
					notification);
		}
	}

	private void showNotification(Context context, int statusBarIconID,
			String label, String message, int rsid, boolean showIconOnly,
			boolean unique) {

		// With showIconOnly the ticker is null, so only the icon shows up as the notification
		// arrives.
		String tickerText = (showIconOnly ? null : label);

		NotificationCompat.Builder b = new NotificationCompat.Builder(context);

		// Only the lights use the system default, so the configured ringtone and vibration pattern
		// are the ones played; without a ringtone there is no sound, without a pattern no vibration.
		if (!quiet(context)) {
			b.setDefaults(Notification.DEFAULT_LIGHTS);

			// use the configured ringtone, otherwise lights only
			Uri uri = SoundHelper.getRingtone(context);
			if (uri != null) {
				b.setSound(uri);
			} else {
				b.setDefaults(Notification.DEFAULT_LIGHTS);
			}

			// use the configured vibration pattern, if any
			long[] pattern = SoundHelper.getVibration(context);
			if (pattern != null) {
				b.setVibrate(pattern);
			}
		} else {
			b.setDefaults(Notification.DEFAULT_LIGHTS);
		}

		b.setAutoCancel(true); // make the notification cancel auto when pressed

		b.setContentTitle(label);
		b.setTicker(tickerText);
		b.setContentText(message);
		// The small icon is always the app icon; the status icon passed in is shown as the large
		// icon, decoded into a bitmap below.
		b.setSmallIcon(net.dallafen.packetracerfree.R.drawable.icon);

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				statusBarIconID);
		b.setLargeIcon(bitmap);

		Intent notificationIntent = new Intent(context, PacketList.class);
		// Request code 0 and FLAG_IMMUTABLE are used for every notification, so all of them share one
		// PendingIntent that opens PacketList without an rsid extra.
		PendingIntent pi = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		b.setContentIntent(pi);

		Notification notification = b.getNotification();
		// Sets the same auto-cancel flag as setAutoCancel above, directly on the built
		// notification.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// A unique notice always reuses one id, and a packet notice reuses its rsid-based id, so a
		// newer notice replaces the older one.
		if (unique) {
			mNotificationManager.notify(MYAPP_NOTIFICATION_ID + 100,
					notification);
		} else {
			mNotificationManager.notify(MYAPP_NOTIFICATION_ID + rsid * 999,
					notification);
		}
	}
}
