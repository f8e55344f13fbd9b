/*
 * Background service that re-queries every undelivered packet when the auto-update preference is
 * on and a network is connected. handleStart loads the packet list and sets the shared static
 * synPointer to its last index. synchronize then runs a SynTask for that packet; its onPostExecute
 * parses the reply, restores synPointer from the DataSet and posts the result code to mHandler.
 * mHandler either steps the pointer down and calls synchronize again, or stops the service, so
 * packets are walked from last to first. Changed statuses go out as ACTION_STATUS_NEW broadcasts;
 * when there is no connection, ACTION_CONNECTION_NOT_AVAILABLE is sent instead.
 */
package net.dallafen.packetracerfree.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.DataSet;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Status;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.HttpHelper;
import net.dallafen.packetracerlib.utils.HttpTask;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.packetracerlib.utils.QueryHelper;

public class PacketScanner extends Service {

	private static final String TAG = PacketScanner.class.getSimpleName();
	private static final String ACTION_UPDATE = PacketScanner.class.getName()
			+ "ACTION_UPDATE";

	public static final String ACTION_CONNECTION_NOT_AVAILABLE = PacketScanner.class
			.getName() + ".ACTION_INTERNET_NOT_AVAILABLE";
	public static final String ACTION_STATUS_UPDATING = PacketScanner.class
			.getName() + ".ACTION_STATUS_UPDATING";
	public static final String ACTION_STATUS_NEW = PacketScanner.class
			.getName() + ".ACTION_STATUS_NEW";
	public static final String ACTION_STATUS_NOT_NEW = PacketScanner.class
			.getName() + ".ACTION_STATUS_NOT_NEW";

	public static final String KEY_DATA = "KEY_DATA";

	/**
	 * Packet list of the current run, read by mHandler when it starts the next query.
	 */
	private Packet packets[];
	/**
	 * Start id of the run in progress, kept so mHandler and synchronize stop the matching start
	 * request.
	 */
	private int startId;

	/**
	 * Index into packets of the query in flight; static, so it is shared by every instance of this
	 * class.
	 */
	private static int synPointer = 0;
	private static final int UPDATE_DELAY = 12 * 1000;
	private ScanTimeout mScanTimeout = new ScanTimeout();

