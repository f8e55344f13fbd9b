/*
 * Robolectric tests for adding and editing parcels: the list's add action, the region and carrier
 * lists, the PacketCompile form with its checks and extra fields, copying a parcel to another
 * carrier, and the limit on stored parcels. Screens are built one at a time from the intents the
 * previous screen started, and back hands each finished screen's result to its starter by request
 * code, innermost first. Background work is awaited with waitFor, and the main looper is idled
 * wherever a click posts work. A StubServer answers requests during each test and is closed after
 * it.
 */
package net.dallafen.packetracerfree;

import static net.dallafen.testutil.AppSteps.store;
import static net.dallafen.testutil.AppSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;

import java.text.MessageFormat;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.ComObj;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Config;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Step 5: adding a parcel, the form's checks, region and my carriers, copy to another carrier. */
@RunWith(RobolectricTestRunner.class)
public class AddParcelTest {
	/**
	 * UPS_NO is saved under Company.UPS, while USPS_NO is first stored under Company.DHL_Germany
	 * and then copied to Company.USPS.
	 */
	private static final String UPS_NO = "1Z999AA10123456784", USPS_NO = "9400111899223344556677";
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// a fresh install (the config row is first written from these)
		Config.getInstance().setFirstTime(true);
		// The region and sort preferences are reset so each test starts from the global region.
		Config.getInstance().setPreferArea(Area.GLOBAL);
		Config.getInstance().setSortType(0);
		Company.resetInstance(); // carriers sorted for this test's locale
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.close();
		// Reset again so the carrier list built here does not carry into another test's locale.
		Company.resetInstance();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// Fails at once if the previous screen started a different screen than expected.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static IntentForResult next(Activity a) {
		// Null when nothing was started, which the limit tests assert.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static <T extends Activity> T open(Class<T> c, IntentForResult sent) {
		return open(c, sent.intent);
	}

	/** Hands a finished screen's result to the one that started it, by its request code. */
	private static void back(Activity from, Activity to, IntentForResult sent) {
		// A result is read only from a finished screen, so a screen still open fails here.
		assertTrue(from.isFinishing());
		shadowOf(to).callOnActivityResult(sent.requestCode, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	private static View row(ListView list, int id, String label) {
		// Lays out the list rows so getChildAt can reach them; the search covers only the rows
		// laid out.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i).findViewById(id)).equals(label))
				return list.getChildAt(i);
		}
		// The missing label is the failure message.
		throw new AssertionError(label);
	}

	private static void tap(ListView list, int id, String label) {
		View v = row(list, id, label);
		// performItemClick runs the list's item click listener as a tap would, with the row's
		// adapter position.
		list.performItemClick(v, list.getPositionForView(v), 0);
	}

	private static void add(PacketList list) {
		// Calls the add action directly with a menu item holding its id.
		list.onOptionsItemSelected(new ActionMenuItem(list, 0, R.id.doCompileNew, 0, 0, null));
	}

	/** The labels the company list shows, once its count is count (the background work is done). */
	private static String[] companies(CompanyList c, int count) throws InterruptedException {
		ListView l = (ListView) c.findViewById(R.id.id_company_list);
		// The list fills in the background, so reaching the expected count marks that work as
		// done.
		waitFor(() -> l.getCount() == count);
		String[] s = new String[count];
		for (int i = 0; i < count; i++)
			s[i] = ((ComObj) l.getAdapter().getItem(i)).getLabel();
		return s;
	}

	private PacketCompile compile(int company) {
		// COMPANY_ID opens an empty form for a new parcel of that carrier.
		return open(PacketCompile.class, new Intent(app, PacketCompile.class).putExtra("COMPANY_ID", company));
	}

	private PacketCompile edit(Packet p) {
		// KEY_RSID opens the form on a stored parcel for editing.
		return open(PacketCompile.class, new Intent(app, PacketCompile.class).putExtra("KEY_RSID", p.getRsId()));
	}

	private Packet stored(int company, String number, String note) {
		// store returns the new row id, which is read back as a Packet.
		return PacketHelper.getPacket(app, store(company, number, note));
	}

	/** Saves a new parcel of the carrier through the form, after set has filled its own fields. */
	private Packet saveNew(int company, Consumer<PacketCompile> set) throws InterruptedException {
		PacketCompile c = compile(company);
		// Fills the shared number and note first; set then fills the carrier's extra fields.
		fill(c, "X1", "x");
		set.accept(c);
		save(c);
		// The form returns the saved parcel's id as KEY_RSID in its result.
		return PacketHelper.getPacket(app, shadowOf(c).getResultIntent().getLongExtra("KEY_RSID", 0));
	}

	private static void fill(PacketCompile c, String number, String note) {
		((EditText) c.findViewById(R.id.id_compile_number)).setText(number);
		((EditText) c.findViewById(R.id.id_compile_note)).setText(note);
	}

	private static void save(PacketCompile c) throws InterruptedException {
		c.findViewById(R.id.id_button_compile_save).performClick();
		// Saving finishes the screen only after background work, hence the wait.
		waitFor(c::isFinishing);
	}

	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Runs the work the dialog button posted before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private String limitMessage() {
		// The limit toast names the free licence and the count 3; three stored parcels reach the
		// limit, and two do not.
		return MessageFormat.format(app.getString(R.string.message_packetlimit),
				app.getString(R.string.message_about_license_free), "3");
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void addParcelFromTheList() throws Exception {
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		// On a first start the add action asks first, and its positive button leads to the region
		// list.
		add(list);
		press(DialogInterface.BUTTON_POSITIVE);
		IntentForResult toRegion = next(list);
		RegionList region = open(RegionList.class, toRegion);
		tap((ListView) region.findViewById(R.id.id_region_list), R.id.name, "Germany");
		// Choosing a region returns to the list, and the next add then goes straight to the
		// carrier list.
		back(region, list, toRegion);

		add(list);
		IntentForResult toCompanies = next(list);
		CompanyList companies = open(CompanyList.class, toCompanies);
		// The carrier list of the chosen region holds 12 entries once loaded.
		companies(companies, 12);
		MenuBuilder bar = new MenuBuilder(companies); // the action bar's search field
		companies.onCreateOptionsMenu(bar);
		((SearchView) bar.getItem(0).getActionView()).setQuery("up", false);
		// The search text keeps only the carriers whose label matches it.
		assertArrayEquals(new String[] { "UPS" }, companies(companies, 1));
		tap((ListView) companies.findViewById(R.id.id_company_list), R.id.company_item_name, "UPS");
		IntentForResult toCompile = next(companies);
		PacketCompile compile = open(PacketCompile.class, toCompile);
		fill(compile, UPS_NO, "Shoes");
		((CheckBox) compile.findViewById(R.id.id_compile_loadevent)).setChecked(true);
		save(compile);
		// Results travel back in the reverse order of the screens: from the form to the carrier
		// list, then from the carrier list to the parcel list.
		back(compile, companies, toCompile);
		back(companies, list, toCompanies);

		// PacketList.packets is a static array refilled in the background, so the wait covers both
		// the new row and its update.
		waitFor(() -> PacketList.packets.length == 1 && PacketList.packets[0].getStatus() == 201);
		ListView packets = (ListView) list.findViewById(R.id.id_list);
		shadowOf(packets).populateItems();
		View r = packets.getChildAt(0);
		assertEquals("UPS", text(r.findViewById(R.id.packet_item_companyname)));
		// The row's carrier strip takes the carrier's own colour.
		assertEquals(Color.rgb(0x34, 0x09, 0x09),
				((ColorDrawable) r.findViewById(R.id.packet_item_company).getBackground()).getColor());
		assertEquals(R.drawable.status_1, shadowOf(((ImageView) r.findViewById(R.id.packet_item_statusicon))
				.getDrawable()).getCreatedFromResId());
		assertEquals("Departed from facility (Cologne, DE)",
				text(r.findViewById(R.id.packet_item_status)));
		assertEquals(MessageFormat.format(app.getString(R.string.message_packet_update_minuteago), "1"),
				text(r.findViewById(R.id.packet_item_updatestatus)));
		assertEquals("1", text(r.findViewById(R.id.packet_item_days)));
		// the load-events box asked for the history
		assertEquals(3, PacketHelper.getPacket(app, PacketList.packets[0].getRsId()).getEventList().size());
	}

	@Test
	public void formChecksEmptyNumberLimitAndLeaving() throws Exception {
		PacketCompile compile = compile(Company.UPS);
		// Saving an empty form shows an alert and leaves the form open.
		compile.findViewById(R.id.id_button_compile_save).performClick();
		assertEquals(app.getString(R.string.message_packetcompile_plzfillallfields), latestMessage());
		assertFalse(compile.isFinishing());
		fill(compile, UPS_NO, "");
		// With a number typed, cancelling asks whether to save instead of closing.
		compile.findViewById(R.id.id_button_compile_cancel).performClick();
		assertEquals(app.getString(R.string.message_packetcompile_askquitandsave), latestMessage());
		assertFalse(compile.isFinishing());

		// Not a first start, so add skips the question dialog and checks the limit at once.
		ConfigHelper.setFirstTime(app, false);
		for (int i = 0; i < 3; i++)
			stored(Company.UPS, "n" + i, "n" + i);
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		add(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(limitMessage(), ShadowToast.getTextOfLatestToast());
		// At the limit nothing is started.
		assertNull(shadowOf(list).getNextStartedActivityForResult());
	}

	@Test
	public void regionAndMyCarriers() throws Exception {
		// AREA_ID Area.MARS opens the carrier list in that area; with no parcels saved, it shows
		// the empty view and its summary.
		CompanyList none = open(CompanyList.class, new Intent(app, CompanyList.class).putExtra("AREA_ID", Area.MARS));
		View empty = none.findViewById(R.id.id_company_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.preferences_general_mars_summary), text(empty));
		PacketCompile dhl = compile(Company.DHL_Germany);
		fill(dhl, "00340434161094042557", "Books");
		// After one parcel is saved with this carrier, the same area lists exactly that carrier
		// below.
		save(dhl);

		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		ListFragment menu = (ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// Position 1 of the side menu opens the region list in mode 58.
		menu.getListView().performItemClick(null, 1, 1);
		IntentForResult toRegion = next(list);
		assertEquals(58, toRegion.intent.getIntExtra("KEY_REGIONLIST_MODE", 0));
		RegionList region = open(RegionList.class, toRegion);
		tap((ListView) region.findViewById(R.id.id_region_list), R.id.name, app.getString(R.string.label_mars));
		back(region, list, toRegion);
		// Only the in-memory copy is changed, and the next line checks that the stored config kept
		// MARS.
		Config.getInstance().setPreferArea(Area.GLOBAL);
		assertEquals(Area.MARS, ConfigHelper.getConfig(app).getPreferArea());

		add(list);
		IntentForResult toCompanies = next(list);
		// The add action passes the stored area to the carrier list.
		assertEquals(Area.MARS, toCompanies.intent.getIntExtra("AREA_ID", 0));
		assertArrayEquals(new String[] { "DHL Germany" }, companies(open(CompanyList.class, toCompanies), 1));
	}

	@Test
	public void copyToAnotherCarrier() throws Exception {
		// A number in the form of USPS_NO is stored under another carrier, to be copied.
		stored(Company.DHL_Germany, USPS_NO, "Letter");
		ConfigHelper.setFirstTime(app, false);
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		ListView packets = (ListView) list.findViewById(R.id.id_list);
		shadowOf(packets).populateItems();
		packets.getChildAt(0).performLongClick();
		// Item 1 of the long-click menu opens the edit form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult toEdit = next(list);
		PacketCompile edit = open(PacketCompile.class, toEdit);

		// Menu item 57 of the edit form starts the region list in mode 59.
		edit.onOptionsItemSelected(new ActionMenuItem(edit, 0, 57, 0, 0, null));
		IntentForResult toRegion = next(edit);
		assertEquals(59, toRegion.intent.getIntExtra("KEY_REGIONLIST_MODE", 0));
		RegionList region = open(RegionList.class, toRegion);
		tap((ListView) region.findViewById(R.id.id_region_list), R.id.name, "United States");
		// In this mode a region tap opens the carrier list directly.
		IntentForResult toCompanies = next(region);
		CompanyList companies = open(CompanyList.class, toCompanies);
		waitFor(() -> ((ListView) companies.findViewById(R.id.id_company_list)).getCount() > 0);
		tap((ListView) companies.findViewById(R.id.id_company_list), R.id.company_item_name, "USPS");
		IntentForResult toCopy = next(companies);
		PacketCompile copy = open(PacketCompile.class, toCopy);
		// The copy form comes filled with the original number and note.
		assertEquals(USPS_NO, text(copy.findViewById(R.id.id_compile_number)));
		assertEquals("Letter", text(copy.findViewById(R.id.id_compile_note)));
		save(copy);
		// Four results are handed back innermost first, ending at the list.
		back(copy, companies, toCopy);
		back(companies, region, toCompanies);
		back(region, edit, toRegion);
		back(edit, list, toEdit);

		waitFor(() -> PacketList.packets.length == 2);
		// The copied parcel is read from the database until its status turns 200.
		waitFor(() -> PacketHelper.getPacket(app, PacketList.packets[1].getRsId()).getStatus() == 200);
		Packet copied = PacketHelper.getPacket(app, PacketList.packets[1].getRsId());
		assertEquals(Company.USPS, copied.getCompany());
		assertEquals("Shipping label created", copied.getLastStatus());
	}

	@Test
	public void scannerDownloadOffersTheVendorLink() {
		PacketCompile compile = compile(Company.UPS);
		// With checkActivities on, starting an intent that no installed activity handles throws,
		// so the scan button finds no scanner and asks to install one.
		shadowOf(app).checkActivities(true);
		compile.findViewById(R.id.id_compile_btn_barcodescan).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// Turned off so the download link's view intent is recorded instead of refused.
		shadowOf(app).checkActivities(false);
		// Item 1 of the download choices is the vendor link checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent view = shadowOf(compile).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(app.getString(R.string.sys_downloadlink_zxing_dallafen)), view.getData());
	}

	@Test
	public void extraFieldsAreSavedAndRestored() throws Exception {
		Packet radio = saveNew(Company.UPS, c -> ((RadioButton) c.findViewById(R.id.id_compile_radiop0_ele1)).setChecked(true));
		// The selected radio's index is stored as the single param.
		assertArrayEquals(new String[] { "1" }, radio.getParams());
		PacketCompile e = edit(radio);
		assertTrue(((RadioButton) e.findViewById(R.id.id_compile_radiop0_ele1)).isChecked());
		// With that radio selected, the number field shows the reference hint.
		assertEquals(app.getString(R.string.hint_compile_number_ref),
				((EditText) e.findViewById(R.id.id_compile_number)).getHint().toString());

		Packet spinner = saveNew(Company.DHL_SWISS, c -> ((Spinner) c.findViewById(R.id.id_compile_spinnerp0)).setSelection(2));
		// The spinner position is stored as text and restores the same selection.
		assertArrayEquals(new String[] { "2" }, spinner.getParams());
		assertEquals(2, ((Spinner) edit(spinner).findViewById(R.id.id_compile_spinnerp0)).getSelectedItemPosition());

		PacketCompile blank = compile(Company.CQHY); // its text field is required
		fill(blank, " X1 ", "");
		// The required field is empty, so saving stops with the alert.
		blank.findViewById(R.id.id_button_compile_save).performClick();
		assertEquals(app.getString(R.string.message_packetcompile_plzfillallfields), latestMessage());
		assertEquals("X1", text(blank.findViewById(R.id.id_compile_note))); // a blank note takes the number
		Packet txt = saveNew(Company.CQHY, c -> ((EditText) c.findViewById(R.id.id_compile_txtp0)).setText(" A12 "));
		// Surrounding spaces are trimmed before the value is stored.
		assertArrayEquals(new String[] { "A12" }, txt.getParams());
		assertEquals("A12", text(edit(txt).findViewById(R.id.id_compile_txtp0)));

		Packet date = saveNew(Company.DeutschePost, c -> {
			c.findViewById(R.id.id_compile_datep0_picker).performClick();
			((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 4, 7);
			press(DialogInterface.BUTTON_POSITIVE);
		});
		// The picker month is zero-based, so the stored param is day, month + 1 and year as
		// ddMMyyyy, and the picker restores the three values unchanged.
		assertArrayEquals(new String[] { "07052024" }, date.getParams());
		edit(date).findViewById(R.id.id_compile_datep0).performClick();
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		assertArrayEquals(new int[] { 2024, 4, 7 }, new int[] { picker.getYear(), picker.getMonth(), picker.getDayOfMonth() });

		Packet box = saveNew(Company.EMSChina, c -> ((CheckBox) c.findViewById(R.id.id_compile_checkp0)).setChecked(true));
		// A checked box is stored as "1".
		assertArrayEquals(new String[] { "1" }, box.getParams());
		assertTrue(((CheckBox) edit(box).findViewById(R.id.id_compile_checkp0)).isChecked());
	}

	@Test
	public void leavingTheForm() throws Exception {
		PacketCompile unchanged = compile(Company.UPS);
		unchanged.findViewById(R.id.id_button_compile_cancel).performClick();
		// An untouched form closes without asking.
		assertTrue(unchanged.isFinishing());

		PacketCompile discard = compile(Company.UPS);
		fill(discard, UPS_NO, "");
		// Back is consumed while unsaved input exists, so a question opens instead of the form
		// closing.
		assertTrue(discard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(discard.isFinishing());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(discard.isFinishing());
		// Negative discards the input, so nothing is stored.
		assertEquals(0, PacketHelper.getPacketsCount(app));

		PacketCompile keep = compile(Company.UPS);
		fill(keep, UPS_NO, "Shoes");
		keep.findViewById(R.id.id_button_compile_cancel).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(keep::isFinishing);
		// Positive saves and returns RESULT_OK with the new parcel's id.
		assertEquals(Activity.RESULT_OK, shadowOf(keep).getResultCode());
		Packet saved = PacketHelper.getPacket(app, shadowOf(keep).getResultIntent().getLongExtra("KEY_RSID", 0));
		assertEquals("Shoes", saved.getNote());

		// in edit mode only a change to the loaded values asks
		PacketCompile same = edit(saved);
		same.findViewById(R.id.id_button_compile_cancel).performClick();
		assertTrue(same.isFinishing());
		PacketCompile changed = edit(saved);
		((CheckBox) changed.findViewById(R.id.id_compile_loadevent)).toggle();
		// Toggling the load-events box counts as a change.
		changed.findViewById(R.id.id_button_compile_cancel).performClick();
		assertFalse(changed.isFinishing());
		assertEquals(app.getString(R.string.message_packetcompile_askquitandsave), latestMessage());
	}

	@Test
	public void limitCountsStoredParcelsForAddAndCopy() throws Exception {
		ConfigHelper.setFirstTime(app, false);
		stored(Company.UPS, "n0", "n0");
		Packet last = stored(Company.UPS, "n1", "n1");
		PacketList list = Robolectric.buildActivity(PacketList.class).setup().get();
		add(list);
		// Two stored parcels are below the limit, so add opens the carrier list.
		assertEquals(CompanyList.class.getName(), next(list).intent.getComponent().getClassName());

		// A third stored parcel reaches the limit, which copying checks too.
		stored(Company.UPS, "n2", "n2");
		PacketCompile edit = edit(last);
		edit.onOptionsItemSelected(new ActionMenuItem(edit, 0, 57, 0, 0, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(limitMessage(), ShadowToast.getTextOfLatestToast());
		assertNull(next(edit));
	}

	@Test
	public void companyIndexAndSearch() throws Exception {
		CompanyList c = open(CompanyList.class, new Intent(app, CompanyList.class).putExtra("AREA_ID", Area.GERMANY));
		companies(c, 12);
		SectionIndexer index = (SectionIndexer) ((ListView) c.findViewById(R.id.id_company_list)).getAdapter();
		// The indexer's sections, used to look up a letter's index.
		String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// U is at section index 21, and its first carrier is at position 11.
		assertEquals(11, index.getPositionForSection(sections.indexOf('U'))); // UPS
		assertEquals(9, index.getPositionForSection(sections.indexOf('J'))); // none: iloxx under I
		assertEquals(0, index.getPositionForSection(sections.indexOf('C'))); // none before: the top
		// the list is scrolled while the filter's result is on its way to the UI thread
		ListView l = (ListView) c.findViewById(R.id.id_company_list);
		c.onQueryTextChange("up");
		CountDownLatch filtered = new CountDownLatch(1);
		// Awaiting the latch returns once the filter has finished on that executor, so the scroll
		// lands before its result is published.
		AsyncTask.SERIAL_EXECUTOR.execute(filtered::countDown); // runs after the filter's work
		filtered.await();
		l.scrollListBy(l.getHeight());
		// The filter result still arrives intact after the scroll.
		assertArrayEquals(new String[] { "UPS" }, companies(c, 1));
		// pinyin is searched only in Chinese
		c.onQueryTextChange("dgyz");
		View empty = c.findViewById(R.id.id_company_empty);
		// Outside Chinese the pinyin initials match nothing, so the empty view shows.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "zh-rCN")
	public void chineseSearchMatchesPinyinAndInitials() throws Exception {
		CompanyList c = open(CompanyList.class, new Intent(app, CompanyList.class).putExtra("AREA_ID", Area.CHINA));
		ListView l = (ListView) c.findViewById(R.id.id_company_list);
		// Waits for the region's carriers to load before taking the full count.
		waitFor(() -> l.getCount() > 2);
		int all = l.getCount();
		// A run of pinyin initials matches one carrier.
		c.onQueryTextChange("sfkd");
		assertArrayEquals(new String[] { "SF Express" }, companies(c, 1));
		// A blank query restores the full list.
		c.onQueryTextChange(" ");
		companies(c, all);
		// Whole pinyin syllables match too, regardless of case.
		c.onQueryTextChange("ZhongTongSu");
		assertArrayEquals(new String[] { "ZTO Express" }, companies(c, 1));
	}
}
