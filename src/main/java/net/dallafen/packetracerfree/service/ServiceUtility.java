/*
 * Static helpers that each ask the platform to start one service with an explicit intent; a
 * service that is already running receives another start request.
 */
package net.dallafen.packetracerfree.service;

import android.content.Context;
import android.content.Intent;

public class ServiceUtility {

	public static void startAutoUpdateManager(final Context context) {

		Intent serviceIntent = new Intent(context, AutoUpdateManager.class);
		context.startService(serviceIntent);
	}

	public static void startPacketScanner(final Context context) {

		Intent serviceIntent = new Intent(context, PacketScanner.class);
		context.startService(serviceIntent);
	}

}
