package net.dallafen.packetracerlib.utils;

import android.content.Context;
import android.util.Log;

import net.dallafen.packetracerlib.data.Tel;
import net.dallafen.packetracerlib.db.TelDbAdapter;

/**
 * Tel Helper Class. Like PacketHelper, each call opens its own TelDbAdapter and closes it in
 * finally; errors are logged, shown as a long toast and turned into an empty array, 0 or false.
 */
public class TelHelper {
	public static final String TAG = TelHelper.class.getSimpleName();

	/**
	 * getTelList
	 * @param context
	 * @param sort 0 and 1 by row id ascending and descending, 2 and 3 by company
	 * @return
	 */
	public static Tel[] getTelList(Context context, int sort) {
		Tel[] tels;
		TelDbAdapter telDbAdapter = null;
		try {
			telDbAdapter = new TelDbAdapter(context);
			tels = telDbAdapter.fetchAll(sort);
		} catch (Exception error) {
			tels = new Tel[0];
			Log.e(TAG, "getTelList: " + error.toString());
			AlertFactory.ToastLong(context, "getTelList: " + error.toString());
		} finally {
			try {
				if (telDbAdapter != null) {
					telDbAdapter.close();
				}
			} catch (Exception error) {
			}
		}
		return tels;
	}

	/**
	 * addTel
	 * @param tel
	 * @param context
	 * @return the new row id, or 0 (or -1 from the insert) on failure
	 */
	public static long addTel(Tel tel, Context context) {
		long id;
		TelDbAdapter telDbAdapter = null;
		try {
			telDbAdapter = new TelDbAdapter(context);
			id = telDbAdapter.insertData(tel);
		} catch (Exception error) {
			id = 0;
			Log.e(TAG, "addTel: " + error.toString());
			AlertFactory.ToastLong(context, "addTel: " + error.toString());
		} finally {
			try {
				if (telDbAdapter != null) {
					telDbAdapter.close();
				}
			} catch (Exception error) {
			}
		}
		return id;
	}

	/**
	 * updateTel, by the row id of tel
	 * @param tel
	 * @param context
	 * @return
	 */
	public static boolean updateTel(Tel tel, Context context) {
		boolean suc;
		TelDbAdapter telDbAdapter = null;
		try {
			telDbAdapter = new TelDbAdapter(context);
			suc = telDbAdapter.updateData(tel);
		} catch (Exception error) {
			suc = false;
			Log.e(TAG, "updateTel: " + error.toString());
			AlertFactory.ToastLong(context, "updateTel: " + error.toString());
		} finally {
			try {
				if (telDbAdapter != null) {
					telDbAdapter.close();
				}
			} catch (Exception error) {
			}
		}
		return suc;
	}

	/**
	 * deleteTel, by the row id of tel
	 * @param tel
	 * @param context
	 * @return
	 */
	public static boolean deleteTel(Tel tel, Context context) {
		boolean suc;
		TelDbAdapter telDbAdapter = null;
		try {
			telDbAdapter = new TelDbAdapter(context);
			suc = telDbAdapter.deleteData(tel.getId());
		} catch (Exception error) {
			suc = false;
			Log.e(TAG, "deleteTel: " + error.toString());
			AlertFactory.ToastLong(context, "deleteTel: " + error.toString());
		} finally {
			try {
				if (telDbAdapter != null) {
					telDbAdapter.close();
				}
			} catch (Exception error) {
			}
		}
		return suc;
	}
}
