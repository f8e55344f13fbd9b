/*
 * Stores tracked packets in one SQLite table and maps its rows to and from Packet objects. The
 * constructor calls open(), which gets a writable database from DatabaseHelper and then runs
 * update() to add columns that older tables lack; every later method works on that shared db
 * handle. Inserts and updates turn a Packet into ContentValues, with params and events encoded as
 * text by PacketHelper. Reads build a Cursor with a chosen sort and row limit, then copy each row
 * into a Packet and close the cursor. fetchData is the one reader that returns an open cursor to
 * the caller.
 */
package net.dallafen.packetracerlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.data.Packet;
import net.dallafen.packetracerlib.utils.PacketHelper;

/** Simple DB adapter for storing and retrieving packets.
 */
public class PacketsDbAdapter {

	/**
	 * Log tag, taken from the simple class name.
	 */
	private static final String TAG = PacketsDbAdapter.class.getSimpleName();

	/**
	 * Column names for the table. Each reader looks columns up by these names through
	 * getColumnIndex, so renaming one here renames it in every query and mapping.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_NOTE = "note";
	public static final String KEY_NUM = "num";
	public static final String KEY_STATUS = "status";
	public static final String KEY_LASTSTATUS = "laststatus";
	public static final String KEY_LASTDATESTR = "lastdatestr";
	/**
	 * The last-location key maps to the column "location", not to a name built from
	 * "lastlocation".
	 */
	public static final String KEY_LASTLOCATION = "location";
	public static final String KEY_LASTDATE = "lastdate";
	public static final String KEY_URL = "url";
	public static final String KEY_LASTUPDATE = "lastupdate";
	public static final String KEY_EVENT = "event";
	public static final String KEY_NEEDVALIDATE = "validate";
	public static final String KEY_NOTIFILTER = "notifilter";
	public static final String KEY_PARAMS = "params";

	public static final String KEY_LOADEVENT = "loadevent";
	public static final String KEY_ESTIMATE = "estimate";
	public static final String KEY_CREATED = "created";

	/**
	 * The one table used by every statement in this class.
	 */
	public static final String DATABASE_TABLE = "dictmanager";

	/**
	 * Set by open(); close() closes this helper.
	 */
	private DatabaseHelper mDbHelper = null;
	/**
	 * Writable handle shared by all queries and updates; it stays null until open() runs.
	 */
	private SQLiteDatabase db = null;
	private final Context mCtx;

	/** Constructor - takes the context to allow the database to be
	 * opened/created
	 *
	 * @param ctx the Context within which to work
	 */
	public PacketsDbAdapter(Context ctx) {
		// The context must be stored before open(), because open() builds the DatabaseHelper from
		// it.
		this.mCtx = ctx;

		// Opening here means a new adapter is ready for use at once, and any SQLException from
		// opening reaches the caller of the constructor.
		open();
	}

	/** Open the packets database. If it cannot be opened, try to create a
	 * new instance of the database. If it cannot be created, throw an
	 * exception to signal the failure.
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public PacketsDbAdapter open() throws SQLException {
		// Each call makes a new helper, so calling open() again after close() gives a fresh
		// handle.
		mDbHelper = new DatabaseHelper(mCtx);
		db = mDbHelper.getWritableDatabase();

		//Loop the DB over the update scripts
		update();

		// Returning this lets a caller chain open() with another call.
		return this;
	}

	/**
	 * The full current schema, including the columns that the update scripts add. A table built
	 * from this string already passes both column checks in update(), so no ALTER runs on it.
	 */
	public static final String DATABASE_CREATE =
		"create table  IF NOT EXISTS " + DATABASE_TABLE
		+ " (" + KEY_ROWID + " integer primary key autoincrement, "
		+ KEY_COMPANY + " integer, "
		+ KEY_NOTE + " text not null, "
		+ KEY_NUM + " text not null, "
		+ KEY_PARAMS + " text not null, "
		+ KEY_STATUS + " integer, "
		+ KEY_LASTSTATUS + " text not null, "
		+ KEY_LASTDATESTR + " text not null, "
		+ KEY_LASTLOCATION + " text, "
		+ KEY_LASTDATE + " long , "
		+ KEY_LASTUPDATE + " long , "
		+ KEY_CREATED + " long , "
		+ KEY_ESTIMATE + " long , "
		+ KEY_URL + " text not null, "
		+ KEY_LOADEVENT + " BOOLEAN DEFAULT 'FALSE', "
		+ KEY_NEEDVALIDATE + " BOOLEAN DEFAULT 'FALSE', "
		+ KEY_NOTIFILTER + " text, "
		+ KEY_EVENT + " text );";

