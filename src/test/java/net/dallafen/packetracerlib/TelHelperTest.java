/*
 * Checks the carrier phone book end to end against the app's database under Robolectric. Entries
 * added through TelHelper come back from getTelList in an order chosen by its second argument. An
 * update rewrites a row in place by its id, and update and delete return false for rows that are
 * not there. A second test reads a missing row straight through TelDbAdapter.
 */
package net.dallafen.packetracerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Tel;
import net.dallafen.packetracerlib.db.TelDbAdapter;
import net.dallafen.packetracerlib.utils.TelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier phone book as TelList and TelEdit use it. */
@RunWith(RobolectricTestRunner.class)
public class TelHelperTest {

	/**
	 * Builds an entry with no id set, ready for addTel.
	 */
	private static Tel tel(int company, String label, String number) {
		Tel t = new Tel();
		t.setCompany(company);
		t.setLabel(label);
		t.setTelNumber(number);
		return t;
	}

	/**
	 * Joins the labels in list order, so one string such as "ba" checks the whole order at once.
	 */
	private static String labels(Tel[] tels) {
		StringBuilder sb = new StringBuilder();
		for (Tel t : tels) {
			sb.append(t.getLabel());
		}
		return sb.toString();
	}

	@Test
	public void addListUpdateAndDelete() {
		Context context = RuntimeEnvironment.getApplication();
		// The book starts empty in this test's application, so the ids and orders below come only
		// from this test.
		assertEquals(0, TelHelper.getTelList(context, 0).length);
		long ups = TelHelper.addTel(tel(Company.UPS, "b", "+49 69 6605 3070"), context);
		long dhl = TelHelper.addTel(tel(Company.DHL_Germany, "a", "0228 4333112"), context);
		// addTel returns the new row id; the ids are positive and grow in insertion order.
		assertTrue(ups > 0 && dhl > ups);

		Tel[] tels = TelHelper.getTelList(context, 0);
		assertEquals("ba", labels(tels));
		assertEquals(ups, tels[0].getId());
		assertEquals(Company.UPS, tels[0].getCompany());
		assertEquals("+49 69 6605 3070", tels[0].getTelNumber());
		assertEquals("ab", labels(TelHelper.getTelList(context, 1)));
		assertEquals("ab", labels(TelHelper.getTelList(context, 2)));
		// Orders 1 and 2 put label "a" first, while orders 0 and 3 put the first-added "b" first;
		// the test fixes only these outcomes, not what each order sorts by.
		assertEquals("ba", labels(TelHelper.getTelList(context, 3)));

		// TelEdit saves an edit under the row id it was opened with
		Tel edit = tel(Company.GLS, "c", "06677 646907");
		// The cast narrows the long row id to the int that setId takes.
		edit.setId((int) ups);
		assertTrue(TelHelper.updateTel(edit, context));
		tels = TelHelper.getTelList(context, 0);
		// Order 0 still lists the edited row first, now labelled "c", so the update kept the row
		// in place and added none.
		assertEquals("ca", labels(tels));
		assertEquals(Company.GLS, tels[0].getCompany());
		assertEquals("06677 646907", tels[0].getTelNumber());
		Tel missing = tel(Company.GLS, "d", "1");
		missing.setId(999);
		// Id 999 matches no row, so updateTel returns false and inserts nothing.
		assertFalse(TelHelper.updateTel(missing, context));

		assertTrue(TelHelper.deleteTel(tels[0], context));
		// The entry is already gone, so a second delete returns false.
		assertFalse(TelHelper.deleteTel(tels[0], context));
		assertEquals("a", labels(TelHelper.getTelList(context, 0)));
	}

	@Test
	public void fetchOfAMissingRowGivesAnEmptyTel() {
		TelDbAdapter adapter = new TelDbAdapter(RuntimeEnvironment.getApplication());
		try {
			// fetchPacket on an id with no row returns a Tel whose id is 0 rather than null.
			assertEquals(0, adapter.fetchPacket(999).getId());
		} finally {
			adapter.close();
		}
	}
}
