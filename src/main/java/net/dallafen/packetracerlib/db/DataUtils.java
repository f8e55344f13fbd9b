/*
 * Escapes text for SQL string literals by doubling each single quote.
 */
package net.dallafen.packetracerlib.db;

public class DataUtils {
	 /**
     * format data for inserting
     */
	public static String formatDataForSQL(String da)
	{
		if (da.indexOf('\'')>=0)
			return da.replaceAll("\\'", "''");
		return da;
	}
}