	/**
	 * Adds the loadevent column to a table that lacks it; the check query DB_CHECK_1_04 detects
	 * that case.
	 */
	public static final String DB_UPDATE_1_04 =
		"ALTER TABLE " + DATABASE_TABLE
		+ " ADD " + KEY_LOADEVENT + " BOOLEAN DEFAULT 'FALSE' ";

	/**
	 * Two ALTER statements joined by ";". update() splits on ";" into "ALTER TABLE dictmanager ADD
	 * created long" and "ALTER TABLE dictmanager ADD estimate long ", so the text must not hold a
	 * ";" anywhere else.
	 */
	public static final String DB_UPDATE_1_38 =
		// V1.38 adds two columns.
		"ALTER TABLE " + DATABASE_TABLE
		+ " ADD " + KEY_CREATED + " long"
		+ ";"
		+ "ALTER TABLE " + DATABASE_TABLE
		+ " ADD " + KEY_ESTIMATE + " long "
		;

	/**
	 * Selecting a missing column makes rawQuery throw, and update() uses that to detect the older
	 * schema.
	 */
	public static final String DB_CHECK_1_38 =
		// Check for the V1.38 columns.
		"select " + KEY_CREATED + " from " + DATABASE_TABLE;

	public static final String DB_CHECK_1_04 =
		"select " + KEY_LOADEVENT + " from " + DATABASE_TABLE;

	/** Update the database. This script, checks the <code>Database</code> and
	 * if needs then the <code>Update</code> queries will run.
	 * <br><br>
	 */
	public void update()
	{
		// Each check stands alone: a table may lack the 1.38 columns and the 1.04 column, either
		// one, or neither. A missing column makes the select throw, and the catch block runs the
		// ALTER script.
		try {
			// Check for release 1.38
			closeCursor(db.rawQuery(DB_CHECK_1_38, null));
		} catch (Exception e) {
			Log.v(TAG, "=========onUpgrade1.38");
			// execSQL runs only the first of several statements, so each runs on its own.
			for (String sql : DB_UPDATE_1_38.split(";")) exeSql(db, sql);
		}
		try {
			// Check for release 1.04
			closeCursor(db.rawQuery(DB_CHECK_1_04, null));
		} catch (Exception e) {
			Log.v(TAG, "=========onUpgrade");
			// exeSql logs and swallows failures, so a failed ALTER does not stop open() from
			// returning.
			exeSql(db, DB_UPDATE_1_04);
		}
	}

