/*
 * Robolectric tests for the phone-book screens: TelList shows stored Tel entries, TelEdit adds or
 * updates them, and CompanyList supplies the carrier. Most tests seed data through
 * TelHelper.addTel on the shared application context. They open TelList through the sliding menu
 * or directly, then drive rows, icons, dialogs and menu items while checking both the views and
 * what TelHelper.getTelList reads back. Robolectric records a started activity but does not launch
 * it, so each test builds the target from the recorded intent and hands any result back with
 * receiveResult.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.testutil.AppSteps.menuRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.dallafen.packetracerlib.data.ComObj;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Tel;
import net.dallafen.packetracerlib.utils.TelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Step 7: the carrier phone book, reached from the sliding menu's first row. */
@RunWith(RobolectricTestRunner.class)
public class TelTest {

	/**
	 * Application context shared by store and every TelHelper read, so the tests see the same
	 * stored data the activities use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Saves one entry through TelHelper.addTel and returns the id it yields;
	 * editIconOpensFilledTelEditAndSaveUpdates compares that id with the stored row after saving,
	 * which proves an update rather than a second insert.
	 */
	private long store(int company, String label, String number) {
		Tel t = new Tel();
		t.setCompany(company);
		t.setLabel(label);
		t.setTelNumber(number);
		return TelHelper.addTel(t, app);
	}

	/** PacketList, sliding menu row 0, then TelList built with the intent the row started. */
	private ActivityController<TelList> openTelList() {
		// The class-name check makes a wrong menu target fail here, before TelList is built from
		// an intent meant for another screen.
		Intent next = menuRow(0, 5);
		assertEquals(TelList.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TelList.class, next).setup();
	}

