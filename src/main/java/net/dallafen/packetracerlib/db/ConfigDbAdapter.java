/*
 * Keeps the app's settings in one row of the cfgmanager SQLite table and maps that row to and from
 * a Config object. The constructor opens the database through DatabaseHelper, adds the usrname
 * column to older tables via update(), and then has intiData seed a default row if the table is
 * empty. fetchData, updateData and every set* method act on row _id 1 only: fetchData copies that
 * row into the shared Config, updateData writes most fields back, and each setter changes one
 * group of columns. Each of these writes returns whether a row matched, so false means row 1 is
 * missing. The static helpers exeSql and closeCursor log errors and swallow them.
 */
package net.dallafen.packetracerlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.dallafen.packetracerlib.data.Config;
import net.dallafen.packetracerlib.data.Const;
import net.dallafen.packetracerlib.utils.CommonFunc;

public class ConfigDbAdapter {
	private static final String TAG = ConfigDbAdapter.class.getSimpleName();

    /**
     * _id is the key that every single-row read and write filters on, always with the value 1.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_LASTCHECKVERSION = "lastchkver"; //long
    public static final String KEY_LASTCHECKREG = "lastchkreg"; //long
    public static final String KEY_PREFER_AREA = "prearea"; //int
    public static final String KEY_FIRSTTIME = "frttime"; //boolean

    public static final String KEY_EDITION = "edit"; //int
    public static final String KEY_REGVALIDATION = "regvali"; //string
    public static final String KEY_REGCODE = "regcode"; //string

    public static final String KEY_LOGIN_USR ="usr"; //string
    public static final String KEY_UID ="uid"; //int
    public static final String KEY_LOGIN_PWD ="pwd"; //string
    public static final String KEY_LOGIN_ISUID ="isuid"; //boolean
    public static final String KEY_LOGIN_ISSAVE ="issave"; //boolean
    public static final String KEY_LOGIN_NAME ="usrname"; //string
    public static final String KEY_LOGIN ="islgn"; //boolean

    public static final String KEY_SORT_TYPE="sorttype"; //int

    public static final String KEY_PID1 ="pid1";
    public static final String KEY_PID2 ="pid2";

    public static final String KEY_CFG="cfg"; //text

    /**
     * Database creation sql statement
     */
    public static final String DATABASE_CREATE =
            "create table IF NOT EXISTS cfgmanager" +
            " (_id integer primary key autoincrement, lastchkver long, lastchkreg long, " +
            "prearea integer, frttime boolean default true, " +
            "edit integer default 0, regvali VARCHAR(40) default '',regcode VARCHAR(10) default '', " +
            "usr VARCHAR(128) default '',uid integer default 0,pwd VARCHAR(50) default '',isuid boolean default false, issave boolean default false, islgn boolean default false, usrname VARCHAR(128) default '',"+
            "sorttype integer default 0, "+
            "pid1 VARCHAR(50) default '',pid2 VARCHAR(50) default '',"+
            "cfg text default '' );";
    /**
     * Must match the table name written out in DATABASE_CREATE, DB_CHECK_2_05 and DB_UPDATE_2_05.
     */
    public static final String DATABASE_TABLE = "cfgmanager";

    private DatabaseHelper mDbHelper = null;
    /**
     * Set by open(). Every method below uses it, so open() must have run first, and the
     * constructor makes sure it has.
     */
    private SQLiteDatabase db = null;
    private final Context mCtx;

    /**
     * open() must come before intiData, because intiData queries db. Since open() also runs
     * update(), the usrname column exists before intiData inserts a value into it.
     */
    public ConfigDbAdapter(Context ctx) {
        this.mCtx = ctx;
        open();
        intiData();
    }

    /**
     * On a table created before usrname existed, this select throws. update() uses that exception
     * to detect the old layout.
     */
    public static final String DB_CHECK_2_05 = "select usrname from cfgmanager";
    public static final String DB_UPDATE_2_05 = "ALTER TABLE cfgmanager ADD usrname VARCHAR(128) DEFAULT '' ";

