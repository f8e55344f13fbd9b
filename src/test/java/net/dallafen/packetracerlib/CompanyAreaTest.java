package net.dallafen.packetracerlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import net.dallafen.packetracerlib.data.Area;
import net.dallafen.packetracerlib.data.AreaObj;
import net.dallafen.packetracerlib.data.ComObj;
import net.dallafen.packetracerlib.data.Company;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.utils.ChineseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier and area catalogues that the company and region lists show. */
@RunWith(RobolectricTestRunner.class)
public class CompanyAreaTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Company.resetInstance();
		Area.resetInstance();
	}

	private static void assertSortedBy(ArrayList<ComObj> list, boolean pinyin) {
		for (int i = 1; i < list.size(); i++) {
			String a = pinyin ? ChineseHelper.GetPY(list.get(i - 1)) : list.get(i - 1).getLabel();
			String b = pinyin ? ChineseHelper.GetPY(list.get(i)) : list.get(i).getLabel();
			assertTrue(a + " before " + b, a.compareToIgnoreCase(b) <= 0);
		}
	}

	@Test
	public void companiesByIdAndByArea() {
		Company company = Company.getInstance(context);
		String[] names = context.getResources().getStringArray(R.array.company_names);
		assertEquals(407, company.count());
		for (int id = 0; id < company.count(); id++) {
			assertEquals(id, company.list().get(id).getValue());
			assertEquals(names[id], company.getCompanyName(id));
			assertEquals(6, company.getCompanyColor(id).length());
		}
		assertEquals("fdca00", company.getCompanyColor(Company.DHL_Germany));

		ArrayList<ComObj> germany = company.getCompanies(context, Area.GERMANY);
		assertEquals(12, germany.size());
		assertTrue(germany.contains(company.list().get(Company.DHL_Germany)));
		assertSortedBy(germany, false);
		assertEquals("Apple Store", company.getCompanies(context, Area.GLOBAL).get(0).getLabel());
		// Korea has no list of its own
		assertNull(company.getCompanies(context, Area.KOREA));

		CharSequence[] entries = company.getEntries();
		CharSequence[] values = company.getEntryValues();
		assertEquals(407, entries.length);
		for (int i = 0; i < entries.length; i++) {
			assertEquals(company.getCompanyName(Integer.parseInt(values[i].toString())), entries[i]);
		}
		assertSortedBy(company.getCompaniesSort(), false);

		ComObj first = company.getCompaniesSort(context).get(0);
		int v = Integer.parseInt(context.getResources().getStringArray(R.array.company_values_mars)[0]);
		assertEquals(v, first.getValue());
		assertEquals(names[v], first.getLabel());
	}

	@Test
	public void chineseLocaleSortsByPinyin() {
		RuntimeEnvironment.setQualifiers("zh-rCN");
		assertTrue(Area.isCn(context));
		assertEquals(3, Area.lan(context));
		ArrayList<ComObj> global = Company.getInstance(context).getCompanies(context, Area.GLOBAL);
		assertSortedBy(global, true);
		// Apple Store sorts by its pinyin "PingGuoShangDian", after DPD
		assertTrue(global.indexOf(Company.getInstance(context).list().get(Company.AppleStore))
				> global.indexOf(Company.getInstance(context).list().get(Company.DPD)));
	}

	@Test
	public void traditionalChineseRegionsKeepTheirQueryLanguage() {
		// setQualifiers sets the default Locale as well; it is put back afterwards
		Locale before = Locale.getDefault();
		try {
			RuntimeEnvironment.setQualifiers("zh-rTW");
			assertEquals(Area.TAIWAN, Area.lan(context));
			RuntimeEnvironment.setQualifiers("zh-rHK");
			assertEquals(Area.HONGKONG, Area.lan(context));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void ownListIsBuiltFromPreferences() {
		Company company = Company.getInstance(context);
		assertEquals(0, company.getCompanies(context, Area.MARS).size());

		company.appendMarsValue(context, 12);
		company.appendMarsValue(context, 1);
		company.appendMarsValue(context, 12);
		assertEquals("12<>1", PreferenceManager.getDefaultSharedPreferences(context).getString(Const.KEY_MARS, ""));
		ArrayList<ComObj> mars = company.getCompanies(context, Area.MARS);
		assertEquals(2, mars.size());
		assertSame(company.list().get(1), mars.get(0));
		assertSame(company.list().get(12), mars.get(1));

		assertArrayEquals(new int[] { 3, 12, 1 }, company.getMars("3<>12<>1"));
		assertArrayEquals(new int[] { 7 }, company.getMars("7"));
		assertArrayEquals(new int[0], company.getMars(""));
		assertArrayEquals(new int[0], company.getMars(null));
		assertArrayEquals(new String[] { "TNT", "UPS" }, company.getMarsNames(context, new int[] { 5, 6 }));
	}

	@Test
	public void areasSortedWithIdsAndNames() {
		Area area = Area.getInstance(context);
		String[] names = area.names(context);
		assertEquals(25, names.length);
		for (int i = 1; i < names.length; i++) {
			assertTrue(names[i - 1].compareToIgnoreCase(names[i]) <= 0);
		}
		for (AreaObj o : area.list()) {
			assertEquals(o.getValue(), area.areaId(area.index(o.getValue())));
		}
		assertEquals(context.getString(R.string.label_mars), names[area.index(Area.MARS)]);
		assertEquals("Germany", names[area.index(Area.GERMANY)]);
		// defined but not offered
		assertEquals(names.length, area.index(Area.Sweden));
		assertEquals("Sweden", area.areaName(context, Area.Sweden));
		assertEquals(context.getString(R.string.label_mars), area.areaName(context, Area.MARS));

		assertEquals(Area.USA, Area.lan(context)); // Robolectric's locale is en-rUS
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Const.KEY_QUERYLANGUAGE, "9").commit();
		assertEquals(9, Area.lan(context));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Const.KEY_QUERYLANGUAGE, "x").commit();
		assertEquals(Area.USA, Area.lan(context));
	}
}