	@Override
	public void onCreate() {

		super.onCreate();

		registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_UPDATE));

		Log.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		unregisterReceiver(mBroadcastReceiver);

		Log.i(TAG, "onDestroy");
	}

	/**
	 * Each start request is passed on with its start id; nothing else happens here.
	 */
	@Override
	public void onStart(final Intent intent, final int startId) {

		handleStart(intent, startId);
	}

	private void handleStart(final Intent intent, final int startIdArg) {

		Log.v(TAG, "handleStart");

		// A null intent skips all work and falls through to stopSelfResult.
		if (intent != null) {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			if (prefs.getBoolean("preferences_auto_update", false)) {

				// Only one of the two checks has to pass. The Wi-Fi check is tried first;
				// hasInternetAccess also counts any other connected network, such as mobile data.
				if (isWifiConnected() || hasInternetAccess()) {

					sendBroadcast(new Intent(ACTION_STATUS_UPDATING));

					HttpHelper.initInstance(PacketScanner.this);
					startId = startIdArg;
					packets = PacketHelper
							.getPacketListNotDelivered(PacketScanner.this);

					// An empty list gives -1, so synchronize stops the service at once without a
					// query.
					synPointer = packets.length - 1;

					synchronize(packets, synPointer, startIdArg);

					// Returning keeps the service alive; it is stopped later by synchronize or
					// mHandler when the chain ends.
					return;
				} else {

					sendBroadcast(new Intent(ACTION_CONNECTION_NOT_AVAILABLE));
				}
			}
		}

		// Reached when the intent is null, auto-update is off or no network is connected.
		stopSelfResult(startIdArg);
	}

	/**
	 * Only logs ACTION_UPDATE; it is registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if (ACTION_UPDATE.equals(action)) {
				Log.v(TAG, "BroadcastReceiver test ");
			}
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		// Binding is not supported, so the service runs only through startService.
		return null;
	}

	/**
	 * Only result codes 3 and 4 move to the previous packet. Any other code ends the chain here and
	 * stops the service.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// move on to the next packet for these result codes
			switch (msg.what) {
			case Const.CODE_FAILED_TO_LOADCONTENT_CONTINUE:

				synPointer = synPointer - 1;
				synchronize(packets, synPointer, startId);

				break;

			case Const.CODE_SUCC_TO_LOADCONTENT_CONTINUE:

				synPointer = synPointer - 1;
				synchronize(packets, synPointer, startId);

				break;

			default:
				stopSelfResult(startId);
				break;
			}
		}
	};

	private void synchronize(final Packet packets[], final int pointer,
			final int startId) {

		// Below zero means the walk has passed index 0, which ends the run.
		if (pointer < 0) {

			stopSelfResult(startId);

		} else {

			// 取消上次的任务
			if (syntask != null) {
				syntask.cancel(true);
				syntask = null;
			}

			syntask = new SynTask();
			// The query takes its fields from packets[pointer] and also carries synPointer, equal
			// to pointer in every call here, which the DataSet hands back to onPostExecute.
			syntask.execute(QueryHelper.getParams(Area.lan(this),
					packets[pointer].getCompany(), packets[pointer].getNumber(),
					packets[pointer].getParams(), packets[pointer].getRsId(),
					packets[pointer].getLoadEvent(),
					HttpTask.FLAG_QUERY_GetStatus, true, synPointer,
					QueryHelper.Validation_Ignore));
		}
	}

	/**
	 * Holds the single in-flight query so the next synchronize call can cancel it.
	 */
	SynTask syntask = null;

	class SynTask extends HttpTask {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(final DataSet ds) {

			// The result code, not the content, decides whether mHandler continues the chain.
			int code = ds.getCode();
			String content = ds.getConent();

			// Null content skips parsing, but the code is still posted below, so the chain goes
			// on.
			if (content != null) {
				// Content that PacketHelper.isResponseValidation accepts is not parsed; any other
				// content is decoded into packets.
				if (PacketHelper.isResponseValidation(content)) {

				} else {
					// 解析html
					parseContent(ds.getConent());
				}
			}

			// Restores the pointer from the value carried through the query, before mHandler steps
			// it down.
			PacketScanner.synPointer = ds.getSynPointer();

			// 开始下一次
			mHandler.sendEmptyMessage(code);
		}

	}

	/**
	 * Runnable that stops the service for the start id last set through reset.
	 */
	public class ScanTimeout implements Runnable {

		private int startId;

		public void reset(final int startIdArg) {
			this.startId = startIdArg;
		}

		@Override
		public void run() {
			stopSelfResult(startId);
		}
	}

	/**
	 * Decodes a reply into packets and compares each with the stored packet of the same rsId.
	 * Changed ones are saved in full and broadcast; unchanged ones only get a new update time.
	 */
	private void parseContent(final String content) {

		try {

			Packet packets[] = PacketHelper.decodeData4Packet(
					PacketScanner.this, content);
			if (packets != null) {

				Packet oldpacket;
				int statusold;
				int statusnew;

				boolean useShownoti;

				final SharedPreferences prefService = PreferenceManager
						.getDefaultSharedPreferences(PacketScanner.this);

				for (Packet packet : packets) {

					statusnew = packet.getStatus();

					// These two statuses leave the stored packet untouched, without even a
					// timestamp update.
					if (statusnew == Status.CompanyCaptchaFail || statusnew == Status.IgnoreValidation) {
						continue;
					}

					oldpacket = PacketHelper.getPacket(this, packet.getRsId());
					// A null stored packet throws here and ends the loop in the catch below.
					statusold = oldpacket.getStatus();

					useShownoti = prefService.getBoolean(
							"preferences_auto_update_shownoti", false);

					// hasNewStatus is given the old and new status, false, the show-notification
					// preference and whether the last-status text is unchanged.
					if (PacketHelper
							.hasNewStatus(
									statusold,
									statusnew,
									false,
									useShownoti,
									packet.getLastStatus()
											.equals(oldpacket.getLastStatus()))) {

						packet.setLastUpdateTime(System.currentTimeMillis());
						PacketHelper.updatePacketInfo(packet, this);

						// UpdateResultReceiver reads these extras; the note is taken from the
						// stored packet because the decoded one is the reply.
						Intent intent = new Intent(ACTION_STATUS_NEW);
						intent.putExtra("KEY_RSID", packet.getRsId());
						intent.putExtra("KEY_STATUS", packet.getStatus());
						intent.putExtra("KEY_NOTE", oldpacket.getNote());
						intent.putExtra("KEY_LOCATION", packet.getLocation());
						intent.putExtra(
								"KEY_LAST_STATUS",
								PacketHelper.getLastStatus(
										packet.getLastStatus(),
										packet.getLocation()));
						sendBroadcast(intent);
					} else {

						// No change: only the update time is written, and nothing is broadcast.
						packet.setLastUpdateTime(System.currentTimeMillis());
						PacketHelper.updatePacketInfoLastUpdateTime(packet,
								this);
					}
				}
			}

		} catch (Exception e) {

			// Any exception skips the remaining packets of this reply and is shown as a toast;
			// onPostExecute still posts its code, so the chain continues.
			Log.v(TAG, "parseContent: " + e.toString());

			AlertFactory.ToastLong(this, "parseContent: " + e.getMessage());

		}
	}

	/**
	 * True only when the Wi-Fi network reports connected and the supplicant state name is
	 * COMPLETED; any exception yields false.
	 */
	private boolean isWifiConnected() {

		try {

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			SupplicantState state = wi.getSupplicantState();
			if (mWifi != null && mWifi.isConnected()
					&& state.toString().contentEquals("COMPLETED")) {
				return true;
			}

		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Counts as connected when the active network (Wi-Fi or mobile data) reports connected. Only
	 * ConnectivityManager is asked, so nothing goes over the network on the main thread. Any
	 * exception yields false.
	 */
	private boolean hasInternetAccess() {

		boolean result = false;

		try {

			NetworkInfo active = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			result = active != null && active.isConnected();

		} catch (Exception e) {

		}

		return result;
	}
}
