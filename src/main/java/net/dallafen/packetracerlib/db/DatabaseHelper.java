/*
 * Opens packetracer.db at schema version 5 through SQLiteOpenHelper. A new file gets the
 * dictmanager, telmanager and cfgmanager tables. An upgrade only creates telmanager and cfgmanager
 * if they are missing and never alters existing tables.
 */
package net.dallafen.packetracerlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
	private static final String DATABASE_NAME = "packetracer.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older file is
     * opened.
     */
    private static final int DATABASE_VERSION =5;
    private static SQLiteDatabase db =null;
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {   
    	Log.v(TAG, "=========onCreate");
        // dictmanager is created only here, because onUpgrade does not create it.
        db.execSQL("create table  IF NOT EXISTS dictmanager (_id integer primary key autoincrement, company integer, note text not null, num text not null, params text not null, status integer, laststatus text not null, lastdatestr text not null, location text, lastdate long , lastupdate long , created long , estimate long , url text not null, loadevent BOOLEAN DEFAULT 'FALSE', validate BOOLEAN DEFAULT 'FALSE', notifilter text, event text );");
    	db.execSQL("create table IF NOT EXISTS telmanager (_id integer primary key autoincrement, company integer, label VARCHAR(40) default '',tel VARCHAR(40) default '');");
    	db.execSQL(ConfigDbAdapter.DATABASE_CREATE);
    }
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		Log.v(TAG, "=========onUpgrade");
		// Errors are ignored. IF NOT EXISTS leaves an existing table untouched, so any new column
		// needs its own ALTER, as ConfigDbAdapter.update does for usrname.
		try {
		db.execSQL("create table IF NOT EXISTS telmanager (_id integer primary key autoincrement, company integer, label VARCHAR(40) default '',tel VARCHAR(40) default '');");
		} catch (Exception e) {}
		try {
			db.execSQL(ConfigDbAdapter.DATABASE_CREATE);
		} catch (Exception e) {}
	}
}
