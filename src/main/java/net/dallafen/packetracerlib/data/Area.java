/*
 * Maps numeric area ids to localized names and keeps one shared, sorted list of the areas offered
 * for selection. refresh rebuilds the static list from the area_names string array, indexed by the
 * id constants, plus a separately labelled Mars entry, then sorts it by the pinyin of each label.
 * getInstance creates the singleton and refreshes once, names refreshes on every call, and areaId
 * and index translate between list positions and ids, so they depend on the order from the most
 * recent refresh. lan picks a query-language code from a stored preference or, failing that, the
 * device locale.
 */
package net.dallafen.packetracerlib.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import net.dallafen.packetracerlib.R;
import net.dallafen.packetracerlib.utils.ChineseHelper;

public class Area {
	public static String TAG = Area.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance and by the static methods; list() hands out this
	 * same list object, and each refresh clears and refills it.
	 */
	private static ArrayList<AreaObj> regions = new ArrayList<AreaObj>();

	/**
	 * Key used for passing an area id in a Bundle, as the sliding menu does when opening the
	 * region list.
	 */
	public static final String AREA_ID = "AREA_ID";
	/**
	 * Apart from MARS, each id doubles as an index into R.array.area_names, so that array's order
	 * must match these numbers; areaName can resolve any of them, but refresh inserts only some.
	 */
	public static final int GLOBAL = 0;
	public static final int GERMANY = 1;
	public static final int USA = 2;
	public static final int CHINA = 3;
	public static final int TAIWAN = 4;
	public static final int HONGKONG = 5;
	public static final int GREATBRITAIN = 6;
	public static final int CANADA = 7;
	public static final int FRANCE = 8;
	public static final int ITALY = 9;
	public static final int NETHERLAND = 10;
	public static final int RUSSIA = 11;
	public static final int KOREA = 12;
	public static final int JAPAN = 13;
	public static final int SWISS = 14;
	public static final int Sweden = 15;
	public static final int Spain = 16;
	public static final int Portugal = 17;
	public static final int Denmark = 18;
	public static final int Norway = 19;
	public static final int Israel = 20;
	public static final int Arabic = 21;
	public static final int Greece = 22;
	public static final int Finland = 23;
	public static final int Poland = 24;
	public static final int NorthAmerica = 25;
	public static final int SouthAmerica = 26;
	public static final int Europe = 27;
	public static final int Asia = 28;
	public static final int Africa = 29;
	public static final int MiddleEast = 30;
	public static final int Oceania = 31;
	/**
	 * 60 is not an index into area_names; its label comes from R.string.label_mars, which is why
	 * refresh and areaName handle it separately.
	 */
	public static final int MARS = 60;
	private static Area instance = null;