    /**
     * Each call makes a new helper and replaces db. getWritableDatabase creates or upgrades the
     * file through DatabaseHelper, and any SQLException it raises reaches the caller.
     */
    public ConfigDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        db = mDbHelper.getWritableDatabase();
        update();
        return this;
    }

    /**
     * When the probe fails, the column is added with an empty-string default. On a current table
     * the select succeeds and nothing changes.
     */
    public void update() {
        try {
            // The cursor is closed at once, because only whether the query succeeded matters.
            closeCursor(db.rawQuery(DB_CHECK_2_05,null));
        } catch (Exception e) {
            Log.v(TAG, "=========onUpgrade");
            PacketsDbAdapter.exeSql(db, ConfigDbAdapter.DB_UPDATE_2_05);
        }
    }

    /**
     * Runs one statement and logs any failure instead of throwing, so a failing ALTER leaves the
     * schema as it was without stopping the caller.
     */
    public static void exeSql(SQLiteDatabase sd,String sql) {
        try {
            sd.execSQL(sql);
        } catch (Exception ignore) {
            Log.e(TAG, "exeSql: " + ignore.toString());
        }
    }

    /**
     * Closes the helper along with the database it opened, ignoring errors. db must not be used
     * again until open() is called.
     */
    public void close() {
        try {
            mDbHelper.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the new rowid, or -1 when SQLiteDatabase.insert fails. Booleans are bound as 1 or 0,
     * which fetchData reads back with getInt()==1. pid1, pid2 and cfg keep their column defaults.
     */
    public long insertData(Config cfg) throws SQLException {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_LASTCHECKVERSION, cfg.getLastCheckVersionDate());
        initialValues.put(KEY_LASTCHECKREG, cfg.getLastCheckReg());
        initialValues.put(KEY_PREFER_AREA, cfg.getPreferArea());
        initialValues.put(KEY_FIRSTTIME, cfg.isFirstTime());

        initialValues.put(KEY_EDITION, cfg.getEdition());
        initialValues.put(KEY_REGVALIDATION, cfg.getRegValidation());
        initialValues.put(KEY_REGCODE, cfg.getRegCode());

        initialValues.put(KEY_LOGIN_USR, cfg.getUsername());
        initialValues.put(KEY_LOGIN_PWD,cfg.getPassword());
        initialValues.put(KEY_LOGIN_ISUID,cfg.isIsuid());
        initialValues.put(KEY_LOGIN_ISSAVE,cfg.isIssave());
        initialValues.put(KEY_SORT_TYPE,cfg.getSortType());

        initialValues.put(KEY_LOGIN,cfg.isLogin());
        initialValues.put(KEY_LOGIN_NAME,cfg.getUsernameDisplay());
        initialValues.put(KEY_UID,cfg.getUid());

        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Returns true only if a row matched. Deleting _id 1 makes the setters and updateData return
     * false from then on.
     */
    public boolean deleteData(long rowId) throws SQLException {
        return db.delete(DATABASE_TABLE, KEY_ROWID + " = " + rowId, null) > 0;
    }

    /**
     * Counts rows by selecting only _id. Any query error reports 0, so 0 can mean an empty table
     * or a failure.
     */
    public int getDataCount() throws SQLException {
        Cursor mCursor = null;
        try {
        mCursor =
                db.query(DATABASE_TABLE, new String[]{
                                KEY_ROWID
                        },
                        null,
                        null,
                        null,
                        null,
                        null);
        return mCursor.getCount();
        } catch (Exception ignore) {
            return 0;
        } finally {
            closeCursor(mCursor);
        }
    }

    /**
     * Inserts a default Config only when the table is empty, so a row exists for fetchData and the
     * setters. On a freshly created or cleared table that row gets _id 1, the id they all target.
     * Any error is swallowed.
     */
    private void intiData() {
        Cursor mCursor = null;
        try {
            mCursor =
                    db.query(DATABASE_TABLE, new String[]{
                                    KEY_ROWID
                            },
                            null,
                            null,
                            null,
                            null,
                            null);
            if (mCursor.getCount() <= 0)
            {
                insertData(new Config());
            }
        } catch (Exception e) {
        } finally {
            closeCursor(mCursor);
        }
    }

    /**
     * Fills the shared Config.getInstance() object in place and returns it, so callers holding
     * that instance see the new values. Only row _id 1 is read; without it the object is returned
     * unchanged. pid1, pid2 and cfg are not loaded.
     */
    public Config fetchData() throws SQLException {
        Config cfg = Config.getInstance();
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[]{"*"},
                        KEY_ROWID + " = " + 1, null,
                        null, null, null, null);
        // moveToFirst is false when row 1 does not exist, and then no field is set.
        if (mCursor != null && mCursor.moveToFirst()) {
            if (mCursor.isFirst()) {
                mCursor.getCount();
            }

            // Edition is set first because cfg.getEdition() feeds the registration check further
            // down.
            cfg.setEdition(mCursor.getInt(mCursor.getColumnIndex(KEY_EDITION)));

            cfg.setLastCheckVersionDate(mCursor.getLong(mCursor.getColumnIndex(KEY_LASTCHECKVERSION)));
            cfg.setPreferArea(mCursor.getInt(mCursor.getColumnIndex(KEY_PREFER_AREA)));
            // Booleans come back as integers, and any value other than 1 reads as false.
            cfg.setFirstTime(mCursor.getInt(mCursor.getColumnIndex(KEY_FIRSTTIME)) == 1);

            cfg.setLastCheckReg(mCursor.getLong(mCursor.getColumnIndex(KEY_LASTCHECKREG)));
            cfg.setSortType(mCursor.getInt(mCursor.getColumnIndex(KEY_SORT_TYPE)));

            String regVali= mCursor.getString(mCursor.getColumnIndex(KEY_REGVALIDATION));
            // CommonFunc.isRegValidate judges the stored string for this context and edition. Its
            // result only sets the regValidate flag, while the raw string is still stored with
            // setRegValidation.
            if (CommonFunc.isRegValidate(mCtx,regVali,cfg.getEdition()))
                cfg.setRegValidate(true);
            else
                cfg.setRegValidate(false);

            cfg.setRegCode(mCursor.getString(mCursor.getColumnIndex(KEY_REGCODE)));
            cfg.setRegValidation(regVali);

            cfg.setUsername(mCursor.getString(mCursor.getColumnIndex(KEY_LOGIN_USR)));
            cfg.setPassword(mCursor.getString(mCursor.getColumnIndex(KEY_LOGIN_PWD)));

            cfg.setIsuid(mCursor.getInt(mCursor.getColumnIndex(KEY_LOGIN_ISUID))==1);
            cfg.setIssave(mCursor.getInt(mCursor.getColumnIndex(KEY_LOGIN_ISSAVE))==1);

            cfg.setIsLogin(mCursor.getInt(mCursor.getColumnIndex(KEY_LOGIN))==1);
            cfg.setUsernameDisplay(mCursor.getString(mCursor.getColumnIndex(KEY_LOGIN_NAME)));
            cfg.setUid(mCursor.getInt(mCursor.getColumnIndex(KEY_UID)));

         }
        closeCursor(mCursor);

        return cfg;
    }

    /**
     * Writes the same columns as insertData, but only to row 1. If that row is absent it returns
     * false and does not insert one.
     */
    public boolean updateData(Config cfg) throws SQLException {
        ContentValues args = new ContentValues();
        args.put(KEY_LASTCHECKVERSION, cfg.getLastCheckVersionDate());
        args.put(KEY_LASTCHECKREG, cfg.getLastCheckReg());
        args.put(KEY_PREFER_AREA, cfg.getPreferArea());
        args.put(KEY_FIRSTTIME, cfg.isFirstTime());

        args.put(KEY_EDITION, cfg.getEdition());
        args.put(KEY_REGVALIDATION, cfg.getRegValidation());
        args.put(KEY_REGCODE, cfg.getRegCode());

        args.put(KEY_LOGIN_USR, cfg.getUsername());
        args.put(KEY_LOGIN_PWD,cfg.getPassword());
        args.put(KEY_LOGIN_ISUID,cfg.isIsuid());
        args.put(KEY_LOGIN_ISSAVE,cfg.isIssave());
        args.put(KEY_SORT_TYPE,cfg.getSortType());

        args.put(KEY_LOGIN,cfg.isLogin());
        args.put(KEY_LOGIN_NAME,cfg.getUsernameDisplay());
        args.put(KEY_UID,cfg.getUid());

        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    public boolean setLastCheckVersionDate(long d) {
        ContentValues args = new ContentValues();
        args.put(KEY_LASTCHECKVERSION,d);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    public boolean setLastCheckRegDate(long d) {
        ContentValues args = new ContentValues();
        args.put(KEY_LASTCHECKREG,d);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    /**
     * Stores the string from CommonFunc.getRegValidation(mCtx), which fetchData later checks with
     * isRegValidate. It also stamps the last registration check with the current time in
     * milliseconds.
     */
    public boolean setEditionRegistered(String regCode) {
        ContentValues args = new ContentValues();
        args.put(KEY_EDITION,Const.EDITION_REGISTERED);
        args.put(KEY_REGVALIDATION, CommonFunc.getRegValidation(mCtx));
        args.put(KEY_REGCODE,regCode);
        args.put(KEY_LASTCHECKREG, System.currentTimeMillis());
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    /**
     * Clears the validation string and the code to empty strings and stamps the check time, so a
     * later fetchData re-checks an empty string.
     */
    public boolean setEditionUnregistered() {
        ContentValues args = new ContentValues();
        args.put(KEY_EDITION,Const.EDITION_UNREGISTERED);
        args.put(KEY_REGVALIDATION, "");
        args.put(KEY_REGCODE, "");
        args.put(KEY_LASTCHECKREG, System.currentTimeMillis());
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    public boolean setPreferArea(int arealetter) {
        ContentValues args = new ContentValues();
        args.put(KEY_PREFER_AREA,arealetter);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    public boolean setFirstTime(boolean istime) {
        ContentValues args = new ContentValues();
        args.put(KEY_FIRSTTIME,istime);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    public boolean setSortType(int type) {
        ContentValues args = new ContentValues();
        args.put(KEY_SORT_TYPE,type);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    /**
     * issave, username and pwd are written in both branches. isuid is kept only when issave is
     * true and is otherwise forced to false. For example, setLogin(false, "a", "b", true) stores
     * issave 0, isuid 0, usr "a" and pwd "b".
     */
    public boolean setLogin(boolean issave,String username,String pwd,boolean isuid) {
        ContentValues args = new ContentValues();
        args.put(KEY_LOGIN_ISSAVE,issave);
        if (issave)
        {
            args.put(KEY_LOGIN_USR,username);
            args.put(KEY_LOGIN_PWD,pwd);
            args.put(KEY_LOGIN_ISUID,isuid);
        }
        else
        {
            args.put(KEY_LOGIN_USR,username);
            args.put(KEY_LOGIN_PWD,pwd);
            args.put(KEY_LOGIN_ISUID,false);
        }

        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    /**
     * Marks the user as logged in and stores the display name and uid that fetchData loads into
     * Config.
     */
    public boolean setLoginSucc(String usernameDisplay, int uid) {
        ContentValues args = new ContentValues();
        args.put(KEY_LOGIN,true);
        args.put(KEY_LOGIN_NAME,usernameDisplay);
        args.put(KEY_UID,uid);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    /**
     * Resets the login flag, display name and uid to the same values as the column defaults.
     */
    public boolean setLoginFail() {
        ContentValues args = new ContentValues();
        args.put(KEY_LOGIN,false);
        args.put(KEY_LOGIN_NAME, "");
        args.put(KEY_UID,0);
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + 1, null) > 0;
    }

    /**
     * Deletes every row, because _id never holds 0 here, and always returns true. Afterwards every
     * update on _id 1 matches nothing and returns false until a row is inserted again. The
     * autoincrement counter is reset too, so that row gets _id 1 again.
     */
    public boolean clearData() throws SQLException {
        db.delete(DATABASE_TABLE, KEY_ROWID + " <> 0", null);
        // sqlite_sequence holds the AUTOINCREMENT counters. Removing the row for this table is
        // what lets the next insert start from 1.
        db.delete("sqlite_sequence", "name = ?", new String[]{DATABASE_TABLE});
        return true;
    }
    /**
     * Accepts null, so callers can pass a cursor whose query threw. Errors raised while closing
     * are logged, not thrown.
     */
    public static void closeCursor(Cursor mCursor) {
        try {
            if (mCursor != null) {
                mCursor.close();
            }
        } catch (Exception ignore) {
            Log.e(TAG, "closeCursor: " + ignore.toString());
        }
    }	
}
