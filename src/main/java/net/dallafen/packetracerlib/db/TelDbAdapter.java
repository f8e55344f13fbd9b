/*
 * Stores phone entries (an integer company, a number and a label) in one SQLite table keyed by an
 * autoincrement _id, and converts rows to and from Tel objects. The constructor opens a writable
 * database through DatabaseHelper, and every instance method runs on that one handle. Read methods
 * close their cursors through closeCursor before returning, except fetchAllData, whose open cursor
 * belongs to the caller; fetchAll builds on it and closes it itself. The static exeSql runs a
 * statement on a handle passed in rather than on this instance's.
 */
package net.dallafen.packetracerlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.dallafen.packetracerlib.data.Tel;

public class TelDbAdapter {

	public static final String KEY_COMPANY = "company";
	public static final String KEY_TEL = "tel";
	public static final String KEY_LABEL = "label";

	public static final String KEY_ROWID = "_id";

	// logcat的标签
	private static final String TAG = TelDbAdapter.class.getSimpleName();

	/**
	 * Both fields are set by open(); the helper is kept so close() can release the database it
	 * opened.
	 */
	private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase db = null;

	public static final String DATABASE_TABLE = "telmanager";
	private final Context mCtx;

	/**
	 * Opens at construction, so a new adapter is ready for queries without a separate open() call.
	 */
	public TelDbAdapter(Context ctx) {
		mCtx = ctx;
		open();

	}

