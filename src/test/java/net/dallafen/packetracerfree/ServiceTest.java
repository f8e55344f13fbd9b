/*
 * Checks the settings screen and the background update chain by starting each piece by hand and
 * reading what it left behind. That can be scheduled alarms, the next started service, sent
 * broadcasts, saved packets, notifications or the enabled state of UpdateResultReceiver.
 * Robolectric only records startService calls on the shadow application and does not run them, so
 * each link is started explicitly and the next link is checked through the intent it received.
 * Preferences are written either through the Settings UI with click and choose, or directly with
 * commit. scan waits until PacketScanner stops itself before anything is asserted.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.testutil.AppSteps.menuRow;
import static net.dallafen.testutil.AppSteps.store;
import static net.dallafen.testutil.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.dallafen.packetracerfree.service.AutoUpdateManager;
import net.dallafen.packetracerfree.service.AutoUpdateReceiver;
import net.dallafen.packetracerfree.service.PacketScanner;
import net.dallafen.packetracerfree.service.UpdateResultReceiver;
import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.data.Status;
import net.dallafen.packetracerlib.utils.PacketHelper;
import net.dallafen.testutil.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Settings (sliding menu row 3) and the background update: the alarm of AutoUpdateManager,
 * AutoUpdateReceiver, PacketScanner against the stand-in tracking server, and what
 * UpdateResultReceiver or PacketList make of its broadcasts. Tests with a connection say so through
 * the connectivity and Wi-Fi shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	private static final String UPS = "1Z999AA10123456784";
	/**
	 * 3,600,000 ms, used to predict alarm trigger times.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private Application app;
	private SharedPreferences prefs;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * All nine keys must be present. The interval summary reads "Automatic update is off" until
	 * the auto-update box is checked, then "Every 3 hours". Checking the box and choosing entry 1,
	 * stored as "60" and shown as "Every hour", each start AutoUpdateManager.
	 */
	@Test
	public void settingsFromSlidingMenuShowPreferencesAndStartAutoUpdateManager() {
		Settings settings = openSettings();
		for (String key : new String[] { Settings.KEY_AUTO_UPDATE, Settings.KEY_AUTO_UPDATE_INTERVAL,
				Settings.KEY_AUTO_UPDATE_SOUND, Settings.KEY_AUTO_UPDATE_VIBRATE, Settings.KEY_AUTO_UPDATE_SHOWNOTI,
				Settings.KEY_AUTO_UPDATE_NOTDISTURB, Settings.KEY_SHAKE_UPDATE, Settings.KEY_PROXY,
				Settings.KEY_QUERYLANGUAGE }) {
			assertNotNull(key, settings.findPreference(key));
		}
		ListPreference interval = (ListPreference) settings.findPreference(Settings.KEY_AUTO_UPDATE_INTERVAL);
		assertEquals("Automatic update is off", interval.getSummary());

		click(settings, Settings.KEY_AUTO_UPDATE);
		assertTrue(((CheckBoxPreference) settings.findPreference(Settings.KEY_AUTO_UPDATE)).isChecked());
		assertEquals("Every 3 hours", interval.getSummary());
		assertEquals(AutoUpdateManager.class.getName(), nextService().getComponent().getClassName());

		choose(settings, Settings.KEY_AUTO_UPDATE_INTERVAL, 1);
		assertEquals("60", prefs.getString(Settings.KEY_AUTO_UPDATE_INTERVAL, null));
		assertEquals("Every hour", interval.getSummary());
		assertEquals(AutoUpdateManager.class.getName(), nextService().getComponent().getClassName());
	}

	@Test
	public void queryLanguageChosenInSettingsIsTheCodeOfEachQuery() {
		Settings settings = openSettings();
		assertEquals(Area.USA, Area.lan(app)); // "999": the system locale, en_US here
		choose(settings, Settings.KEY_QUERYLANGUAGE, 4); // Chinese (simplified)
		// Entry 4 makes Area.lan return 3.
		assertEquals(3, Area.lan(app));
	}

	/**
	 * With "60" the manager arms an ELAPSED_REALTIME_WAKEUP alarm for elapsedRealtime() +
	 * 3,600,000 ms carrying ACTION_AUTO_UPDATE. Sending it runs AutoUpdateReceiver, which starts
	 * PacketScanner first and AutoUpdateManager second.
	 */
	@Test
	public void alarmOfTheChosenIntervalReachesReceiverWhichStartsScannerAndRearms() throws Exception {
		prefs.edit().putBoolean(Settings.KEY_AUTO_UPDATE, true).putString(Settings.KEY_AUTO_UPDATE_INTERVAL, "60")
				.commit();
		ShadowAlarmManager.ScheduledAlarm alarm = startManager().getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The Robolectric clock does not move here, so elapsedRealtime() still equals the value
		// the manager added HOUR to.
		assertEquals(SystemClock.elapsedRealtime() + HOUR, alarm.triggerAtTime);
		assertEquals(AutoUpdateReceiver.ACTION_AUTO_UPDATE, shadowOf(alarm.operation).getSavedIntent().getAction());

		alarm.operation.send(); // reaches the manifest's AutoUpdateReceiver
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService hands out started services oldest first, so these two lines also
		// check their order.
		assertEquals(PacketScanner.class.getName(), nextService().getComponent().getClassName());
		assertEquals(AutoUpdateManager.class.getName(), nextService().getComponent().getClassName());
	}

	/**
	 * With "45" the alarm is set 3 × HOUR, 10,800,000 ms, ahead, and only one alarm exists.
	 * Turning auto update off and starting the manager again leaves no alarm.
	 */
	@Test
	public void managerFallsBackToThreeHoursAndCancelsWhenAutoUpdateIsOff() {
		prefs.edit().putBoolean(Settings.KEY_AUTO_UPDATE, true).putString(Settings.KEY_AUTO_UPDATE_INTERVAL, "45")
				.commit();
		ShadowAlarmManager alarms = startManager();
		assertEquals(SystemClock.elapsedRealtime() + 3 * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(1, alarms.getScheduledAlarms().size());

		prefs.edit().putBoolean(Settings.KEY_AUTO_UPDATE, false).commit();
		startManager();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/**
	 * With Wi-Fi up and auto update on, the first parcel's new status is saved and broadcast once
	 * as ACTION_STATUS_NEW. The extras are KEY_RSID, KEY_NOTE and KEY_LAST_STATUS. The broadcast
	 * last status adds the place in parentheses, while the saved one does not. The captcha parcel
	 * keeps Status.Transport.
	 */
	@Test
	public void scannerQueriesUndeliveredParcelsSavesNewStatusAndBroadcastsIt() throws Exception {
		prefs.edit().putBoolean(Settings.KEY_AUTO_UPDATE, true).commit();
		wifi();
		long shoes = store(Company.UPS, UPS, "Shoes", Status.Filiale);
		// asked with Validation_Ignore, the captcha carrier answers 298, which is not saved
		long tea = store(Company.EMSChina, "EA123456789CN", "Tea", Status.Transport);
		scan();

		Packet saved = PacketHelper.getPacket(app, shoes);
		assertEquals(Status.Transport, saved.getStatus());
		assertEquals("Departed from facility", saved.getLastStatus());
		assertEquals(Status.Transport, PacketHelper.getPacket(app, tea).getStatus());
		List<Intent> news = broadcasts(PacketScanner.ACTION_STATUS_NEW);
		// Exactly one broadcast, so the captcha parcel produced none.
		assertEquals(1, news.size());
		assertEquals(shoes, news.get(0).getIntExtra("KEY_RSID", 0));
		assertEquals("Shoes", news.get(0).getStringExtra("KEY_NOTE"));
		assertEquals("Departed from facility (Cologne, DE)", news.get(0).getStringExtra("KEY_LAST_STATUS"));
	}

	/**
	 * Without KEY_AUTO_UPDATE the scanner stops itself without sending ACTION_STATUS_UPDATING and
	 * leaves the parcel at Status.Filiale.
	 */
	@Test
	public void scannerDoesNothingWhenAutoUpdateIsOff() throws Exception {
		wifi();
		long shoes = store(Company.UPS, UPS, "Shoes", Status.Filiale);
		ServiceController<PacketScanner> scanner = Robolectric
				.buildService(PacketScanner.class, new Intent(app, PacketScanner.class)).create().startCommand(0, 1);
		assertTrue(shadowOf(scanner.get()).isStoppedBySelf());
		assertTrue(broadcasts(PacketScanner.ACTION_STATUS_UPDATING).isEmpty());
		assertEquals(Status.Filiale, PacketHelper.getPacket(app, shoes).getStatus());
	}

	/**
	 * While PacketList is in front, UpdateResultReceiver is disabled and the row shows the new
	 * status with its place. After pause the receiver is enabled, and a second scan gives a
	 * notification. It has the note as title, status and place as text, the chosen sound, a
	 * vibration pattern and an immutable content intent for PacketList.
	 */
	@Test
	public void newStatusRefreshesPacketListInFrontElseNotifies() throws Exception {
		prefs.edit().putBoolean(Settings.KEY_AUTO_UPDATE, true).putBoolean(Settings.KEY_AUTO_UPDATE_VIBRATE, true)
				.putString(Settings.KEY_AUTO_UPDATE_SOUND, "content://settings/system/notification_sound").commit();
		wifi();
		store(Company.UPS, UPS, "Shoes", Status.Filiale);
		ActivityController<PacketList> front = Robolectric.buildActivity(PacketList.class).setup();
		ListView list = (ListView) front.get().findViewById(R.id.id_list);
		scan();
		shadowOf(list).populateItems();
		TextView status = (TextView) list.getChildAt(0).findViewById(R.id.packet_item_status);
		assertEquals("Departed from facility (Cologne, DE)", status.getText().toString());
		// Robolectric hands broadcasts to manifest receivers even when disabled, so the state is read
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());

		front.pause();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		// Moves the server's answer for this number forward, so the second scan finds a new status
		// to report.
		server.advance(Company.UPS, UPS, Status.Process, "2024-05-03 08:00", "Bonn, DE", "Out for delivery");
		scan();
		Notification n = notifications().get(0);
		assertEquals("Shoes", shadowOf(n).getContentTitle());
		assertEquals("Out for delivery (Bonn, DE)", shadowOf(n).getContentText());
		assertEquals(Uri.parse("content://settings/system/notification_sound"), n.sound);
		assertNotNull(n.vibrate);
		assertTrue(shadowOf(n.contentIntent).isImmutable());
		assertEquals(PacketList.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * The broadcast is sent directly, without a scan. With a sound URI and vibrate set, neither
	 * DEFAULT_SOUND nor DEFAULT_VIBRATE may be in defaults, so the masked bits must be 0.
	 */
	@Test
	public void configuredRingtoneAndPatternWinOverTheSystemDefaults() {
		prefs.edit().putBoolean(Settings.KEY_AUTO_UPDATE_VIBRATE, true)
				.putString(Settings.KEY_AUTO_UPDATE_SOUND, "content://media/internal/audio/media/7").commit();
		app.sendBroadcast(new Intent(PacketScanner.ACTION_STATUS_NEW).putExtra("KEY_RSID", 1).putExtra("KEY_NOTE", "Shoes"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = notifications().get(0);
		// Masks out every other defaults bit, so lights may still be set.
		assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
		assertNotNull(n.vibrate);
	}

	@Test
	public void quietHoursGiveLightsOnlyAndNoConnectionIsOneNotification() {
		prefs.edit().putBoolean(Settings.KEY_AUTO_UPDATE_VIBRATE, true)
				.putString(Settings.KEY_AUTO_UPDATE_SOUND, "content://settings/system/notification_sound").commit();
		// a single hour has no "<>" and never counts as quiet, even the hour it is now
		prefs.edit().putString(Settings.KEY_AUTO_UPDATE_NOTDISTURB,
				"" + java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)).commit();
		app.sendBroadcast(new Intent(PacketScanner.ACTION_CONNECTION_NOT_AVAILABLE));
		shadowOf(Looper.getMainLooper()).idle();
		Notification loud = notifications().get(0);
		assertEquals("No internet connection", shadowOf(loud).getContentTitle());
		assertNotNull(loud.sound);
		assertNotNull(loud.vibrate);

		// Builds "0<>1<>2" and so on up to "<>23", all 24 hours joined by "<>".
		StringBuilder allDay = new StringBuilder("0");
		for (int h = 1; h < 24; h++) {
			allDay.append("<>").append(h);
		}
		prefs.edit().putString(Settings.KEY_AUTO_UPDATE_NOTDISTURB, allDay.toString()).commit();
		app.sendBroadcast(new Intent(PacketScanner.ACTION_CONNECTION_NOT_AVAILABLE));
		shadowOf(Looper.getMainLooper()).idle();
		// Two broadcasts leave one notification, so the second took the place of the first.
		assertEquals(1, notifications().size());
		Notification quiet = notifications().get(0);
		// defaults is exactly DEFAULT_LIGHTS, so neither default sound nor default vibration is
		// added during quiet hours.
		assertEquals(Notification.DEFAULT_LIGHTS, quiet.defaults);
		assertNull(quiet.sound);
		assertNull(quiet.vibrate);
	}

	private Settings openSettings() {
		Intent intent = menuRow(3, 5);
		// Confirms the menu row targets Settings before building the activity from it.
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	/** Taps the row of a preference in the settings list. */
	private static void click(Settings settings, String key) {
		Preference preference = settings.findPreference(key);
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Found by identity among the root adapter's rows, and clicked through the ListView at
			// that row as a tap would be.
			if (adapter.getItem(i) == preference) {
				settings.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached when the preference is not a row of the root screen's adapter.
		throw new AssertionError(key);
	}

	/** Opens a list preference and taps one of its entries. */
	private static void choose(Settings settings, String key, int entry) {
		click(settings, key);
		// The list preference shows its entries in an AlertDialog, and entry is an index into that
		// list.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int receiverState() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, UpdateResultReceiver.class));
	}

	private Intent nextService() {
		// Takes the oldest started service intent not yet taken, so repeated calls follow start
		// order.
		return shadowOf(app).getNextStartedService();
	}

	private ShadowAlarmManager startManager() {
		// create then startCommand with flags 0 and start id 1 runs onCreate and onStartCommand.
		Robolectric.buildService(AutoUpdateManager.class, new Intent(app, AutoUpdateManager.class)).create()
				.startCommand(0, 1);
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs PacketScanner until it stops itself (the queries go to the stand-in on their own thread). */
	private void scan() throws InterruptedException {
		PacketScanner scanner = Robolectric.buildService(PacketScanner.class, new Intent(app, PacketScanner.class))
				.create().startCommand(0, 1).get();
		// Returns once the scanner reports that it stopped itself, taken here as the end of its
		// queries and broadcasts.
		waitFor(() -> shadowOf(scanner).isStoppedBySelf());
	}

	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the connectivity shadow to a connected Wi-Fi network and the Wi-Fi shadow to a
		// completed supplicant state, so both report a connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new java.util.ArrayList<>();
		// Covers every broadcast sent since the test began, so the counts include all scans of the
		// test.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}
}