	public static Area getInstance(Context context) {
		if (instance == null) {
			// The instance is stored before refresh runs; resetInstance drops only the singleton,
			// not the list, and the next getInstance refreshes again.
			instance = new Area();
			refresh(context);
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	public static void refresh(Context context) {
		String[] org = context.getResources().getStringArray(R.array.area_names);
		// Clearing first keeps repeated refreshes, such as every call to names(), from duplicating
		// entries.
		regions.clear();
		insert(context.getString(R.string.label_mars), MARS);

		insert(org[GLOBAL], GLOBAL);

		insert(org[Africa], Africa);
		insert(org[Asia], Asia);

		insert(org[CANADA], CANADA);
		insert(org[CHINA], CHINA);
		insert(org[Europe], Europe);
		insert(org[FRANCE], FRANCE);
		insert(org[GERMANY], GERMANY);
		insert(org[GREATBRITAIN], GREATBRITAIN);
		insert(org[HONGKONG], HONGKONG);
		insert(org[ITALY], ITALY);
		insert(org[JAPAN], JAPAN);
		insert(org[MiddleEast], MiddleEast);
		insert(org[NETHERLAND], NETHERLAND);
		insert(org[NorthAmerica], NorthAmerica);
		insert(org[Norway], Norway);
		insert(org[Oceania], Oceania);
		insert(org[Portugal], Portugal);
		insert(org[RUSSIA], RUSSIA);
		insert(org[SouthAmerica], SouthAmerica);
		insert(org[Spain], Spain);
		insert(org[SWISS], SWISS);
		insert(org[TAIWAN], TAIWAN);
		insert(org[USA], USA);

		// Labels are compared by their pinyin, ignoring case, so Chinese names interleave with
		// Latin ones by romanized spelling; MARS and GLOBAL are inserted first but end up wherever
		// their labels sort.
		Collections.sort(regions, new Comparator<AreaObj>() {
			@Override
			public int compare(AreaObj s1, AreaObj s2) {
				return ChineseHelper.GetPinyin(s1.getLabel()).compareToIgnoreCase(ChineseHelper.GetPinyin(s2.getLabel()));
			}
		});

	}

	private static void insert(String label, int value) {
		AreaObj obj = new AreaObj();
		obj.setLabel(label);
		obj.setValue(value);
		regions.add(obj);
	}

	public ArrayList<AreaObj> list() {
		return regions;
	}

	public String[] names(Context context) {
		// Refreshing here picks up a locale change, but it also re-sorts the shared list, so
		// positions obtained before this call may no longer match.
		refresh(context);
		String[] names = new String[regions.size()];
		int i = 0;
		for (AreaObj o : regions) {
			names[i++] = o.getLabel();
		}

		return names;
	}

	public int areaId(int index) {
		// index is a position in the sorted list, not an area id; a position outside the list
		// throws IndexOutOfBoundsException.
		return regions.get(index).getValue();
	}

	/**
	 * Linear search over the sorted list; an id that refresh did not insert is never matched, so
	 * the loop runs to the end and returns regions.size(), e.g. KOREA (12) gives 25 with the 25
	 * inserted entries, one past the last valid position.
	 */
	public int index(int region) {
		int index = 0;
		for (AreaObj o : regions) {
			if (region == o.getValue()) {
				break;
			}
			index++;
		}
		return index;
	}

	/***
	 * get area name.
	 * 
	 * @param area
	 *            area id
	 * @return
	 */
	public String areaName(Context context, int area) {
		// Unlike areaId, this indexes the raw string array by id, so it is unaffected by sorting
		// and works for ids not present in the list.
		if (area == MARS)
			return context.getString(R.string.label_mars);
		String[] names = context.getResources().getStringArray(R.array.area_names);
		return names[area];

	}

	/***
	 * Query Language code
	 * 
	 * @param context
	 * @return 代码 <br>
	 *         0： 英语 <br>
	 *         1： 德语 <br>
	 *         2： 英语美国 <br>
	 *         3： 简体中文 <br>
	 *         4： 繁体中文 <br>
	 *         5： 繁体中文 <br>
	 *         6： 英语 <br>
	 *         7： 英语加拿大 <br>
	 *         8： 法语 <br>
	 *         9 ：意大利语 <br>
	 *         10： 荷兰语 <br>
	 *         11：俄语 <br>
	 *         12： 韩语 <br>
	 *         13 日语 <br>
	 *         14： 法语瑞士 <br>
	 *         15： 瑞典语 <br>
	 *         16： 西班牙 <br>
	 *         17 葡萄牙语 <br>
	 *         18 丹麦语 <br>
	 *         19： 挪威语 <br>
	 *         21 阿拉伯
	 */
	public static int lan(Context context) {
		int i = 0;
		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// "999" serves as the marker for "no user choice", which sends the method to locale
		// detection.
		String defaultlan = mSharedPrefs.getString(Const.KEY_QUERYLANGUAGE, "999");

		if (!defaultlan.equals("999")) {// user defined
			try {
				// A stored value that is not numeric throws; the exception is logged and the
				// locale below decides instead.
				return Integer.parseInt(defaultlan);
			} catch (Exception e) {
				Log.e(TAG, "lan: " + e.toString());
			}
		}
		// Language and region, e.g. "en_US" or "zh_TW", as the branches below name them.
		Locale locale = context.getResources().getConfiguration().locale;
		// With no country set, only the language is used, e.g. a plain German locale gives "de",
		// which the German branch accepts.
		String lan = locale.getCountry().length() == 0 ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
		// Locale.ENGLISH.getLanguage() is "en", so this branch catches only a bare "en"; regional
		// English variants reach their own branches or the final default of 0.
		if (lan.equalsIgnoreCase(Locale.ENGLISH.getLanguage()))
			i = 0;
		else if (lan.equalsIgnoreCase("de") || lan.equalsIgnoreCase("de_at") || lan.equalsIgnoreCase("de_ch") || lan.equalsIgnoreCase("de_de") || lan.equalsIgnoreCase("de_li"))
			i = 1;
		else if (lan.equalsIgnoreCase("en_us"))
			i = 2;
		else if (lan.equalsIgnoreCase("en_gb"))
			i = 6;
		else if (lan.equalsIgnoreCase("en_ca"))
			i = 7;
		else if (lan.equalsIgnoreCase("fr") || lan.equalsIgnoreCase("fr_fr") || lan.equalsIgnoreCase("fr_be") || lan.equalsIgnoreCase("fr_ca") || lan.equalsIgnoreCase("fr_ch"))
			i = 8;
		else if (lan.equalsIgnoreCase("it") || lan.equalsIgnoreCase("it_it") || lan.equalsIgnoreCase("it_ch"))
			i = 9;
		else if (lan.equalsIgnoreCase("zh_cn") || lan.equalsIgnoreCase("zh"))
			i = 3;
		else if (lan.equalsIgnoreCase("zh_tw") || lan.equalsIgnoreCase("tw"))
			i = 4;
		else if (lan.equalsIgnoreCase("zh_hk") || lan.equalsIgnoreCase("hk"))
			i = 5;
		else if (lan.equalsIgnoreCase("nl") || lan.equalsIgnoreCase("nl_nl") || lan.equalsIgnoreCase("nl_be"))
			i = 10;
		else if (lan.equalsIgnoreCase("ru") || lan.equalsIgnoreCase("ru_ru"))
			i = 11;
		else if (lan.equalsIgnoreCase("ja") || lan.equalsIgnoreCase("ja_jp"))
			i = 13;
		else if (lan.equalsIgnoreCase("kr") || lan.equalsIgnoreCase("kr_kr") || lan.equalsIgnoreCase("ko_kr") || lan.equalsIgnoreCase("ko"))
			i = 12;
		else if (lan.equalsIgnoreCase("sv_se") || lan.equalsIgnoreCase("sv"))
			i = 15;
		else if (lan.equalsIgnoreCase("es_es") || lan.equalsIgnoreCase("es"))
			i = 16;
		else if (lan.equalsIgnoreCase("pt_pt") || lan.equalsIgnoreCase("pt"))
			i = 17;
		else if (lan.equalsIgnoreCase("da_dk") || lan.equalsIgnoreCase("da"))
			i = 18;
		else if (lan.equalsIgnoreCase("no_no") || lan.equalsIgnoreCase("no"))
			i = 19;
		// A language and region with no branch above (e.g. pt_BR) falls back to 0, the same as English.
		return i;
	}

	/**
	 * Only the language part is compared, which carries no region suffix, so every Chinese locale,
	 * whatever its region, matches through "zh".
	 */
	public static boolean isCn(Context context) {
		String lan = context.getResources().getConfiguration().locale.getLanguage();
		return lan.equalsIgnoreCase("zh_cn") || lan.equalsIgnoreCase("zh") || lan.equalsIgnoreCase("zh_tw") || lan.equalsIgnoreCase("tw") || lan.equalsIgnoreCase("zh_hk")
				|| lan.equalsIgnoreCase("hk");
	}
}
