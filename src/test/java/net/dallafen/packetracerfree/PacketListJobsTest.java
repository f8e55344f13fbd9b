/*
 * Drives PacketList through Robolectric against a StubServer that is started for each test and
 * closed after it, checking each list job from the user's side. Each test seeds parcels with
 * store, reaches PacketList through the launch Splash via start, then acts through menu clicks,
 * long presses, dialog buttons and key events. It reads results from the static PacketList.packets
 * array, dialogs, toasts and started intents. awaitQueries alternates real sleeps with main-looper
 * idles until the progress dialog closes, so query results have arrived before anything is
 * asserted. press and pick idle the looper after every click so dialog callbacks have run before
 * the next step.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.testutil.AppSteps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Packet;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The list's jobs: update all (menu and shake), the long-press menu, sort, search and scan, Back. */
@RunWith(RobolectricTestRunner.class)
public class PacketListJobsTest {
	/**
	 * Tracking numbers reused as stored parcel numbers and as typed or scanned input; the first
	 * also appears in the expected tracking URL of the web-page test.
	 */
	static final String UPS = "1Z999AA10123456784", FEDEX = "794698527341", USPS = "9400111899223344556677";
	Application app;
	StubServer server;

	@Before
	public void setUp() throws Exception {
		// Robolectric's application for this test; preferences, the package manager and system
		// services are all reached through it.
		app = RuntimeEnvironment.getApplication();
		// A new server per test, closed again in tearDown, so every test gets its own instance.
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Splash, then PacketList with the intent the splash started. */
	private PacketList start() {
		// Resolves the manifest's launcher activity, which StartTest checks is Splash.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		// Running the main looper 2000 ms ahead lets the splash delay pass, so Splash has started
		// its next activity; without it getNextStartedActivity would have nothing to return.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// PacketList is built from the exact intent Splash sent, so whatever Splash put in it
		// reaches the list.
		return Robolectric.buildActivity(PacketList.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/** Lets the queries run until the progress dialog is gone. */
	private ProgressDialog awaitQueries() throws Exception {
		// Assumes the most recent dialog is the progress dialog of the job just started; a
		// ClassCastException here means some other dialog came last.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// At most 400 rounds of 50 ms, about 20 seconds; each round idles the main looper so
		// results posted back to it are handled.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the dialog is still showing after the limit instead of going on with
		// stale data.
		assertFalse(progress.isShowing());
		// Returned so callers can read its final message, such as the (n/m) counter.
		return progress;
	}

	private String notes() {
		StringBuilder b = new StringBuilder();
		// Reads the static array PacketList displays, so the result follows the current sort order
		// and search filter.
		for (Packet p : PacketList.packets) {
			b.append(p.getNote()).append(' ');
		}
		// trim drops the trailing space, giving for example "Shoes Lamp" for two rows.
		return b.toString().trim();
	}

	private Packet row(String note) {
		for (Packet p : PacketList.packets) {
			// First row with this note; notes are distinct within each test, and null comes back
			// when no row has it.
			if (p.getNote().equals(note)) {
				return p;
			}
		}
		return null;
	}

	/** Presses a button of the latest alert dialog. */
	private void press(int button) {
		// button is one of the AlertDialog.BUTTON_* constants; the idle lets the click handler run
		// before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the latest alert dialog's list. */
	private void pick(int item) {
		// item is a zero-based index into the dialog's list. Items used here on the row menu: 0
		// queries the parcel, 1 opens the edit form, 2 the web page, 3 asks to delete it, 4 asks
		// to delete all, 5 sets its status to 221.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row at position and picks item of dialog 45. */
	private void longPress(PacketList list, int position, int item) {
		ListView rows = (ListView) list.findViewById(R.id.id_list);
		// The ListView builds its child views only when populated, so getChildAt can return a row.
		shadowOf(rows).populateItems();
		// performLongClick returns true only if a listener handled it, so this also proves each
		// row has a long-press handler.
		assertTrue(rows.getChildAt(position).performLongClick());
		// The row menu's title is the pressed row's note, tying the dialog to the parcel it will
		// act on.
		assertEquals(PacketList.packets[position].getNote(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		pick(item);
	}

	/**
	 * Three parcels at statuses 200, 221 and 200. The counter starts at (1/3) and ends at (3/3),
	 * so all three are counted. The two at 200 take the server's answers, and the 221 parcel keeps
	 * 221 with an empty last status.
	 */
	@Test
	public void updateAllQueriesOpenParcelsWithProgress() throws Exception {
		store(Company.UPS, UPS, "Shoes", 200);
		store(Company.Fedex, FEDEX, "Done", 221);
		store(Company.USPS, USPS, "Lamp", 200);
		PacketList list = start();
		shadowOf(list).clickMenuItem(R.id.doSynchronize);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		String updating = list.getString(R.string.message_packetlist_synchronizing);
		// The counter is appended directly after the string resource, with no space.
		assertEquals(updating + "(1/3)", shadowOf(progress).getMessage().toString());
		awaitQueries();
		assertEquals(updating + "(3/3)", shadowOf(progress).getMessage().toString());
		assertEquals("Departed from facility", row("Shoes").getLastStatus());
		// The parcel stored at 200 comes back at 201 after the update.
		assertEquals(201, row("Shoes").getStatus());
		assertEquals("Shipping label created", row("Lamp").getLastStatus());
		assertEquals(221, row("Done").getStatus());
		assertEquals("", row("Done").getLastStatus());
	}

	/**
	 * Stored at A 205, B 201, C 200; three sort clicks give falling status, A B C. After update
	 * all, C moves from 200 to 202, passing B at 201. The list then reads A C B, so the update
	 * re-sorts under the chosen order.
	 */
	@Test
	public void updateAllUnderAStatusSortQueriesEveryParcel() throws Exception {
		store(Company.Fedex, FEDEX, "A", 205);
		store(Company.UPS, UPS, "B", 201);
		store(Company.ZTO, "731234567890", "C", 200);
		PacketList list = start();
		for (int i = 0; i < 3; i++) {
			shadowOf(list).clickMenuItem(R.id.doSort);
		}
		assertEquals("A B C", notes());
		shadowOf(list).clickMenuItem(R.id.doSynchronize);
		awaitQueries();
		assertEquals("A C B", notes());
		assertEquals("Departed from facility", row("B").getLastStatus());
		assertEquals(202, row("C").getStatus());
	}

	@Test
	public void shakeUpdatesAllWhenTheSettingIsOn() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		store(Company.UPS, UPS, "Shoes", 200);
		PacketList list = start();
		// With the preference off the list does not register for sensor events.
		assertFalse(shadowOf(sensors).hasListener(list));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_shake_update", true).commit();
		// A new list is built after the preference is set, and the check is on that instance.
		list = start();
		assertTrue(shadowOf(sensors).hasListener(list));
		// Two readings with small values must not start an update: no dialog at all appears.
		shake(sensors, accelerometer, 0, 1);
		shake(sensors, accelerometer, 1, 2);
		assertNull(ShadowDialog.getLatestDialog());
		// A reading with x at 300 starts update all, whose progress dialog awaitQueries then waits
		// out.
		shake(sensors, accelerometer, 300, 0);
		awaitQueries();
		assertEquals(201, row("Shoes").getStatus());
	}

	/**
	 * The controller drives the lifecycle directly: the listener is removed in pause and
	 * registered again in resume, not only at creation.
	 */
	@Test
	public void shakeListenerIsReleasedOnPauseAndBackOnResume() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_shake_update", true).commit();
		ActivityController<PacketList> controller = Robolectric.buildActivity(PacketList.class).setup();
		assertTrue(shadowOf(sensors).hasListener(controller.get()));
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(controller.get()));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(controller.get()));
	}

	private void shake(SensorManager sensors, Sensor accelerometer, float x, float y) throws InterruptedException {
		// Puts 150 ms of real time before each reading, which is then sent to every registered
		// listener.
		Thread.sleep(150);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, 0 }).build());
	}

