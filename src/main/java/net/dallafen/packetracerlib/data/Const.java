/*
 * Defines the shared numeric ids, preference key strings and limits that the rest of the library
 * compares against. Values are grouped by range. Ids 500 to 509 and 600 to 612 are request and
 * result codes, 12 to 19 and 40 to 51 are dialog ids, 52 to 60 are modes, and small values from 0
 * mark editions, backup flags, sort orders and result codes. Fields without final, such as the
 * edition levels, the limits and most KEY_ strings, can be reassigned at runtime by any code.
 */
package net.dallafen.packetracerlib.data;

/**
 * 常量类。
 */
public class Const {
	/**
	 * Distinct ids 500 to 508; RESULT_VALIDATE continues the run at 509 but is not final, so any
	 * code can change it.
	 */
	public static final int ACTIVITY_SAVE_SYNCHRONIZE = 500;
	public static final int ACTIVITY_SWITCH_REGION_HOME = 501;
	public static final int ACTIVITY_SWITCH_REGION_COMPILE = 502;
	public static final int ACTIVITY_AFTER_VALIDATE_SYNCHRONIZE	= 503;
	public static final int ACTIVITY_BACKUP = 504;
	public static final int ACTIVITY_BACKTO_TELEDIT = 505;
	public static final int ACTIVITY_COPYTO_SAVE = 506;
	public static final int PHOTO_PICKED_WITH_DATA = 507;
	public static final int ACTIVITY_AFTER_EDIT = 508;
	public static int RESULT_VALIDATE = 509;
	
	/**
	 * Preference key strings; each value is distinct, so entries stored under different keys never
	 * overwrite one another.
	 */
	public static final String KEY_AUTO_UPDATE = "preferences_auto_update";
	public static final String KEY_AUTO_UPDATE_INTERVAL = "preferences_auto_update_interval";
	public static final String KEY_AUTO_UPDATE_NOTDISTURB = "preferences_notdisturbme";
	public static final String KEY_AUTO_UPDATE_VIBRATE = "preferences_auto_update_vibrate";
	public static final String KEY_AUTO_UPDATE_SOUND = "alerts_ringtone";
	public static final String KEY_AUTO_UPDATE_SHOWNOTI = "preferences_auto_update_shownoti";

	public static final String KEY_QUERYLANGUAGE = "preferences_querylanguage";
	public static final String KEY_PROXY = "preferences_httpproxy";
	public static final String KEY_SHAKE_UPDATE = "preferences_shake_update";
	public static final String KEY_MARS = "preferences_mars";

	/**
	 * Keys for the last stored latitude and longitude, kept as two separate entries.
	 */
	public static final String LAST_LOCATION_LAT = "KEY_LAST_LOCATION_LAT";
	public static final String LAST_LOCATION_LON = "KEY_LAST_LOCATION_LON";
	
	/**
	 * Edition levels 0 to 3; Custom.EDITION starts at EDITION_FREE, and these levels can
	 * themselves be reassigned since they are not final.
	 */
	public static int EDITION_FREE = 0;
	public static int EDITION_UNREGISTERED = 1;
	public static int EDITION_REGISTERED = 2;
	public static int EDITION_FULL = 3;
	public static String KEY_EDITION = "KEY_EDITION";
	// 180 hours in milliseconds
	public static long CheckRegInterval=1000L * 60 * 60 * 180;
		
	public static String KEY_LASTCHECKVERSION = "KEY_LASTCHECKVERSION";
	public static String KEY_PREFER_AREA = "KEY_PREFER_AREA";
	public static String KEY_REGVALIDATION = "KEY_REGVALIDATION";
	public static String KEY_REGCODE = "KEY_REGCODE";
	public static String KEY_LASTCHECKREG = "KEY_LASTCHECKREG";
	public static String KEY_FIRSTTIME = "KEY_FIRSTTIME";
	public static String KEY_LOGIN_USR = "KEY_LOGIN_USR";
	public static String KEY_LOGIN_PWD = "KEY_LOGIN_PWD";
	public static String KEY_LOGIN_ISUID = "KEY_LOGIN_ISUID";
	public static String KEY_LOGIN_ISSAVE = "KEY_LOGIN_ISSAVE";
	public static String KEY_SORT_TYPE = "KEY_SORT_TYPE";
	public static String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";
	public static String KEY_DIALOG = "KEY_DIALOG";
	/**
	 * Count limits of 3 and 1, both not final.
	 */
	public static int LIMIT_PACKET_COUNT = 3;
	public static int LIMIT_TEL_COUNT = 1;

	/**
	 * Flags 0 to 2, one per backup action: upload, restore or login.
	 */
	public static final int FLAG_BACKUP_UPLOAD = 0;	
	public static final int FLAG_BACKUP_RESTORE = 1;
	public static final int FLAG_BACKUP_LOGIN = 2;
	
	public static final String KEY_COMPANYLIST_MODE = "KEY_COMPANYLIST_MODE";
	public static final String KEY_REGIONLIST_MODE = "KEY_REGIONLIST_MODE";
	
