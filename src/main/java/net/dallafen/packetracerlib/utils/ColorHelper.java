package net.dallafen.packetracerlib.utils;

import android.graphics.Color;

/**
 * Colours of the lists: carrier colours given as six hex digits, and the background of the
 * days-since-creation badge.
 */
public class ColorHelper {

	/**
	 * "fdca00" gives {253, 202, 0}. A leading '#' is not accepted.
	 */
	public static int[] getRGBIntFromHex(String hex) {
		int rgb = Integer.parseInt(hex, 16);
		return new int[] { (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF };
	}

	/**
	 * The opaque colour of {r, g, b}.
	 */
	public static int getColorFromRGB(int[] rgb) {
		return Color.rgb(rgb[0], rgb[1], rgb[2]);
	}

	/**
	 * Pixels for a bitmap of width x height in the opaque colour r, g, b, with rows stride
	 * pixels apart; the pixels past width in each row stay transparent.
	 */
	public static int[] createColors(int stride, int height, int width, int r, int g, int b) {
		int[] colors = new int[stride * height];
		int color = Color.rgb(r, g, b);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				colors[y * stride + x] = color;
			}
		}
		return colors;
	}

	/**
	 * Background for the text of PacketHelper.getCreatedDays: green up to 3 days, blue up to 7,
	 * orange up to 30, red beyond and for "N" (more than 99 days). All are dark enough for white
	 * text.
	 */
	public static int getDaysBGColor(String days) {
		int d;
		try {
			d = Integer.parseInt(days);
		} catch (NumberFormatException e) {
			d = Integer.MAX_VALUE;
		}
		if (d <= 3) {
			return 0xFF2E7D32;
		} else if (d <= 7) {
			return 0xFF1565C0;
		} else if (d <= 30) {
			return 0xFFE65100;
		}
		return 0xFFB71C1C;
	}
}
