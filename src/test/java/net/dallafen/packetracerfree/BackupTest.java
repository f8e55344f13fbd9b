/*
 * Drives the backup screen through Robolectric against a StubServer started for each test. Each
 * test opens PacketList and picks row 2 of its sliding menu to reach BackupMenu, then clicks a
 * table row or the action-bar sign button, which makes BackupMenu start DialogLogin for a result
 * tagged with a job flag. submit fills the dialog, hands its result back to BackupMenu by hand,
 * and await idles the main looper until the worker thread's progress dialog closes; then toasts,
 * the table, the sign button and the Config read through ConfigHelper are checked. openBackup sets
 * the field list and dialog sets pending, so submit must follow a dialog call.
 */
package net.dallafen.packetracerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import br.com.dina.ui.widget.UITableView;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.preference.ConfigHelper;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Backup (issue 9): the sliding menu's row 2 opens BackupMenu; login, logout, upload and restore
 * go through DialogLogin to the backup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	/**
	 * Application context used for string lookups and for ConfigHelper reads and writes; set in
	 * setUp.
	 */
	private Context app;
	/**
	 * Started before and closed after every test, so each test talks to its own server instance.
	 */
	private StubServer server;
	/**
	 * Controller of the PacketList built by the latest openBackup; the restore test pauses and
	 * resumes it to make the list reload.
	 */
	private ActivityController<PacketList> list;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void loginByUidShowsAccountRowsAndLogoutButton() {
		// A fresh install starts logged out, so the sign button opens the login dialog with job
		// flag 2.
		BackupMenu menu = openBackup();
		Button sign = signButton(menu);
		sign.performClick();
		DialogLogin dialog = dialog(menu, 2);
		// Confirming empty fields must be refused with the fillall toast while the dialog stays
		// open.
		dialog.findViewById(R.id.id_button_login_ok).performClick();
		assertEquals(app.getString(R.string.message_backup_fillall), toast());
		assertFalse(dialog.isFinishing());
		((CheckBox) dialog.findViewById(R.id.id_login_isuid)).setChecked(true);
		assertEquals(app.getString(R.string.message_login_uid), text(dialog, R.id.id_label_login_username));
		submit(menu, dialog, "1001", "alice-secret", true);

		// The username typed was the uid, yet row 0 shows the account name, so the table values
		// come from the server's answer while the stored username is what was typed.
		assertEquals(app.getString(R.string.button_logout), sign.getText().toString());
		UITableView table = table(menu);
		// Logged in, the table has four rows; logged out it has two, as the logout test shows.
		assertEquals(4, table.getChildCount());
		assertEquals("alice", text(table.getChildAt(0), R.id.value));
		assertEquals("1001", text(table.getChildAt(1), R.id.value));
		Config stored = ConfigHelper.getConfig(app);
		assertTrue(stored.isLogin());
		assertEquals("1001", stored.getUsername());
		assertEquals("alice-secret", stored.getPassword());
	}

	@Test
	public void logoutClearsTheLoginWithoutTheServer() {
		// The login is written straight into the config, so the menu opens already logged in.
		ConfigHelper.setLogin(app, true, "alice", "alice-secret", false);
		ConfigHelper.setLoginSucc(app, "alice", 1001);
		BackupMenu menu = openBackup();
		assertEquals(4, table(menu).getChildCount());
		// Logging out is local: the asserts below find no dialog, not even a progress dialog, and
		// no started activity.
		signButton(menu).performClick();

		assertEquals(app.getString(R.string.button_login), signButton(menu).getText().toString());
		assertEquals(2, table(menu).getChildCount());
		assertFalse(ConfigHelper.getConfig(app).isLogin());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void uploadSendsTheFreeEditionsParcels() throws Exception {
		// Four parcels are added, but the upload assert ties the sent count to
		// Const.LIMIT_PACKET_COUNT instead of to four.
		for (String number : new String[] { "A1", "A2", "A3", "A4" })
			PacketHelper.addPacket(packet(Company.UPS, number), app);
		BackupMenu menu = openBackup();
		// Row 0 of the logged-out table asks for a login with job flag 0.
		table(menu).getChildAt(0).performClick();
		submit(menu, dialog(menu, 0), "alice", "alice-secret", true);

		assertEquals(app.getString(R.string.message_backup_succ_upload), toast());
		assertTrue(menu.isFinishing());
		// The backup is read from the server's map under the uid it answers with, not under the
		// typed username.
		Packet[] sent = PacketHelper.decodeRawData4Back(app, stored().get("1001"));
		assertEquals(Const.LIMIT_PACKET_COUNT, sent.length);
		assertEquals("A1", sent[0].getNumber());
	}

	@Test
	public void restoreMergesTheBackupIntoTheList() throws Exception {
		PacketHelper.addPacket(packet(Company.UPS, "1Z999AA10123456784"), app);
		// The backup holds the local tracking number again in lower case plus three others; the
		// list later shows three rows, fewer than the one local plus four backed-up parcels.
		stored().put("1001", PacketHelper.encodeBackFromPackets(app, new Packet[] {
				packet(Company.UPS, "1z999aa10123456784"), packet(Company.DHL_Germany, "00340434161094042557"),
				packet(Company.Fedex, "794698527341"), packet(Company.USPS, "9400111899223344556677") }));
		BackupMenu menu = openBackup();
		table(menu).getChildAt(1).performClick();
		// Restoring without ticking save, so the login is used for this job only.
		submit(menu, dialog(menu, 1), "alice", "alice-secret", false);

		assertEquals(app.getString(R.string.message_backup_succ_restore), toast());
		assertTrue(menu.isFinishing());
		// Pausing then resuming PacketList makes it rebuild its rows after the restore wrote new
		// parcels.
		list.pause().resume();
		ListView packets = (ListView) list.get().findViewById(R.id.id_list);
		assertEquals(3, packets.getCount());
		// PacketList.packets is a static array, readable here without going through the ListView.
		assertEquals("794698527341", PacketList.packets[2].getNumber());
	}

	/** A login is kept only with "save" ticked; an unticked box leaves the stored login as it was. */
	@Test
	public void loginWithoutSaveIsNotKept() {
		BackupMenu menu = openBackup();
		signButton(menu).performClick();
		submit(menu, dialog(menu, 2), "bob", "b0b-secret", false);

		assertEquals(app.getString(R.string.button_login), signButton(menu).getText().toString());
		Config stored = ConfigHelper.getConfig(app);
		assertFalse(stored.isLogin());
		// With save unticked the stored username stays the empty string of a never-logged-in
		// config.
		assertEquals("", stored.getUsername());
	}

	/** Logged in, rows 2 and 3 act with the stored login; bob has nothing stored. */
	@Test
	public void loggedInRestoreWithNothingStored() {
		ConfigHelper.setLogin(app, true, "bob", "b0b-secret", false);
		ConfigHelper.setLoginSucc(app, "bob", 1002);
		BackupMenu menu = openBackup();
		// Logged in, row 3 restores with the stored login directly, so no dialog is started and
		// await is called without submit.
		table(menu).getChildAt(3).performClick();
		await();

		assertEquals(app.getString(R.string.message_backup_restore_nodata), toast());
		// An empty backup is reported with a toast and leaves the menu open and the login kept.
		assertFalse(menu.isFinishing());
		assertTrue(ConfigHelper.getConfig(app).isLogin());
	}

	/** A wrong password on each job: failauth, logged out, and the dialog again for that job. */
	@Test
	public void wrongPasswordAsksAgainForTheSameJob() {
		// The stored password differs from the server's, so the first job with the stored login
		// fails authentication.
		ConfigHelper.setLogin(app, true, "alice", "changed-since", false);
		ConfigHelper.setLoginSucc(app, "alice", 1001);
		BackupMenu menu = openBackup();
		// Row 2 of the logged-in table uploads with the stored login.
		table(menu).getChildAt(2).performClick();
		await();
		assertEquals(app.getString(R.string.message_backup_failauth), toast());
		assertEquals(2, table(menu).getChildCount());
		assertFalse(ConfigHelper.getConfig(app).isLogin());
		// The failure logs out, shrinking the table to two rows, and reopens the dialog for
		// upload, job 0; this call asserts that and consumes the started dialog.
		dialog(menu, 0);
		// Jobs 0 and 1 start from table rows 0 and 1, job 2 from the sign button; each wrong
		// password must reopen the dialog with the same flag.
		for (int job = 0; job < 3; job++) {
			if (job == 2)
				signButton(menu).performClick();
			else
				table(menu).getChildAt(job).performClick();
			submit(menu, dialog(menu, job), "alice", "wrong", true);
			assertEquals(app.getString(R.string.message_backup_failauth), toast());
			dialog(menu, job);
		}
	}

	/** A failing service (no account file: HTTP 500): upload, restore and login each report it. */
	@Test
	public void failingServiceIsReported() throws Exception {
		Files.delete(server.dataDir().resolve("users.txt"));
		BackupMenu menu = openBackup();
		String[] messages = { app.getString(R.string.message_backup_fail_upload),
				app.getString(R.string.message_backup_fail_restore), app.getString(R.string.message_backup_fail_login) };
		// The messages array is indexed by job flag, so each failed job must show its own failure
		// toast.
		for (int job = 0; job < 3; job++) {
			if (job == 2)
				signButton(menu).performClick();
			else
				table(menu).getChildAt(job).performClick();
			submit(menu, dialog(menu, job), "alice", "alice-secret", true);
			assertEquals(messages[job], toast());
			// The menu must stay open after each failure so the next iteration can click it again.
			assertFalse(menu.isFinishing());
		}
	}

	// ---- helpers ----

	/** PacketList from the start, its sliding menu's row 2, then BackupMenu from that intent. */
	private BackupMenu openBackup() {
		// setup runs create, start and resume; toggle opens the sliding menu so its list can take
		// the click.
		list = Robolectric.buildActivity(PacketList.class).setup();
		PacketList packets = list.get();
		packets.getSlidingMenu().toggle();
		ListView rows = (ListView) packets.findViewById(android.R.id.list);
		// Position 2 and id 2 pick the backup entry; BackupMenu is then built from the intent
		// PacketList just started.
		rows.performItemClick(null, 2, 2);
		return Robolectric.buildActivity(BackupMenu.class, shadowOf(packets).getNextStartedActivity()).setup().get();
	}

	private static UITableView table(BackupMenu menu) {
		return (UITableView) menu.findViewById(R.id.tableView);
	}

	private static Packet packet(int company, String number) {
		Packet packet = new Packet();
		packet.setCompany(company);
		packet.setNumber(number);
		return packet;
	}

	/** The stand-in's stored backups, uid to pks document. */
	@SuppressWarnings("unchecked")
	private Map<String, String> stored() throws Exception {
		Field field = StubServer.class.getDeclaredField("server");
		field.setAccessible(true);
		Object standIn = field.get(server);
		field = standIn.getClass().getDeclaredField("backups");
		field.setAccessible(true);
		return (Map<String, String>) field.get(standIn);
	}

	/**
	 * The sign button lives in the action bar's custom view, not in the activity's content view.
	 */
	private static Button signButton(BackupMenu menu) {
		return (Button) menu.getSupportActionBar().getCustomView().findViewById(R.id.btn_sign);
	}

	/**
	 * Request that the last dialog call consumed; submit hands its intent back with the dialog's
	 * result.
	 */
	private IntentForResult pending;

	/** The DialogLogin that BackupMenu has just started for a result, for job flag. */
	private DialogLogin dialog(BackupMenu menu, int flag) {
		// Taking the next started activity consumes it, so a later call sees only activities
		// started after this one.
		pending = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(504, pending.requestCode);
		// The -1 default makes a missing job flag fail this assert instead of matching flag 0.
		assertEquals(flag, pending.intent.getIntExtra(BackupMenu.FLAG_BACKUP, -1));
		return Robolectric.buildActivity(DialogLogin.class, pending.intent).setup().get();
	}

	/** Fills and confirms the dialog, hands its result back and waits for the stand-in's answer. */
	private void submit(BackupMenu menu, DialogLogin dialog, String user, String password, boolean save) {
		((EditText) dialog.findViewById(R.id.id_login_username)).setText(user);
		((EditText) dialog.findViewById(R.id.id_login_password)).setText(password);
		((CheckBox) dialog.findViewById(R.id.id_login_issave)).setChecked(save);
		dialog.findViewById(R.id.id_button_login_ok).performClick();
		// A valid submission must close the dialog; the validation case in the uid test stays open
		// instead.
		assertTrue(dialog.isFinishing());
		// The dialog's result code and data are passed back with the original request intent,
		// standing in for the framework's delivery to BackupMenu.
		shadowOf(menu).receiveResult(pending.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		await();
	}

	/** Idles the main looper until the progress dialog of the worker thread is dismissed. */
	private static void await() {
		// Only the latest dialog at entry is watched; with none shown, or one already dismissed,
		// the loop never runs and await returns at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		// A 20-second deadline turns a server that never answers into a test failure instead of a
		// hang.
		long end = System.currentTimeMillis() + 20000;
		while (progress != null && progress.isShowing()) {
			if (System.currentTimeMillis() > end)
				fail("no answer from the backup stand-in");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Sleeping 20 ms between idles gives the worker thread real time to reach the
				// server and post its result.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static String toast() {
		// Idling first lets toasts posted by callbacks on the main looper appear before the latest
		// one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Separate overload because Activity is not a View, though the lookup is the same.
	 */
	private static String text(Activity parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
