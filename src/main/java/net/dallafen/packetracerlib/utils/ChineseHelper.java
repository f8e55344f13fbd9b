package net.dallafen.packetracerlib.utils;

import net.dallafen.packetracerlib.data.ComObj;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin for sorting and searching Chinese labels. Syllables are written without tones and
 * with a capital first letter, as in the pinyin that Company stores ("ShunFengKuaiDi").
 */
public class ChineseHelper {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Each Chinese character becomes the first reading of its pinyin; every other character is
	 * kept as it is. "中国 Post" gives "ZhongGuo Post".
	 */
	public static String GetPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (py != null && py.length > 0 && py[0].length() > 0) {
				sb.append(Character.toUpperCase(py[0].charAt(0))).append(py[0].substring(1));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The stored pinyin of the carrier, or its label when none is stored.
	 */
	public static String GetPY(ComObj obj) {
		String py = obj.getPinyin();
		if (py == null || py.length() == 0) {
			return obj.getLabel();
		}
		return py;
	}

	/**
	 * The initials of GetPY: its capital letters and digits, so "ShunFengKuaiDi" gives "SFKD".
	 */
	public static String GetPYFirst(ComObj obj) {
		StringBuilder sb = new StringBuilder();
		for (char c : GetPY(obj).toCharArray()) {
			if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
