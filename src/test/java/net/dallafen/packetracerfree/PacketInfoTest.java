/*
 * Exercises PacketInfo, reached by tapping a row in PacketList, and the Browser it launches, with
 * a StubServer answering status updates. add stores a parcel with PacketHelper; open builds
 * PacketList, finds the parcel's row in PacketList.packets and starts PacketInfo with the intent
 * that tap produced; openUpdated also presses the update button once. settle waits for the latest
 * dialog to close after each load or update. Button presses are checked through the intents they
 * start, prompts through ShadowDialog, and swipes replay a stroke from R.raw.gestures as touch
 * events on the gesture overlay.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.testutil.AppSteps.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** PacketInfo (a tapped row of PacketList) and Browser, with the tracking stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class PacketInfoTest {
	/**
	 * Tracking numbers shared by several tests; open looks rows up by these exact strings.
	 */
	static final String UPS = "1Z999AA10123456784", DHL = "00340434161094042557";
	/**
	 * Started before and closed after every test.
	 */
	StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() {
		server.close();
	}

	/** Waits until the progress dialog (40) of the last load or update has closed. */
	static void settle() throws Exception {
		// A dialog must already have been shown, because getLatestDialog's result is dereferenced
		// inside the condition that waitFor polls.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Returns the id addPacket gives back, which tests use with PacketHelper.getPacket.
	 */
	static long add(int company, String number, String note) {
		Packet p = new Packet();
		p.setCompany(company);
		p.setNumber(number);
		p.setNote(note);
		p.setLoadEvent(true);
		return PacketHelper.addPacket(p, RuntimeEnvironment.getApplication());
	}

	/**
	 * Index of the opened parcel in PacketList.packets, set by open; the swipe test measures steps
	 * from it.
	 */
	static int row;

	/** Starts PacketList, taps the parcel's row and starts PacketInfo with the tap's intent. */
	static PacketInfo open(String number) throws Exception {
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.id_list);
		// populateItems creates the row views so getChildAt can find them below.
		shadowOf(rows).populateItems();
		row = 0;
		// The number must be in the list, since the scan has no bound and would run past the
		// array's end.
		while (!PacketList.packets[row].getNumber().equals(number))
			row++;
		// The row index in PacketList.packets is used as the child index, so both orders must
		// match.
		rows.getChildAt(row).performClick();
		PacketInfo info = Robolectric.buildActivity(PacketInfo.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		settle();
		return info;
	}

	static PacketInfo openUpdated(int company, String number, String note) throws Exception {
		add(company, number, note);
		PacketInfo info = open(number);
		info.findViewById(R.id.btn_updatestatus).performClick();
		settle();
		return info;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent press(Activity a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void rowShowsParcelAndUpdateRedrawsFromStandIn() throws Exception {
		add(Company.UPS, UPS, "Shoes");
		PacketInfo info = open(UPS);
		assertEquals("Shoes", text(info, R.id.id_info_note));
		assertEquals(UPS, text(info, R.id.id_info_number));
		assertEquals("", text(info, R.id.id_info_lastlocation));
		// no carrier page yet: the web button is off and starts nothing
		assertNull(press(info, R.id.btn_browser));

		// Before any update the last location is empty; the update fills status, location and a
		// three-entry history.
		info.findViewById(R.id.btn_updatestatus).performClick();
		settle();
		// a second update asks again for the same carrier, number and history
		info.findViewById(R.id.btn_updatestatus).performClick();
		settle();
		assertEquals("Departed from facility", text(info, R.id.id_info_laststatus));
		assertEquals("2024-05-03 07:40", text(info, R.id.id_info_laststatusdate));
		assertEquals("Cologne, DE", text(info, R.id.id_info_lastlocation));
		ListView history = (ListView) info.findViewById(R.id.listhistory);
		assertEquals(3, history.getCount());
		shadowOf(history).populateItems();
		assertEquals("Picked up", ((TextView) history.getChildAt(2)
				.findViewById(R.id.history_item_status)).getText().toString());
	}

	@Test
	public void editWebPageAndMapOpenTheirScreens() throws Exception {
		PacketInfo info = openUpdated(Company.UPS, UPS, "Shoes");
		info.findViewById(R.id.btn_edit).performClick();
		// The edit button starts PacketCompile for a result with request code 508.
		org.robolectric.shadows.ShadowActivity.IntentForResult edit =
				shadowOf(info).getNextStartedActivityForResult();
		assertEquals(PacketCompile.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(508, edit.requestCode);

		Intent web = press(info, R.id.btn_browser);
		assertEquals("http://www.ups.example/track?n=" + UPS, web.getStringExtra(Browser.SEARCH_URL));
		Intent map = press(info, R.id.btn_map);
		assertEquals(TrackingMap.class.getName(), map.getComponent().getClassName());
		// With one parcel stored it sits at index 0, so its rsId must reach the map screen under
		// KEY_RSID.
		assertEquals(PacketList.packets[0].getRsId(), map.getExtras().getInt("KEY_RSID"));
	}

	@Test
	public void browserLoadsTheCarrierPageWithBackForwardAndRefresh() throws Exception {
		Browser browser = Robolectric.buildActivity(Browser.class,
				press(openUpdated(Company.UPS, UPS, "Shoes"), R.id.btn_browser)).setup().get();
		android.webkit.WebView page = (android.webkit.WebView) browser.findViewById(R.id.id_browser);
		assertEquals("http://www.ups.example/track?n=" + UPS, shadowOf(page).getLastLoadedUrl());
		// Browser takes its title from the parcel's note.
		assertEquals("Shoes", browser.getTitle().toString());
		// the user follows a link, then uses the menu's back, forward and refresh items
		shadowOf(page).pushEntryToHistory(page.getUrl());
		shadowOf(page).pushEntryToHistory("http://www.ups.example/help");
		// RoboMenu lets onCreateOptionsMenu run without a real menu; items 0, 1 and 2 are taken as
		// back, forward and refresh.
		RoboMenu menu = new RoboMenu(browser);
		browser.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		browser.onOptionsItemSelected(menu.getItem(0));
		assertEquals("http://www.ups.example/track?n=" + UPS, page.getUrl());
		browser.onOptionsItemSelected(menu.getItem(1));
		assertEquals("http://www.ups.example/help", page.getUrl());
		browser.onOptionsItemSelected(menu.getItem(2));
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void smsAndShareSendTheParcelText() throws Exception {
		PacketInfo info = openUpdated(Company.UPS, UPS, "Shoes");
		Intent sms = press(info, R.id.btn_sms);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String body = sms.getStringExtra("sms_body");
		// The body is the assert's message so a mismatch prints it; it starts with the carrier
		// name, note, number, last status date and location, one per line.
		assertTrue(body, body.startsWith("UPS\nShoes\n" + UPS + "\n2024-05-03 07:40\nCologne, DE\n"));
		Intent chooser = press(info, R.id.btn_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share wraps the same text as the SMS body in a chooser intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(body, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void markDoneStoresStatus221() throws Exception {
		long id = add(Company.UPS, UPS, "Shoes");
		PacketInfo info = open(UPS);
		info.findViewById(R.id.btn_mark).performClick();
		// The parcel is read back by the id add returned.
		assertEquals(221, PacketHelper.getPacket(info, id).getStatus());
	}

	@Test
	public void deleteAsksThenRemovesAndCloses() throws Exception {
		long id = add(Company.UPS, UPS, "Shoes");
		PacketInfo info = open(UPS);
		info.findViewById(R.id.btn_delete).performClick();
		// The delete prompt names the parcel by its note.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete 'Shoes'?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs handlers that the click posted to the main looper before the state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(info.isFinishing());
		assertNotNull(PacketHelper.getPacket(info, id));

		info.findViewById(R.id.btn_delete).performClick();
		// The second press shows the same AlertDialog object, so the earlier reference still
		// reaches its buttons.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(info.isFinishing());
		assertEquals(0, PacketHelper.getPacketsCount(info));
		assertEquals("The parcel has been deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAfterCancelAndSwipeNamesTheParcelShown() throws Exception {
		add(Company.UPS, UPS, "A");
		add(Company.DHL_Germany, DHL, "B");
		PacketInfo info = open(UPS);
		info.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After cancelling and swiping, the prompt must name the parcel now shown, so its text is
		// built for each press.
		swipe(info, "left");
		assertEquals("B", text(info, R.id.id_info_note));
		info.findViewById(R.id.btn_delete).performClick();
		assertEquals("Delete 'B'?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** Draws the named stroke of raw/gestures on the gesture overlay, as a finger would. */
	static void swipe(PacketInfo info, String name) throws Exception {
		GestureLibrary lib = GestureLibraries.fromRawResource(info, R.raw.gestures);
		lib.load();
		float[] p = lib.getGestures(name).get(0).getStrokes().get(0).points;
		View overlay = info.findViewById(R.id.id_info_gov);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < p.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == p.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 8, action, p[i], p[i + 1], 0));
		}
		// Two seconds of main-looper time let the gesture be recognised, then settle waits for the
		// load it triggers.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		settle();
	}

	@Test
	public void swipesStepThroughTheListWrappingAround() throws Exception {
		add(Company.UPS, UPS, "A");
		add(Company.DHL_Germany, DHL, "B");
		add(Company.Fedex, "794698527341", "C");
		PacketInfo info = open(UPS);
		Packet[] all = PacketList.packets;
		int k = row;
		swipe(info, "left");
		assertEquals(all[(k + 1) % 3].getNote(), text(info, R.id.id_info_note));
		swipe(info, "right");
		swipe(info, "right");
		assertEquals(all[(k + 2) % 3].getNote(), text(info, R.id.id_info_note));
	}
}