	/**
	 * Item 2 before any query starts no activity. After item 0 queries row 0 only, Lamp is still
	 * at 200 with an empty last status. Item 2 then opens Browser with the tracking URL in
	 * SEARCH_URL, and Browser loads that same URL in its WebView.
	 */
	@Test
	public void longPressUpdatesThisParcelThenOpensItsWebPage() throws Exception {
		store(Company.UPS, UPS, "Shoes", 200);
		store(Company.USPS, USPS, "Lamp", 200);
		PacketList list = start();
		longPress(list, 0, 2);
		assertNull(shadowOf(list).getNextStartedActivity());
		longPress(list, 0, 0);
		awaitQueries();
		assertEquals(201, row("Shoes").getStatus());
		assertEquals(200, row("Lamp").getStatus());
		assertEquals("", row("Lamp").getLastStatus());
		longPress(list, 0, 2);
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals(Browser.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.ups.example/track?n=" + UPS, web.getStringExtra(Browser.SEARCH_URL));
		Browser browser = Robolectric.buildActivity(Browser.class, web).setup().get();
		assertEquals("http://www.ups.example/track?n=" + UPS,
				shadowOf((WebView) browser.findViewById(R.id.id_browser)).getLastLoadedUrl());
	}

	/**
	 * Update all skips the captcha parcel with a toast naming its note and leaves it at 200.
	 * Querying that row alone opens ValidateDialog with its row id and content holding "session".
	 * Once the server's shipments file is gone, update all still counts (2/2) and shows no toast,
	 * while a single query shows the HTTP error message.
	 */
	@Test
	public void captchaParcelsAreSkippedOrSentToValidationAndFailuresReported() throws Exception {
		store(Company.UPS, UPS, "Shoes", 200);
		long tea = store(Company.EMSChina, "EA123456789CN", "Tea", 200);
		PacketList list = start();
		shadowOf(list).clickMenuItem(R.id.doSynchronize);
		awaitQueries();
		assertTrue(ShadowToast.showedToast("Tea needs a captcha and was skipped."));
		assertEquals(200, row("Tea").getStatus());
		assertEquals(201, row("Shoes").getStatus());
		// The captcha parcel, Tea, is at row 1.
		longPress(list, 1, 0);
		awaitQueries();
		Intent validate = shadowOf(list).getNextStartedActivity();
		assertEquals(ValidateDialog.class.getName(), validate.getComponent().getClassName());
		assertEquals(tea, validate.getLongExtra("KEY_RSID", 0));
		assertTrue(validate.getStringExtra("KEY_CONTENT").contains("session"));
		// Removes the file in the server's data directory; afterwards queries end in the HTTP
		// error status.
		Files.delete(server.dataDir().resolve("shipments.txt"));
		// Toast count before the failing update all, proving that it adds none.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(list).clickMenuItem(R.id.doSynchronize);
		String updating = list.getString(R.string.message_packetlist_synchronizing);
		assertEquals(updating + "(2/2)", shadowOf(awaitQueries()).getMessage().toString());
		assertEquals(201, row("Shoes").getStatus());
		assertEquals(toasts, ShadowToast.shownToastCount());
		longPress(list, 0, 0);
		awaitQueries();
		assertEquals(list.getString(R.string.message_status_HttpError), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The edit form gets a new number and note and is saved. The test waits up to 200 rounds of 50
	 * ms, 10 seconds, for it to finish. Its result is then handed to the list, which queries the
	 * parcel again. There is still one row with the same row id, so the edit updated the parcel in
	 * place.
	 */
	@Test
	public void longPressEditsAndQueriesAgain() throws Exception {
		long rsid = store(Company.USPS, UPS, "Shoes", 200); // a wrong number, mended in the form
		PacketList list = start();
		longPress(list, 0, 1);
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(PacketCompile.class.getName(), edit.intent.getComponent().getClassName());
		PacketCompile compile = Robolectric.buildActivity(PacketCompile.class, edit.intent).setup().get();
		((EditText) compile.findViewById(R.id.id_compile_number)).setText(USPS);
		((EditText) compile.findViewById(R.id.id_compile_note)).setText("Lamp");
		compile.findViewById(R.id.id_button_compile_save).performClick();
		for (int i = 0; i < 200 && !compile.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(compile.isFinishing());
		// receiveResult passes the form's result code and intent to the list's onActivityResult,
		// as the system would when the form closes.
		shadowOf(list).receiveResult(edit.intent, shadowOf(compile).getResultCode(), shadowOf(compile).getResultIntent());
		awaitQueries();
		assertEquals(1, PacketList.packets.length);
		assertEquals(rsid, PacketList.packets[0].getRsId());
		assertEquals("Shipping label created", row("Lamp").getLastStatus());
	}

	/**
	 * Item 3 asks "Delete 'Shoes'?" and positive deletes it with a toast. Item 5 on Chair sets
	 * status 221 in the array and in the database. Item 4 asks to delete all: negative keeps both
	 * rows, and positive empties the array and the database.
	 */
	@Test
	public void longPressDeletesMarksDoneAndDeletesAll() throws Exception {
		store(Company.UPS, UPS, "Shoes", 200);
		store(Company.USPS, USPS, "Lamp", 200);
		store(Company.Fedex, FEDEX, "Chair", 205);
		PacketList list = start();
		longPress(list, 0, 3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete 'Shoes'?", shadowOf(ask).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.message_packetlist_packethasbeendeleted), ShadowToast.getTextOfLatestToast());
		assertEquals("Lamp Chair", notes());
		longPress(list, 1, 5);
		assertEquals(221, row("Chair").getStatus());
		// Read back through PacketHelper, so the status is saved and not only shown.
		assertEquals(221, PacketHelper.getPacket(app, row("Chair").getRsId()).getStatus());
		longPress(list, 0, 4);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Lamp Chair", notes());
		longPress(list, 0, 4);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, PacketList.packets.length);
		assertEquals(0, PacketHelper.getPacketsCount(app));
	}

	/**
	 * The delete confirmation and then the row menu are dismissed with Back. Long-pressing the
	 * second row must then show a dialog titled Lamp whose delete removes Lamp, so a dialog left
	 * with Back does not keep the earlier parcel.
	 */
	@Test
	public void dialogsLeftWithBackAreRebuiltForTheNextParcel() throws Exception {
		store(Company.UPS, UPS, "Shoes", 200);
		store(Company.USPS, USPS, "Lamp", 200);
		PacketList list = start();
		assertEquals("Shoes Lamp", notes());
		longPress(list, 0, 3);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		ListView rows = (ListView) list.findViewById(R.id.id_list);
		rows.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// The long press goes to a view inside the row, so the row's handler must also react
		// there.
		rows.getChildAt(1).findViewById(R.id.packet_item_companyname).performLongClick();
		assertEquals("Lamp", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		pick(3);
		assertEquals("Delete 'Lamp'?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Shoes", notes());
	}

	/**
	 * Stored in the order B 205, C 200, A 221. The six orders pair up: stored order then its
	 * reverse, status rising (C B A) then falling (A B C), and note rising then falling.
	 */
	@Test
	public void sortCyclesThroughSixOrdersAndIsKept() throws Exception {
		store(Company.UPS, UPS, "B", 205);
		store(Company.USPS, USPS, "C", 200);
		store(Company.Fedex, FEDEX, "A", 221);
		PacketList list = start();
		String[] orders = { "B C A", "A C B", "C B A", "A B C", "A B C", "C B A" };
		assertEquals(orders[0], notes());
		// i % 6 maps the sixth click back to orders[0], so the cycle has exactly six steps.
		for (int i = 1; i <= 6; i++) {
			shadowOf(list).clickMenuItem(R.id.doSort);
			assertEquals(orders[i % 6], notes());
		}
		// One more click selects orders[1]; the list built by start must come up in that order, so
		// the choice outlives the activity.
		shadowOf(list).clickMenuItem(R.id.doSort);
		start();
		assertEquals(orders[1], notes());
	}

	/**
	 * Whitespace-only text filters nothing. "9400111" leaves only the parcel whose number contains
	 * it. The close button empties the field, closes topPanel and shows both rows again.
	 */
	@Test
	public void searchFiltersOnEnterAndCloseClears() throws Exception {
		store(Company.UPS, UPS, "Shoes", 200);
		store(Company.USPS, USPS, "Lamp", 200);
		PacketList list = start();
		shadowOf(list).clickMenuItem(R.id.doSearch);
		assertTrue(list.topPanel.isOpen());
		list._searchField.setText("  ");
		list._searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Shoes Lamp", notes());
		list._searchField.setText("9400111");
		list._searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Lamp", notes());
		// The ListView's count matches the filtered array, so the adapter was refreshed too.
		assertEquals(1, ((ListView) list.findViewById(R.id.id_list)).getCount());
		list.findViewById(R.id.id_searchfield_btn_close).performClick();
		assertFalse(list.topPanel.isOpen());
		assertEquals("", list._searchField.getText().toString());
		assertEquals("Shoes Lamp", notes());
	}

	/**
	 * The scan button starts the scanner action for a result, and an OK result puts its
	 * SCAN_RESULT text in the search field. An empty result and a cancel with no data leave the
	 * field unchanged.
	 */
	@Test
	public void scanResultLandsInTheSearchField() throws Exception {
		PacketList list = start();
		list.findViewById(R.id.id_searchfield_btn_barcodescan).performClick();
		IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(list).receiveResult(scan.intent, PacketList.RESULT_OK, new Intent().putExtra("SCAN_RESULT", UPS));
		assertEquals(UPS, list._searchField.getText().toString());
		shadowOf(list).receiveResult(scan.intent, PacketList.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ""));
		shadowOf(list).receiveResult(scan.intent, PacketList.RESULT_CANCELED, null);
		assertEquals(UPS, list._searchField.getText().toString());
	}

	@Test
	public void withoutAScannerAsksToInstallOne() throws Exception {
		PacketList list = start();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
		// activity resolves, as when no scanner is installed; the list then asks to install one.
		shadowOf(app).checkActivities(true);
		list.findViewById(R.id.id_searchfield_btn_barcodescan).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.message_scan_notinstall), shadowOf(ask).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// Item 0 fails under the same check, and the list shows a toast.
		pick(0);
		assertEquals(list.getString(R.string.message_scan_googleinstallfailed), ShadowToast.getTextOfLatestToast());
		// With the check off, item 1 starts ACTION_VIEW on the download link resource.
		shadowOf(app).checkActivities(false);
		pick(1);
		Intent download = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(list.getString(R.string.sys_downloadlink_zxing_dallafen), download.getDataString());
	}

	/**
	 * With the sliding menu open, Back is consumed and only closes it, opening no dialog. With it
	 * closed, Back asks to quit: negative keeps the activity, and positive finishes it.
	 */
	@Test
	public void backClosesTheMenuElseAsksToQuit() throws Exception {
		PacketList list = start();
		list.getSlidingMenu().toggle();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(list.dispatchKeyEvent(back));
		assertFalse(list.getSlidingMenu().isMenuShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.dispatchKeyEvent(back);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.message_quitdialog), shadowOf(quit).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(list.isFinishing());
		list.dispatchKeyEvent(back);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
	}
}