	/**
	 * populateItems makes the shadowed ListView create its child views, because otherwise
	 * getChildAt has no rows to return; it runs on every call, so after a reload the children
	 * match the current adapter.
	 */
	private static View row(TelList list, int position) {
		shadowOf(list.list).populateItems();
		return list.list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Takes and removes the start recorded on from, checks its target class and builds that
	 * activity through the full setup lifecycle with the same intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Row 0 must show the label, the carrier name in the expected text colour and the number. The
	 * second entry is stored after the list is built, so only a reload on resume can raise the
	 * count to 2.
	 */
	@Test
	public void listShowsLabelCarrierInItsColourAndNumberAndReloadsOnResume() {
		store(Company.UPS, "UPS hotline", "+49 69 6605 3070");
		ActivityController<TelList> controller = openTelList();
		TelList list = controller.get();
		View row = row(list, 0);
		assertEquals("UPS hotline", text(row, R.id.id_tellist_label));
		assertEquals("+49 69 6605 3070", text(row, R.id.id_tellist_num));
		TextView carrier = (TextView) row.findViewById(R.id.id_tellist_company);
		assertEquals(Company.getInstance(app).getCompanyName(Company.UPS), carrier.getText().toString());
		assertEquals(Color.rgb(0x34, 0x09, 0x09), carrier.getCurrentTextColor());

		store(Company.DHL_Germany, "DHL", "0228 4333112");
		controller.pause().resume();
		assertEquals(2, list.list.getCount());
		assertEquals("DHL", text(row(list, 1), R.id.id_tellist_label));
	}

	@Test
	public void addPicksCarrierFromCompanyListAndSaves() throws Exception {
		ActivityController<TelList> controller = openTelList();
		TelList list = controller.get();
		// Clicking menu item 60 must start TelEdit, which next asserts.
		shadowOf(list).clickMenuItem(60);
		TelEdit edit = next(list, TelEdit.class);

		edit.btnCompany.performClick();
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		// The carrier button starts CompanyList for a result; the request code and the mode extra
		// are pinned, so a change in either fails here.
		assertEquals(505, started.requestCode);
		Intent pick = started.intent;
		assertEquals(52, pick.getIntExtra("KEY_COMPANYLIST_MODE", 0));
		CompanyList companies = Robolectric.buildActivity(CompanyList.class, pick).setup().get();
		ListView rows = (ListView) companies.findViewById(R.id.id_company_list);
		// The rows may not be there right after setup, so this polls for up to 200 rounds of 20 ms
		// (about 4 seconds) and idles the main looper each round so that posted updates reach the
		// adapter.
		for (int i = 0; i < 200 && rows.getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Linear search for the item whose ComObj value is UPS; if UPS were missing, getItem would
		// run past the end and fail the test here.
		int ups = 0;
		while (((ComObj) rows.getAdapter().getItem(ups)).getValue() != Company.UPS) {
			ups++;
		}
		rows.performItemClick(null, ups, ups);
		assertTrue(companies.isFinishing());
		// CompanyList's result is passed back by hand with the request intent, as TelEdit would
		// receive it.
		shadowOf(edit).receiveResult(pick, shadowOf(companies).getResultCode(),
				shadowOf(companies).getResultIntent());
		assertEquals(Company.getInstance(app).getCompanyName(Company.UPS), edit.btnCompany.getText().toString());

		// Padding spaces let the assertions below show that both label and number are trimmed
		// before saving.
		edit.label.setText(" Hotline ");
		edit.number.setText(" 0800 123 ");
		edit.findViewById(R.id.id_button_save).performClick();
		assertTrue(edit.isFinishing());
		Tel[] tels = TelHelper.getTelList(app, 0);
		assertEquals(1, tels.length);
		assertEquals("Hotline", tels[0].getLabel());
		assertEquals("0800 123", tels[0].getTelNumber());
		assertEquals(Company.UPS, tels[0].getCompany());
		// After the save, resuming TelList must show exactly one row.
		controller.pause().resume();
		assertEquals(1, list.list.getCount());
	}

	@Test
	public void editIconOpensFilledTelEditAndSaveUpdates() {
		long id = store(Company.UPS, "UPS", "111");
		ActivityController<TelList> controller = openTelList();
		row(controller.get(), 0).findViewById(R.id.id_tellist_edit).performClick();
		TelEdit edit = next(controller.get(), TelEdit.class);
		assertEquals("UPS", edit.label.getText().toString());
		assertEquals("111", edit.number.getText().toString());
		assertEquals(Company.getInstance(app).getCompanyName(Company.UPS), edit.btnCompany.getText().toString());

		edit.number.setText("222");
		edit.findViewById(R.id.id_button_save).performClick();
		assertTrue(edit.isFinishing());
		controller.pause().resume();
		assertEquals("222", text(row(controller.get(), 0), R.id.id_tellist_num));
		Tel[] tels = TelHelper.getTelList(app, 0);
		assertEquals(1, tels.length);
		// The same id and carrier after saving show that the entry was updated in place and only
		// the number changed.
		assertEquals(id, tels[0].getId());
		assertEquals(Company.UPS, tels[0].getCompany());
	}

	@Test
	public void deleteIconAsksDialog46AndRemoves() {
		store(Company.UPS, "UPS", "111");
		TelList list = openTelList().get();
		// The confirmation message quotes the row's label.
		row(list, 0).findViewById(R.id.id_tellist_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the number of 'UPS'?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so any work posted by the positive button runs before the list and
		// the store are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.list.getCount());
		assertEquals(0, TelHelper.getTelList(app, 0).length);
	}

	@Test
	public void callIconStartsActionCall() throws Exception {
		store(Company.UPS, "UPS", "+49 69 6605 3070");
		TelList list = openTelList().get();
		row(list, 0).findViewById(R.id.id_tellist_tel).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes into the tel: URI unchanged, spaces included.
		assertEquals("tel:+49 69 6605 3070", call.getDataString());
		// ACTION_CALL needs CALL_PHONE, so the manifest's requested permissions must list it.
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.CALL_PHONE));
	}

	@Test
	public void freeEditionRefusesAddAtTheLimitWithTellimit() {
		// Fills the store to exactly Const.LIMIT_PACKET_COUNT entries, the same limit the toast
		// names.
		for (int i = 0; i < Const.LIMIT_PACKET_COUNT; i++) {
			store(Company.UPS, "n" + i, "" + i);
		}
		TelList list = Robolectric.buildActivity(TelList.class).setup().get();
		shadowOf(list).clickMenuItem(60);
		shadowOf(Looper.getMainLooper()).idle();
		// At the limit no activity is started; only the toast tells the user why.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("The Free edition can't keep more than " + Const.LIMIT_PACKET_COUNT + " phone numbers.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recycledRowsAndDeleteDialogFollowTheirOwnPosition() {
		store(Company.UPS, "first", "111");
		store(Company.DHL_Germany, "second", "222");
		TelList list = Robolectric.buildActivity(TelList.class).setup().get();
		// Calls the adapter directly. The view made for position 0 is passed back as convertView
		// for position 1, and the adapter must reuse that same instance and fill it with the
		// second entry.
		View recycled = list.list.getAdapter().getView(0, null, list.list);
		assertTrue(recycled == list.list.getAdapter().getView(1, recycled, list.list));
		assertEquals("second", text(recycled, R.id.id_tellist_label));
		// Its call icon must dial the second entry's number, so the click listeners follow the
		// position the recycled view now shows, not the one it was made for.
		recycled.findViewById(R.id.id_tellist_tel).performClick();
		assertEquals("tel:222", shadowOf(list).getNextStartedActivity().getDataString());

		row(list, 0).findViewById(R.id.id_tellist_delete).performClick();
		// The negative button must keep both entries.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, TelHelper.getTelList(app, 0).length);
		// A delete on row 1 after the cancelled dialog must name 'second', not the row of the
		// earlier dialog.
		row(list, 1).findViewById(R.id.id_tellist_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the number of 'second'?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("first", TelHelper.getTelList(app, 0)[0].getLabel());
		assertEquals(1, list.list.getCount());
	}

	@Test
	public void deleteDialogLeftWithBackIsRebuiltForTheNextRow() {
		store(Company.UPS, "first", "111");
		store(Company.DHL_Germany, "second", "222");
		TelList list = Robolectric.buildActivity(TelList.class).setup().get();
		row(list, 0).findViewById(R.id.id_tellist_delete).performClick();
		// After the first dialog is left with back, the next delete request must not stay bound to
		// its row.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		row(list, 1).findViewById(R.id.id_tellist_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the number of 'second'?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("first", TelHelper.getTelList(app, 0)[0].getLabel());
	}

	@Test
	public void saveNeedsANumberAndACancelledPickKeepsTheCarrier() {
		// Built without an intent, TelEdit starts with no carrier; the button text is saved to
		// compare after the cancelled pick.
		TelEdit edit = Robolectric.buildActivity(TelEdit.class).setup().get();
		String none = edit.btnCompany.getText().toString();
		edit.btnCompany.performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		// A cancelled pick with null data must leave the carrier button unchanged.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(none, edit.btnCompany.getText().toString());

		edit.label.setText("kept");
		// A number of spaces only counts as empty: the toast appears, the screen stays open and
		// nothing is stored.
		edit.number.setText("   ");
		Button save = (Button) edit.findViewById(R.id.id_button_save);
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(0, TelHelper.getTelList(app, 0).length);

		// An empty label is accepted once a number is given, and with no carrier picked the stored
		// company is 0.
		edit.label.setText("");
		edit.number.setText("5");
		save.performClick();
		assertTrue(edit.isFinishing());
		assertEquals("", TelHelper.getTelList(app, 0)[0].getLabel());
		assertEquals(0, TelHelper.getTelList(app, 0)[0].getCompany());
	}
}
