/*
 * Global switches that can be changed at runtime: the edition, starting at Const.EDITION_FREE, and
 * three flags that all start true.
 */
package net.dallafen.packetracerlib.data;

public class Custom {
	public static int EDITION = Const.EDITION_FREE;
	public static boolean USEAD = true;
	public static boolean ALLOWMARKETUPDATE = true;
	public static boolean USEGOOGLESERVICE = true;
}
