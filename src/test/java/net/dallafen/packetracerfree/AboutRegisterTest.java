/*
 * Robolectric tests for the About and Register screens, run against a StubServer started before
 * each test. About is checked for its version and edition rows, the version check in its outcomes
 * (newer, same or older, no answer), the wording of the last-check row, and its links. Register is
 * checked for the machine code, the code length rule, upper-casing, and refused and unanswered
 * requests. Config.EDITION is a static shared across tests, so tearDown puts it back to the free
 * edition.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.testutil.AppSteps.menuRow;
import static net.dallafen.testutil.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.preference.ConfigHelper;
import net.dallafen.packetracerlib.utils.CommonFunc;
import net.dallafen.testutil.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About (menu row 4) with the update-check stand-in; Register (row 5, unregistered) with the licence stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class AboutRegisterTest {

	private StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		Config.EDITION = Const.EDITION_FREE;
		// Null when a test already closed the server to force a connection error.
		if (server != null)
			server.close();
	}

	/** The texts of a table row, each followed by '|'. */
	private static String text(View v) {
		// Recursively joins a view tree's TextViews in child order: a row holding text views "A"
		// and "B" gives "A|B|", so startsWith can check the first column exactly.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static void checkVersion(About about) throws InterruptedException {
		about.findViewById(R.id.id_about_btn_checkversion).performClick();
		// The progress dialog must show at once after the click; the wait then covers the
		// background request.
		assertTrue(about.mProgressDialog.isShowing());
		waitFor(() -> !about.mProgressDialog.isShowing());
	}

	@Test
	public void aboutShowsEditionAndSystemAndFindsNewerVersion() throws Exception {
		// The intent is asserted to target About before the screen is built from it.
		Intent intent = menuRow(4, 5);
		assertEquals(About.class.getName(), intent.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		UITableView copy = (UITableView) about.findViewById(R.id.tableCopy);
		UITableView system = (UITableView) about.findViewById(R.id.tableSystem);
		assertTrue(text(copy.getChildAt(0)).contains("3.0"));
		assertTrue(text(copy.getChildAt(1)).startsWith("Free edition|" + about.getString(R.string.message_about_email)));
		// Row 7 of the eight system rows holds the last-check date, which still reads "not yet" on
		// a fresh install.
		assertEquals(8, system.getChildCount());
		assertTrue(text(system.getChildAt(7)).contains(about.getString(R.string.message_about_checkdate_notyet)));
		// The free edition hides the register button.
		assertEquals(View.GONE, about.findViewById(R.id.id_about_btn_register).getVisibility());

		checkVersion(about); // the stand-in says 3.1
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(about.getString(R.string.message_asktoupdate_marketdownload), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the button click runs before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(about.getString(R.string.sysfree_downloadlink_androidmarket),
				shadowOf(about).getNextStartedActivity().getDataString());
		// A successful check stores its time, and row 7 is rewritten from it.
		assertTrue(ConfigHelper.getConfig(app).getLastCheckVersionDate() > 0);
		assertTrue(text(system.getChildAt(7)).contains(about.getString(R.string.message_about_checkdate_minutesago)));
	}

	@Test
	public void versionCheckOutcomes() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		UITableView system = (UITableView) about.findViewById(R.id.tableSystem);
		// the same or an older number: no update, the date is stored; the "last check" row checks too
		for (String v : new String[] { "3.0", "2.9" }) {
			server.setUpdateVersion(v);
			// Zeroing the stored date before each round makes the > 0 check prove that this round
			// stored it.
			ConfigHelper.setLastCheckVersionDate(app, 0);
			// Clicking row 7 also starts a check, in place of the button.
			system.getChildAt(7).performClick();
			waitFor(() -> !about.mProgressDialog.isShowing());
			assertEquals(about.getString(R.string.message_checkversion_noupdate), ShadowToast.getTextOfLatestToast());
			assertTrue(ConfigHelper.getConfig(app).getLastCheckVersionDate() > 0);
		}
		// no answer: connection error, the date stays
		ConfigHelper.setLastCheckVersionDate(app, 0);
		server.close();
		// Nulled so tearDown does not close it a second time.
		server = null;
		checkVersion(about);
		assertEquals(about.getString(R.string.message_checkversion_connectionerror), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ConfigHelper.getConfig(app).getLastCheckVersionDate());
	}

	@Test
	public void lastCheckRowCountsHoursAndDays() {
		long hour = 60 * 60 * 1000L;
		// Each offset is paired by index with the unit string and count the row shows: 3 hours
		// gives "3" with the hours unit, 30 hours gives "1" with the singular day unit, and 5 days
		// gives "5" with the plural day unit.
		long[] ago = { 3 * hour, 30 * hour, 5 * 24 * hour };
		int[] unit = { R.string.message_about_checkdate_hoursago, R.string.message_about_checkdate_dayago,
				R.string.message_about_checkdate_daysago };
		String[] count = { "3", "1", "5" };
		for (int i = 0; i < ago.length; i++) {
			ConfigHelper.setLastCheckVersionDate(app, System.currentTimeMillis() - ago[i]);
			// A new About is built each round, so the row is rendered from the date stored just
			// before it.
			About about = Robolectric.buildActivity(About.class).setup().get();
			View row = ((UITableView) about.findViewById(R.id.tableSystem)).getChildAt(7);
			// The row text is the failure message, showing what was rendered.
			assertTrue(text(row), text(row).contains(count[i] + about.getString(unit[i])));
		}
	}

	@Test
	public void aboutLinksAndMailOpenTheirPages() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		int[] links = { R.id.link_dallafen, R.id.link_cargofans, R.id.link_fb, R.id.link_twitter, R.id.link_weibo, R.id.link_qq };
		// Hosts are matched by index to the link ids above.
		String[] hosts = { "www.vendor.example", "www.partner.example", "www.facebook.com", "www.twitter.com", "www.weibo.com", "t.qq.com" };
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(hosts[i], view.getData().getHost());
		}
		((UITableView) about.findViewById(R.id.tableCopy)).getChildAt(1).performClick();
		// The mail row starts a chooser, and the ACTION_SEND intent is carried inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(about.getString(R.string.message_about_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void registerIsRefusedAndStaysUnregistered() throws Exception {
		Config.EDITION = Const.EDITION_UNREGISTERED;
		// Sets the device id that Register shows as the machine code, which is read back below.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		Intent intent = menuRow(5, 6);
		assertEquals(Register.class.getName(), intent.getComponent().getClassName());
		Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
		assertEquals("a1b2c3d4e5f60718", ((TextView) register.findViewById(R.id.id_label_register_item_machinecode)).getText().toString());
		((EditText) register.findViewById(R.id.id_label_register_item_registercode)).setText("abcd1234");
		register.findViewById(R.id.id_register_btn_register).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Registering asks for confirmation before contacting the server.
		assertEquals(register.getString(R.string.message_register_asktoregister), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !register.mProgressDialog.isShowing());
		// The server refuses the code, so the failure toast shows and the app stays unregistered.
		assertEquals(register.getString(R.string.message_register_failtoregister), ShadowToast.getTextOfLatestToast());
		assertFalse(CommonFunc.isRegister(app));
	}

	@Test
	public void registerRules() throws Exception {
		Config.EDITION = Const.EDITION_UNREGISTERED;
		// About of the unregistered edition: its licence line, the vendor's download link, the register button
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertTrue(text(((UITableView) about.findViewById(R.id.tableCopy)).getChildAt(1)).startsWith("Unregistered edition|"));
		checkVersion(about);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This edition's update link is the download string followed by the SDK level and "/1".
		assertEquals(about.getString(R.string.sys_downloadlink_dallafen) + android.os.Build.VERSION.SDK_INT + "/1",
				shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.id_about_btn_register).performClick();
		// The register button's intent is used to build Register as the app would.
		Register register = Robolectric.buildActivity(Register.class, shadowOf(about).getNextStartedActivity()).setup().get();
		EditText code = (EditText) register.findViewById(R.id.id_label_register_item_registercode);
		// not 8 characters: refused before asking
		Dialog before = ShadowDialog.getLatestDialog();
		// Seven characters.
		code.setText("abc1234");
		register.findViewById(R.id.id_register_btn_register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(register.getString(R.string.message_register_invalidcode), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		// 8 characters (Enter works as the button) are upper-cased and asked for; no answer is a connection error
		code.setText("abcd1234");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The code is upper-cased in place when submitted.
		assertEquals("ABCD1234", code.getText().toString());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotSame(before, ask);
		// Closed only now, after the confirmation has opened, so the request itself gets no
		// answer.
		server.close();
		server = null;
		((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !register.mProgressDialog.isShowing());
		assertEquals(register.getString(R.string.message_register_connectionerror), ShadowToast.getTextOfLatestToast());
		assertFalse(CommonFunc.isRegister(app));
		register.findViewById(R.id.id_register_btn_cancel).performClick();
		// Cancel finishes Register.
		assertTrue(register.isFinishing());
	}
}
