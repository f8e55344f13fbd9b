/*
 * Receives a broadcast and, whatever its action, starts the packet scanner service and then the
 * auto-update manager service.
 */
package net.dallafen.packetracerfree.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoUpdateReceiver extends BroadcastReceiver {

	private static String TAG = AutoUpdateReceiver.class.getSimpleName();
	/**
	 * Full action name, built from this class name, that a sender can use to target this receiver.
	 */
	public static final String ACTION_AUTO_UPDATE = AutoUpdateReceiver.class
			.getName() + ".ACTION_AUTO_UPDATE";

	@Override
	public void onReceive(final Context context, final Intent intent) {

		ServiceUtility.startPacketScanner(context);
		ServiceUtility.startAutoUpdateManager(context);

	}
}