	/**
	 * Makes a fresh helper on each call and replaces both fields; throws SQLException when the
	 * database cannot be opened for writing.
	 */
	public TelDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		db = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Failures are logged and swallowed, so the caller gets no signal that the statement did not
	 * run.
	 */
	public static void exeSql(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e(TAG, "exeSql: " + e.toString());
		}
	}

	/**
	 * Any exception from closing is ignored.
	 */
	public void close() {
		try {
			mDbHelper.close();
		} catch (Exception e) {

		}
	}

	/**
	 * insert into database
	 * 
	 * @param tel
	 * @return rowid
	 */
	public long insertData(Tel tel) throws SQLException {
		// _id is left out so SQLite assigns the next id; insert returns that id, or -1 when the
		// row could not be written.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COMPANY, tel.getCompany());
		initialValues.put(KEY_TEL, tel.getTelNumber());
		initialValues.put(KEY_LABEL, tel.getLabel());
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * delete in database
	 * 
	 * @param rowId
	 * @return if delete is success,return true
	 */
	public boolean deleteData(long rowId) throws SQLException {
		// True only if a row was removed; an id with no row gives false.
		return db.delete(DATABASE_TABLE, KEY_ROWID + " = " + rowId, null) > 0;
	}

	/**
	 * fetch all data
	 * 
	 * @return cursor over all rows in the requested order
	 */
	public Cursor fetchAllData(int sort) throws SQLException {
		// Sort codes: 0 id ascending, 1 id descending, 2 company ascending, 3 company descending;
		// any other value keeps the id-ascending default.
		String sortby = KEY_ROWID + " ASC";

		if (sort == 0) {
			sortby = KEY_ROWID + " ASC";
		} else if (sort == 1) {
			sortby = KEY_ROWID + " DESC";
		} else if (sort == 2) {
			sortby = KEY_COMPANY + " ASC";
		} else if (sort == 3) {
			sortby = KEY_COMPANY + " DESC";
		}

		// The cursor is returned open and unread; the caller must close it, as fetchAll does.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_COMPANY,
				KEY_TEL, KEY_LABEL }, null, null, null, null, sortby, null);
	}

	public int getDataCount() throws SQLException {

		Cursor cursor = null;
		try {

			// Counts rows by fetching every id; any exception yields 0, and finally closes the
			// cursor on both paths, after the count is taken.
			cursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID }, null,
					null, null, null, null);

			return cursor.getCount();

		} catch (Exception e) {
		} finally {

			closeCursor(cursor);

		}
		return 0;
	}

	/**
	 * fetch all data in the cursor
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Tel[] fetchAll(int sort) throws SQLException {
		// Stays empty when no cursor comes back.
		Tel[] tels = new Tel[0];
		Cursor cursor = fetchAllData(sort);
		if (cursor != null) {

			int count = cursor.getCount();

			tels = new Tel[count];

			for (int i = 0; i < count; i++) {
				// A fresh cursor sits before its first row, so it is advanced before each read,
				// including the first.
				cursor.moveToNext();
				tels[i] = new Tel();
				tels[i].setId(cursor.getInt(cursor.getColumnIndex(KEY_ROWID)));
				tels[i].setCompany(cursor.getInt(cursor
						.getColumnIndex(KEY_COMPANY)));
				tels[i].setTelNumber(cursor.getString(cursor
						.getColumnIndex(KEY_TEL)));
				tels[i].setLabel(cursor.getString(cursor
						.getColumnIndex(KEY_LABEL)));
			}
		}
		// fetchAllData handed over the cursor, so it is closed here.
		closeCursor(cursor);
		return tels;
	}

	/**
	 * fetch one data
	 * 
	 * @param rowId
	 * @return
	 * @throws SQLException
	 */
	public Tel fetchPacket(long rowId) throws SQLException {
		// Returned unfilled when the id matches no row.
		Tel tel = new Tel();
		Cursor cursor = db
				.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
						KEY_COMPANY, KEY_TEL, KEY_LABEL }, KEY_ROWID + "="
						+ rowId, null, null, null, null, null);

		if (cursor != null) {

			if (!cursor.isFirst() || cursor.getCount() == 0) {
				Log.v(TAG, "result: " + cursor.getCount());
			}

			// With no such row the fresh Tel is returned as it is.
			if (cursor.moveToFirst()) {
				tel.setId(cursor.getInt(cursor.getColumnIndex(KEY_ROWID)));
				tel.setCompany(cursor.getInt(cursor.getColumnIndex(KEY_COMPANY)));
				tel.setTelNumber(cursor.getString(cursor.getColumnIndex(KEY_TEL)));
				tel.setLabel(cursor.getString(cursor.getColumnIndex(KEY_LABEL)));
			}
		}
		closeCursor(cursor);
		return tel;
	}

	public boolean hasSameData(Tel tel) throws SQLException {
		// Starts true, so a null cursor is reported as a duplicate.
		boolean hasSameData = true;
		// A row matches only when company, label and number are all equal; each value is bound as
		// a string, the integer company included.
		Cursor mCursor = db.query(true, DATABASE_TABLE,
				new String[] { KEY_ROWID },
				KEY_COMPANY + "=? AND " + KEY_LABEL + "=? AND " + KEY_TEL
						+ "=?",
				new String[] { String.valueOf(tel.getCompany()),
						String.valueOf(tel.getLabel()),
						String.valueOf(tel.getTelNumber()) }, null, null,
				null, null);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				// there is the data
				closeCursor(mCursor);
			} else {
				closeCursor(mCursor);
				hasSameData = false;
			}
		}
		return hasSameData;
	}

	/**
	 * update data by rowId
	 * 
	 * @param tel
	 * @return
	 */
	public boolean updateData(Tel tel) throws SQLException {
		ContentValues args = new ContentValues();
		args.put(KEY_COMPANY, tel.getCompany());
		args.put(KEY_TEL, tel.getTelNumber());
		args.put(KEY_LABEL, tel.getLabel());

		// The row is chosen by tel's id; true only when that id exists and the row was written.
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + tel.getId(),
				null) > 0;
	}

	/**
	 * delete all data
	 * 
	 * @return
	 * @throws SQLException
	 */
	public boolean clearData() throws SQLException {
		// Removes every row whose id is not 0, and reports true whatever the outcome.
		db.delete(DATABASE_TABLE, KEY_ROWID + " <> " + 0, null);
		return true;
	}

	/**
	 * Accepts null; close errors are logged, not thrown.
	 */
	public static void closeCursor(Cursor mCursor) {
		if (mCursor != null) {
			try {
				mCursor.close();
			} catch (Exception ignore) {
				Log.e(TAG, "closeCursor: " + ignore.toString());
			}
		}
	}

	// database create sql statement
	public static final String DATABASE_CREATE = "create table IF NOT EXISTS "
			+ DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_COMPANY
			+ " integer, " + KEY_LABEL + " VARCHAR(40) default '',"
			+ KEY_TEL + " VARCHAR(40) default '');";

}