	// operation
	public static final int DATE_DIALOG_ID = 18;
	/**
	 * Dialog ids run 12 to 19 here and 40 to 51 below, with gaps, and no two share a value.
	 */
	public static final int DIALOG_ASKTOREGISTER = 19;
	public static final int DIALOG_ASK_UPDATETOFULL = 12;
	public static final int DIALOG_UPLOAD = 13;
	public static final int DIALOG_RESTORE = 14;
	public static final int DIALOG_INFO = 15;
	public static final int DIALOG_NOT_COMPLETE = 16;
	public static final int DIALOG_QUITANDSAVE = 17;
	
	public static final int DIALOG_1STTIP_SWITCHAREA = 43;
	public static final int DIALOG_ASKTODELETE = 46;
	public static final int DIALOG_ASKTODELETEALL = 47;
	public static final int DIALOG_CLOSE = 48;
	public static final int DIALOG_ZXING_NOT_INSTALLED = 49;
	public static final int DIALOG_ASK_TO_INSTALL_ZXING = 50;
	public static final int DIALOG_NOCAMERA = 51;
	
	//value for change operation mode
	public static final int MODE_TELLIST = 52;
	/**
	 * Mode values 52 to 60 start just past the highest dialog id, 51, so a mode value never equals
	 * a dialog id.
	 */
	public static final int MODE_NEW = 53;
	public static final int MODE_EDIT = 54;
	public static final int MODE_COPY = 55;
	public static final int TEXTSCAN = 56;
	public static final int COPYTO = 57;
	public static final int MODE_HOME = 58;
	public static final int MODE_COMPILE = 59;
	public static final int ADDNEW = 60;
	
	/**
	 * Even values sort ascending and odd values descending; value / 2 gives date (0), status (1)
	 * or note (2), e.g. SORT_NOTEDESC = 5 gives 5 / 2 = 2 (note) and 5 % 2 = 1 (descending).
	 */
	public static final int SORT_DATEASC = 0;
	public static final int SORT_DATEDESC = 1;
	public static final int SORT_STATUSASC = 2;
	public static final int SORT_STATUSDESC = 3;
	public static final int SORT_NOTEASC = 4;
	public static final int SORT_NOTEDESC = 5;
	
	// Result codes
	public static final int CODE_NONE = 0;
	/**
	 * Result codes sit in three runs: 0 to 6, 20 to 38, and 51 to 52.
	 */
	public static final int CODE_FAILED_TO_LOADCONTENT = 1;
	public static final int CODE_SUCC_TO_LOADCONTENT = 2;
	public static final int CODE_FAILED_TO_LOADCONTENT_CONTINUE = 3;
	public static final int CODE_SUCC_TO_LOADCONTENT_CONTINUE = 4;
	public static final int CODE_SUC_REGISTER = 5;
	public static final int CODE_SUC_REGISTER_FAIL = 6;
	public static final int CODE_SUC_TOCHECKVERSION_HASNEW = 20;
	public static final int CODE_SUC_TOCHECKVERSION_NONEW = 21;
	public static final int CODE_FAIL_TOCHECKVERSION = 22;
	public static final int CODE_FAIL_NEEDUPDATE = 23;
	public static final int CODE_SUC_UPLOAD = 24;
	public static final int CODE_FAIL_UPLOAD = 25;
	public static final int CODE_FAIL_AUTH_UPLOAD = 26;
	public static final int CODE_SUC_RESTORE = 27;
	public static final int CODE_FAIL_RESTORE_NODATA = 28;
	public static final int CODE_FAIL_AUTH_RESTORE = 29;
	public static final int CODE_SUC_LOGIN = 30;
	public static final int CODE_FAIL_AUTH_LOGIN = 31;
	public static final int CODE_SUC_TO_LISTWORD = 32;
	public static final int CODE_FAIL_TO_LISTWORD = 33;
	public static final int CODE_FAIL_TO_FINDWORD = 34;
	public static final int CODE_SUC_TO_CALLTIP = 35;
	public static final int CODE_SUC_TO_ADDPACKET = 36;
	public static final int CODE_FAIL_TO_ADDPACKET = 37;
	public static final int CODE_FAIL_REGISTER = 38;
	public static final int CODE_SUC_GETCAPTCHA = 51;
	public static final int CODE_FAIL_GETCAPTCHA = 52;
	
	public static final int CODE_FAIL_RESTORE = 5; 
	
	/**
	 * Request ids 610 and 612, with RESULT_OK at 600 in the same range.
	 */
	public static final int REQUEST_SCAN_CODE = 610; 
	public static final int REQUEST_SCAN_NOTE = 612; 
	
	public static final int RESULT_OK = 600; 
	
	public static final int DIALOG_SELECT_COMPANY = 41;
	public static final int DIALOG_LOADING = 40;
	public static final int DIALOG_CALL_OPERATIONMENU = 45;
}
