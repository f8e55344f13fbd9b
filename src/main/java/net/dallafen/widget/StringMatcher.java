package net.dallafen.widget;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Prefix matching for the index bar of IndexableListView. Letters compare ignoring case, and a
 * Chinese character also matches the first letter of its pinyin, so that a list sorted by pinyin
 * can be searched with the A to Z bar.
 */
public class StringMatcher {

	/**
	 * Whether value starts with keyword. Example: match("Dhl", "d") and match("顺丰", "s") are true,
	 * match("DHL", "E") is false. A null value or keyword never matches.
	 */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null || keyword.length() > value.length())
			return false;
		for (int i = 0; i < keyword.length(); i++) {
			if (!matchChar(value.charAt(i), keyword.charAt(i)))
				return false;
		}
		return true;
	}

	private static boolean matchChar(char value, char keyword) {
		if (Character.toLowerCase(value) == Character.toLowerCase(keyword))
			return true;
		// Not a Chinese character gives null. A character with several readings matches the
		// first letter of any of them.
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(value);
		if (pinyins != null) {
			for (String pinyin : pinyins) {
				if (pinyin.length() > 0
						&& Character.toLowerCase(pinyin.charAt(0)) == Character.toLowerCase(keyword))
					return true;
			}
		}
		return false;
	}
}