	/** Executes the given SQL
	 *
	 * @param db the database to execute the SQL on
	 * @param sql a String containing the SQL to execute
	 */
	public static void exeSql(SQLiteDatabase db, String sql)
	{
		// Any exception from execSQL is logged and dropped, so callers get no signal that a
		// statement failed.
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e(TAG, "exeSql: " + e.toString());
		}
	}


	/**
	 * Closes current database
	 */
	public void close() {
		// Errors on close are ignored. The db field keeps its old reference, so open() must run
		// again before the adapter is used further.
		try {
			mDbHelper.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes every tracked field of the packet as a new row and returns the new row id;
	 * SQLiteDatabase.insert returns -1 on failure. The estimate, validate and notifilter columns
	 * are not written here.
	 */
	public long insertData(Packet packet) throws SQLException {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_COMPANY, packet.getCompany());
		initialValues.put(KEY_NOTE, packet.getNote());
		initialValues.put(KEY_NUM, packet.getNumber());
		// Params and events are kept as single text columns, so they go through the PacketHelper
		// encoders here and through the decoders when read.
		initialValues.put(KEY_PARAMS, PacketHelper.encodeData4Params(packet.getParams()));
		initialValues.put(KEY_STATUS, packet.getStatus());
		initialValues.put(KEY_LASTSTATUS, packet.getLastStatus());
		initialValues.put(KEY_LASTDATESTR, packet.getLastDateStr());
		initialValues.put(KEY_LASTDATE, packet.getLastDate());
		initialValues.put(KEY_LASTLOCATION, packet.getLocation());
		initialValues.put(KEY_LASTUPDATE, packet.getLastUpdateTime());
		initialValues.put(KEY_URL, packet.getNativeUrl());
		initialValues.put(KEY_EVENT, PacketHelper.encodeData4Events(packet.getEventList()));
		initialValues.put(KEY_LOADEVENT, packet.getLoadEvent());

		// The creation time comes from the clock at insert time, not from the packet, so
		// updateData never changes it.
		initialValues.put(KEY_CREATED, System.currentTimeMillis());

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Deletes data with given id
	 *
	 * @param rowId
	 * 		The id of data to be deleted
	 * @return
	 * 		true if deleted, false
	 * 		otherwise
	 * @throws SQLException
	 */
	public boolean deleteData(long rowId) throws SQLException {
		// True only if at least one row with that id was removed; an unknown id gives false.
		return db.delete(DATABASE_TABLE, KEY_ROWID + " = " + rowId, null) > 0;
	}

	/**
	 * Any sort value not matched below keeps the default, ascending by _id.
	 */
	public Cursor fetchAllData(int limit, int sort) throws SQLException {
		String sortby = KEY_ROWID + " ASC";
		// The two date sorts order by _id, so "date" here means insert order, not the lastdate
		// column.
		if (sort == Const.SORT_DATEASC) sortby = KEY_ROWID+ " ASC";
		else if (sort == Const.SORT_DATEDESC) sortby = KEY_ROWID+ " DESC";
		else if (sort == Const.SORT_STATUSASC) sortby = KEY_STATUS+ " ASC";
		else if (sort == Const.SORT_STATUSDESC) sortby = KEY_STATUS+ " DESC";
		else if (sort == Const.SORT_NOTEASC) sortby = KEY_NOTE+ " ASC";
		else if (sort == Const.SORT_NOTEDESC) sortby = KEY_NOTE+ " DESC";

		// The limit becomes text when positive, so 20 gives "20"; 0 or a negative value passes
		// null and returns all rows.
		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_COMPANY,
				KEY_NOTE,
				KEY_NUM,
				KEY_PARAMS,
				KEY_STATUS,
				KEY_LASTSTATUS,
				KEY_LASTLOCATION,
				KEY_LASTDATESTR,
				KEY_LASTDATE,
				KEY_LASTUPDATE,
				KEY_URL,
				KEY_EVENT,
				KEY_LOADEVENT,
				KEY_CREATED,
		},
		null,
		null,
		null,
		null,
		sortby,
		// Limit
		limit > 0 ? "" + limit : null
		);
	}

	/**
	 * Returns rows whose number or note contains the keyword. It sorts and limits exactly like
	 * fetchAllData.
	 */
	public Cursor fetchSearchData(String keyword, int limit, int sort) throws SQLException {
		String sortby = KEY_ROWID + " ASC";
		if (sort == Const.SORT_DATEASC) sortby = KEY_ROWID+ " ASC";
		else if (sort == Const.SORT_DATEDESC) sortby = KEY_ROWID+ " DESC";
		else if (sort == Const.SORT_STATUSASC) sortby = KEY_STATUS+ " ASC";
		else if (sort == Const.SORT_STATUSDESC) sortby = KEY_STATUS+ " DESC";
		else if (sort == Const.SORT_NOTEASC) sortby = KEY_NOTE+ " ASC";
		else if (sort == Const.SORT_NOTEDESC) sortby = KEY_NOTE+ " DESC";

		// The keyword is wrapped in "%" on both sides and bound as an argument, so "AB" matches
		// "xABy" in either column. A null keyword becomes the text "%null%" through string
		// concatenation.
		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_COMPANY,
				KEY_NOTE,
				KEY_NUM,
				KEY_PARAMS,
				KEY_STATUS,
				KEY_LASTSTATUS,
				KEY_LASTLOCATION,
				KEY_LASTDATESTR,
				KEY_LASTDATE,
				KEY_LASTUPDATE,
				KEY_URL,
				KEY_EVENT,
				KEY_LOADEVENT,
				KEY_CREATED,
		},
		KEY_NUM + " LIKE ? OR " + KEY_NOTE + " LIKE ?",
		new String[] { "%" + keyword + "%", "%" + keyword + "%" },
		null,
		null,
		sortby,
		// Limit
		limit > 0 ? "" + limit : null
		);
	}

	/**
	 * Same sorting and limit as fetchAllData, but rows whose status equals any of 204, 207, 220 or
	 * 221 are left out.
	 */
	public Cursor fetchAllDataNotDelivered(int limit, int sort) throws SQLException {
		String sortby = KEY_ROWID + " ASC";
		if (sort == Const.SORT_DATEASC) sortby = KEY_ROWID+ " ASC";
		else if (sort == Const.SORT_DATEDESC) sortby = KEY_ROWID+ " DESC";
		else if (sort == Const.SORT_STATUSASC) sortby = KEY_STATUS+ " ASC";
		else if (sort == Const.SORT_STATUSDESC) sortby = KEY_STATUS+ " DESC";
		else if (sort == Const.SORT_NOTEASC) sortby = KEY_NOTE+ " ASC";
		else if (sort == Const.SORT_NOTEDESC) sortby = KEY_NOTE+ " DESC";

		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_COMPANY,
				KEY_NOTE,
				KEY_NUM,
				KEY_PARAMS,
				KEY_STATUS,
				KEY_LASTSTATUS,
				KEY_LASTDATESTR,
				KEY_LASTLOCATION,
				KEY_LASTDATE,
				KEY_LASTUPDATE,
				KEY_URL,
				KEY_EVENT,
				KEY_LOADEVENT,
				KEY_CREATED,
		},
		KEY_STATUS + "<>204 AND " + KEY_STATUS + "<>207 AND "
		+ KEY_STATUS + "<>220 AND " + KEY_STATUS + "<>221",
		null,
		null,
		null,
		sortby,
		// Limit
		limit > 0 ? "" + limit : null
		);
	}

	/**
	 * Reads only the columns a backup keeps (company, note, number, params, load flag and creation
	 * time), in table order with no sort.
	 */
	public Cursor fetchAllData4Backup(int limit) throws SQLException {
		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_COMPANY,
				KEY_NOTE,
				KEY_NUM,
				KEY_PARAMS,
				KEY_LOADEVENT,
				KEY_CREATED,
		},
		null,
		null,
		null,
		null,
		null,
		// Limit
		limit > 0 ? "" + limit : null
		);
	}

	/**
	 * Reads only id and note, with no order; getMaxRecId uses it.
	 */
	public Cursor fetchAllDataIndex() throws SQLException {
		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_NOTE,
		},
		null,
		null,
		null,
		null,
		null
		);
	}

	/**
	 * Counts rows by fetching the _id column. A failing query is caught, and the method then
	 * returns 0 instead of throwing.
	 */
	public int getDataCount() throws SQLException {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.query(DATABASE_TABLE, new String[] {
					KEY_ROWID,
			},
			null,
			null,
			null,
			null,
			null
			);
			count = cursor.getCount();
		} catch (Exception e) {
			// count stays 0 if the query fails
		} finally {
			// closeCursor accepts null, so this is safe to run when the query threw before the
			// cursor was set.
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * Builds Packets from fetchAllData4Backup. Only the backup columns are set, so the row id,
	 * status and tracking fields stay as a new Packet leaves them. An empty table gives an empty
	 * array.
	 */
	public Packet[] fetchBackup(int limit) throws SQLException {
		Packet[] packets = new Packet[0];
		Cursor cursor = fetchAllData4Backup(limit);
		int packetCount = 0;
		if (null != cursor) {
			packetCount = cursor.getCount();
			packets = new Packet[packetCount];
			for (int i = 0; i < packetCount; i++) {
				// A new cursor starts before the first row, so each moveToNext steps to row i; the
				// loop runs getCount times.
				cursor.moveToNext();
				packets[i] = new Packet();

				packets[i].setCompany( cursor.getInt(cursor.getColumnIndex(KEY_COMPANY)) );
				packets[i].setNote( cursor.getString(cursor.getColumnIndex(KEY_NOTE)) );
				packets[i].setNumber( cursor.getString(cursor.getColumnIndex(KEY_NUM)) );
				packets[i].setParams(PacketHelper.decodeData4Params(cursor.getString(cursor.getColumnIndex(KEY_PARAMS))));
				// ContentValues stores true as 1. The column default 'FALSE' is text and reads as
				// 0 through getInt, so it maps to false.
				packets[i].setLoadEvent(cursor.getInt(cursor.getColumnIndex(KEY_LOADEVENT)) == 1);
				packets[i].setCreated(cursor.getLong(cursor.getColumnIndex(KEY_CREATED)));

			}
		}
		closeCursor(cursor);
		return packets;
	}

	/**
	 * selectAll picks between every row and the rows with none of the excluded statuses; both
	 * paths share the same row-to-Packet copy below.
	 */
	public Packet[] fetchAll(boolean selectAll, int limit, int sort) throws SQLException {
		Packet[] packets = new Packet[0];
		Cursor cursor = null;
		int packetCount = 0;
		if (selectAll) {
			cursor = fetchAllData(limit, sort);
		} else {
			cursor = fetchAllDataNotDelivered(limit, sort);
		}
		if (null != cursor) {
			packetCount = cursor.getCount();
			packets = new Packet[packetCount];
			for (int i = 0; i < packetCount; i++) {
				cursor.moveToNext();
				packets[i] = new Packet();

				packets[i].setRsId( cursor.getInt(cursor.getColumnIndex(KEY_ROWID)) );
				packets[i].setCompany( cursor.getInt(cursor.getColumnIndex(KEY_COMPANY)) );
				packets[i].setNote( cursor.getString(cursor.getColumnIndex(KEY_NOTE)) );
				packets[i].setNumber( cursor.getString(cursor.getColumnIndex(KEY_NUM)) );
				packets[i].setParams(PacketHelper.decodeData4Params(cursor.getString(cursor.getColumnIndex(KEY_PARAMS))));
				packets[i].setStatus( cursor.getInt(cursor.getColumnIndex(KEY_STATUS)) );
				packets[i].setLastStatus( cursor.getString(cursor.getColumnIndex(KEY_LASTSTATUS)) );
				packets[i].setLastDateStr( cursor.getString(cursor.getColumnIndex(KEY_LASTDATESTR)) );
				packets[i].setLastDate( cursor.getLong(cursor.getColumnIndex(KEY_LASTDATE)) );
				packets[i].setLocation(cursor.getString(cursor.getColumnIndex(KEY_LASTLOCATION)));
				packets[i].setLastUpdateTime( cursor.getLong(cursor.getColumnIndex(KEY_LASTUPDATE)) );
				packets[i].setNativeUrl( cursor.getString(cursor.getColumnIndex(KEY_URL)) );
				packets[i].setEventList(PacketHelper.decodeData4Events(cursor.getString(cursor.getColumnIndex(KEY_EVENT))));
				packets[i].setLoadEvent(cursor.getInt(cursor.getColumnIndex(KEY_LOADEVENT)) == 1);
				packets[i].setCreated(cursor.getLong(cursor.getColumnIndex(KEY_CREATED)));
			}
		}
		closeCursor(cursor);
		return packets;
	}

	/**
	 * Runs fetchSearchData and copies each matching row into a Packet in the same way as fetchAll.
	 */
	public Packet[] fetchSearch(String keyword, int limit, int sort) throws SQLException {
		Packet[] packets = new Packet[0];
		Cursor cursor = null;
		int packetCount = 0;

		cursor = fetchSearchData(keyword, limit, sort);

		if (null != cursor) {
			packetCount = cursor.getCount();
			packets = new Packet[packetCount];
			for (int i = 0; i < packetCount; i++) {
				cursor.moveToNext();
				packets[i] = new Packet();

				packets[i].setRsId( cursor.getInt(cursor.getColumnIndex(KEY_ROWID)) );
				packets[i].setCompany( cursor.getInt(cursor.getColumnIndex(KEY_COMPANY)) );
				packets[i].setNote( cursor.getString(cursor.getColumnIndex(KEY_NOTE)) );
				packets[i].setNumber( cursor.getString(cursor.getColumnIndex(KEY_NUM)) );
				packets[i].setParams(PacketHelper.decodeData4Params(cursor.getString(cursor.getColumnIndex(KEY_PARAMS))));
				packets[i].setStatus( cursor.getInt(cursor.getColumnIndex(KEY_STATUS)) );
				packets[i].setLastStatus( cursor.getString(cursor.getColumnIndex(KEY_LASTSTATUS)) );
				packets[i].setLastDateStr( cursor.getString(cursor.getColumnIndex(KEY_LASTDATESTR)) );
				packets[i].setLastDate( cursor.getLong(cursor.getColumnIndex(KEY_LASTDATE)) );
				packets[i].setLocation(cursor.getString(cursor.getColumnIndex(KEY_LASTLOCATION)));
				packets[i].setLastUpdateTime( cursor.getLong(cursor.getColumnIndex(KEY_LASTUPDATE)) );
				packets[i].setNativeUrl( cursor.getString(cursor.getColumnIndex(KEY_URL)) );
				packets[i].setEventList(PacketHelper.decodeData4Events(cursor.getString(cursor.getColumnIndex(KEY_EVENT))));
				packets[i].setLoadEvent(cursor.getInt(cursor.getColumnIndex(KEY_LOADEVENT)) == 1);
				packets[i].setCreated(cursor.getLong(cursor.getColumnIndex(KEY_CREATED)));
			}
		}
		closeCursor(cursor);
		return packets;
	}

	/**
	 * Walks every row of fetchAllDataIndex and keeps the id of the last row visited, logging each
	 * one. An empty table or a null cursor returns 0.
	 */
	public int getMaxRecId() throws SQLException {
		int recId = 0;
		Cursor mCursor = fetchAllDataIndex();
		if (null != mCursor) {
			int count = mCursor.getCount();
			for (int i = 0; i < count; i++) {
				mCursor.moveToNext();
				recId = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
				Log.v(TAG, "getMaxRecId: " + recId);
			}
			closeCursor(mCursor);
			return recId;
		}
		return recId;
	}

	/**
	 * Returns the row with this id as an open cursor already moved to its first row. The caller
	 * must close it, because this method does not.
	 */
	public Cursor fetchData(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID,
				KEY_COMPANY,
				KEY_NOTE,
				KEY_NUM,
				KEY_PARAMS,
				KEY_STATUS,
				KEY_LASTSTATUS,
				KEY_LASTDATESTR,
				KEY_LASTDATE,
				KEY_LASTLOCATION,
				KEY_LASTUPDATE,
				KEY_URL,
				KEY_EVENT,
				KEY_LOADEVENT,
				KEY_CREATED,
		},
		KEY_ROWID + "=" + rowId,
		null,
		null,
		null,
		null,
		null );
		// A new cursor sits before the first row, so isFirst() is false here and the row count is
		// logged.
		if (mCursor != null) {
			if(!mCursor.isFirst() || mCursor.getCount() == 0){
				Log.v(TAG, "result: " + mCursor.getCount());
			}
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Reads the row with this id into a new Packet. If no row matches, the Packet is returned as
	 * it was created, with no fields set from the table.
	 */
	public Packet fetchPacket(long rowId) throws SQLException {
		Packet packet = new Packet();

		Cursor mCursor = db.query(true, DATABASE_TABLE,new String[] {
				KEY_ROWID,
				KEY_COMPANY,
				KEY_NOTE,
				KEY_NUM,
				KEY_PARAMS,
				KEY_STATUS,
				KEY_LASTSTATUS,
				KEY_LASTDATESTR,
				KEY_LASTDATE,
				KEY_LASTLOCATION,
				KEY_LASTUPDATE,
				KEY_URL,
				KEY_EVENT,
				KEY_LOADEVENT,
				KEY_CREATED,
		},
		KEY_ROWID + "=" + rowId,
		null,
		null,
		null,
		null,
		null );
		if (mCursor != null) {
			if(!mCursor.isFirst() || mCursor.getCount() == 0){
				Log.v(TAG, "result: " + mCursor.getCount());
			}
			// moveToFirst returns false on an empty result, so no column is read from a cursor
			// with no rows.
			if ( mCursor.moveToFirst() ) {
				packet.setRsId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
				packet.setCompany(mCursor.getInt(mCursor.getColumnIndex(KEY_COMPANY)));
				packet.setNote(mCursor.getString(mCursor.getColumnIndex(KEY_NOTE)));
				packet.setNumber(mCursor.getString(mCursor.getColumnIndex(KEY_NUM)));
				packet.setParams(PacketHelper.decodeData4Params(mCursor.getString(mCursor.getColumnIndex(KEY_PARAMS))));
				packet.setStatus(mCursor.getInt(mCursor.getColumnIndex(KEY_STATUS)));
				packet.setLastStatus(mCursor.getString(mCursor.getColumnIndex(KEY_LASTSTATUS)));
				packet.setLastDateStr(mCursor.getString(mCursor.getColumnIndex(KEY_LASTDATESTR)));
				packet.setLocation(mCursor.getString(mCursor.getColumnIndex(KEY_LASTLOCATION)));
				packet.setLastDate(mCursor.getLong(mCursor.getColumnIndex(KEY_LASTDATE)));
				packet.setLastUpdateTime(mCursor.getLong(mCursor.getColumnIndex(KEY_LASTUPDATE)));
				packet.setNativeUrl(mCursor.getString(mCursor.getColumnIndex(KEY_URL)));
				packet.setEventList(PacketHelper.decodeData4Events(mCursor.getString(mCursor.getColumnIndex(KEY_EVENT))));
				packet.setLoadEvent(mCursor.getInt(mCursor.getColumnIndex(KEY_LOADEVENT)) == 1);
				packet.setCreated(mCursor.getLong(mCursor.getColumnIndex(KEY_CREATED)));
			}
		}
		closeCursor(mCursor);
		return packet;
	}

	/**
	 * True when a row already has the same company and number. Both values are passed as text, so
	 * a null number is compared as "null".
	 */
	public boolean hasSameData(Packet packet) throws SQLException {

		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID,
		},
		KEY_COMPANY + "=?" +
		" AND " + KEY_NUM + "=?",
		new String[] { String.valueOf(packet.getCompany()), String.valueOf(packet.getNumber()) },
		null,
		null,
		null,
		null );
		// Starts as true, so if the query gives a null cursor the method reports a match.
		boolean hasSame = true;
		if (mCursor != null) {
			if (mCursor.getCount() > 0){
				hasSame = true;
				closeCursor(mCursor);
			}else{
				closeCursor(mCursor);
				hasSame = false;
			}
		}
		return hasSame;
	}

	/**
	 * Overwrites every tracked field of the row whose id is packet.getRsId(); the creation time is
	 * left unchanged. True if at least one row changed.
	 */
	public boolean updateData(Packet packet) throws SQLException {
		ContentValues args = new ContentValues();
		args.put(KEY_COMPANY, packet.getCompany());
		args.put(KEY_NOTE, packet.getNote());
		args.put(KEY_NUM, packet.getNumber());
		args.put(KEY_PARAMS, PacketHelper.encodeData4Params(packet.getParams()));
		args.put(KEY_STATUS, packet.getStatus());
		args.put(KEY_LASTSTATUS, packet.getLastStatus());
		args.put(KEY_LASTDATESTR, packet.getLastDateStr());
		args.put(KEY_LASTDATE, packet.getLastDate());
		args.put(KEY_LASTUPDATE, packet.getLastUpdateTime());
		args.put(KEY_LASTLOCATION, packet.getLocation());
		args.put(KEY_URL, packet.getNativeUrl());
		args.put(KEY_EVENT, PacketHelper.encodeData4Events(packet.getEventList()));
		args.put(KEY_LOADEVENT, packet.getLoadEvent());

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + packet.getRsId(), null) > 0;
	}

	/**
	 * Writes only the fields that change as tracking goes on: status, dates, location, url and
	 * events. Company, note, number, params and the load flag keep their stored values.
	 */
	public boolean updatePacketInfo(Packet packet) throws SQLException {
		ContentValues args = new ContentValues();
		args.put(KEY_STATUS, packet.getStatus());
		args.put(KEY_LASTSTATUS, packet.getLastStatus());
		args.put(KEY_LASTDATESTR, packet.getLastDateStr());
		args.put(KEY_LASTDATE, packet.getLastDate());
		args.put(KEY_LASTUPDATE, packet.getLastUpdateTime());
		args.put(KEY_LASTLOCATION, packet.getLocation());
		args.put(KEY_URL, packet.getNativeUrl());
		args.put(KEY_EVENT, PacketHelper.encodeData4Events(packet.getEventList()));

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + packet.getRsId(), null) > 0;
	}

	/**
	 * Sets lastupdate to the current clock and ignores the packet's own value; only the packet's
	 * row id is used.
	 */
	public boolean updatePacketInfoLastUpdateTime(Packet packet) throws SQLException {

		ContentValues args = new ContentValues();
		args.put(KEY_LASTUPDATE, System.currentTimeMillis());

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + packet.getRsId(), null) > 0;
	}

	/**
	 * Changes only the url column of the packet's row.
	 */
	public boolean updatePacketInfoUrl(Packet packet) throws SQLException {

		ContentValues args = new ContentValues();
		args.put(KEY_URL, packet.getNativeUrl());

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + packet.getRsId(), null) > 0;
	}

	/**
	 * Changes only the note; the id is passed directly, not through a Packet.
	 */
	public boolean updateNote(int rowId, String note) throws SQLException {

		ContentValues args = new ContentValues();
		args.put(KEY_NOTE, note);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Changes only the status column of the packet's row.
	 */
	public boolean updatePacketStatus(Packet packet) throws SQLException {
		ContentValues args = new ContentValues();
		args.put(KEY_STATUS, packet.getStatus());
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + packet.getRsId(), null) > 0;
	}

	public boolean clearData() throws SQLException {
		// Autoincrement ids start at 1, so "_id <> 0" matches every row. The method returns true
		// whatever the delete count is.
		db.delete(DATABASE_TABLE, KEY_ROWID + " <> 0" , null);
		return true;
	}

	/**
	 * Accepts null and logs a failed close instead of throwing, so callers can use it in finally
	 * blocks and after failed queries.
	 */
	public static void closeCursor(Cursor mCursor){
		try{
			if (mCursor != null) mCursor.close();
		}catch (Exception ignore) {
			Log.e(TAG, "closeCursor: " + ignore.toString());
		}
	}

}
