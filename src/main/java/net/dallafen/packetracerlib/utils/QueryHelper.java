package net.dallafen.packetracerlib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the queries sent to the tracking and backup services. A query is a form-encoded text
 * (name=value pairs joined by "&"); HttpTask and BackupMenu compress and wrap it before sending.
 */
public class QueryHelper {
	public static final String TAG = QueryHelper.class.getSimpleName();

	/**
	 * How the tracking service treats a carrier that asks for a captcha: Ignore answers status 298
	 * without asking, Check answers the captcha challenge, GetStatus sends the user's code (appended
	 * to the params) and gets the status, or 302 for a wrong code.
	 */
	public static final int Validation_Ignore = 0;
	public static final int Validation_Check = 1;
	public static final int Validation_GetStatus = 2;

	/**
	 * The arguments of HttpTask.execute: the query, the request flag, "1" for a batch query and the
	 * sync pointer that comes back in the DataSet.
	 */
	public static String[] getParams(int lan, int company, String number, String[] params, long rsid,
			boolean loadEvent, int flag, boolean batch, int synPointer, int validation) {
		return new String[] { getURL(lan, company, number, params, rsid, loadEvent, validation),
				String.valueOf(flag), batch ? "1" : "0", String.valueOf(synPointer) };
	}

	/**
	 * The status query: language, company, number, the carrier's extra params joined as
	 * PacketHelper.encodeData4Params does, the record id the reply echoes, the load-event flag and
	 * the validation mode.
	 */
	public static String getURL(int lan, int company, String number, String[] params, long rsid,
			boolean loadEvent, int validation) {
		return "l=" + lan + "&c=" + company + "&n=" + encode(number)
				+ "&p=" + encode(PacketHelper.encodeData4Params(params)) + "&r=" + rsid
				+ "&e=" + (loadEvent ? 1 : 0) + "&v=" + validation;
	}

	/** The elements of first followed by those of second. */
	public static String[] append(String[] first, String[] second) {
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/**
	 * The backup query. flag is Const.FLAG_BACKUP_UPLOAD, FLAG_BACKUP_RESTORE or FLAG_BACKUP_LOGIN;
	 * isuid means username holds the user's numeric id; backdata (the pks document) is sent only
	 * when there is one.
	 */
	public static String getParamsBackup(String username, String password, boolean isuid, String backdata, int flag) {
		return "f=" + flag + "&u=" + encode(username) + "&w=" + encode(password) + "&i=" + (isuid ? 1 : 0)
				+ (backdata == null ? "" : "&d=" + encode(backdata));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
