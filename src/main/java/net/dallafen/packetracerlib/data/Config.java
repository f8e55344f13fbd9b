/*
 * Holds settings in memory as a process-wide singleton: preferred area, first-run flag,
 * registration and login details, last coordinates and check timestamps. Access is through plain
 * getters and setters that neither validate nor persist anything. The static edition, ad and
 * service flags are copied from Custom when the class loads and are separate from the per-instance
 * fields.
 */
package net.dallafen.packetracerlib.data;

/***
 * In-memory cache of settings.
 * it mirrors settings
 * 
 */
public class Config {

	/**
	 * Static and read once at class load; the sliding menu compares it against
	 * Const.EDITION_UNREGISTERED, and it is distinct from the instance field edition, which starts
	 * at 0 and changes only through setEdition.
	 */
	public static int EDITION = Custom.EDITION;
	public static boolean useAd = Custom.USEAD;
	public static boolean allowMarketUpdate = Custom.ALLOWMARKETUPDATE;

	public static boolean useGoogleService = Custom.USEGOOGLESERVICE;

	public int getLastlon() {
		return lastlon;
	}

	public int getLastlat() {
		return lastlat;
	}

	/**
	 * Longitude comes first, then latitude; because both are int, swapped arguments would not be
	 * caught by the compiler.
	 */
	public void setLastlonlat(int lastlon, int lastlat) {
		this.lastlon = lastlon;
		this.lastlat = lastlat;
	}

	int lastlat;
	int lastlon;

	private static Config instance = null;

	/**
	 * Created on first call; every later call returns that same object, so all fields act as
	 * shared global state.
	 */
	public static Config getInstance() {
		if (instance == null)
			instance = new Config();
		return instance;
	}

	private int edition;

	private String regValidation = "";
	private String regCode = "";

	private long lastCheckVersionDate = 0;
	private long lastCheckReg = 0;

	private boolean regValidate = false;
	/**
	 * Defaults to Area.GLOBAL (0) and is what the sliding menu passes as the AREA_ID extra when
	 * opening the region list.
	 */
	private int preferArea = Area.GLOBAL;

	/**
	 * Starts true for each new instance and changes only through setFirstTime.
	 */
	private boolean firstTime=true;

	private String mars = "";
	/**
	 * Defaults to an empty array rather than null, so length can be read before any set;
	 * getMarsvalue returns this same array, so a caller modifying it changes what Config holds.
	 */
	private int[] marsvalue = new int[] {};

	String username = "";
	String password = "";
	boolean isuid = false;
	boolean issave = false;
	int uid = 0;

	String usernameDisplay = "";
	boolean isLogin = false;
	int sortType = 0;

	/**
	 * @return if is first time using
	 */
	public boolean isFirstTime() {
		return firstTime;
	}

	/**
	 * @param firstTime
	 *            if is first time
	 */
	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}

	public String getMars() {
		return mars;
	}

	public void setMars(String mars) {
		this.mars = mars;
	}

	public int[] getMarsvalue() {
		return marsvalue;
	}

	public void setMarsvalue(int[] marsvalue) {
		this.marsvalue = marsvalue;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isIsuid() {
		return isuid;
	}

	public void setIsuid(boolean isuid) {
		this.isuid = isuid;
	}

	public boolean isIssave() {
		return issave;
	}

	public void setIssave(boolean issave) {
		this.issave = issave;
	}

	public int getEdition() {
		return edition;
	}

	public void setEdition(int edition) {
		this.edition = edition;
	}

	public String getRegValidation() {
		return regValidation;
	}

	public void setRegValidation(String regValidation) {
		this.regValidation = regValidation;
	}

	public boolean isRegValidate() {
		return regValidate;
	}

	public void setRegValidate(boolean regValidate) {
		this.regValidate = regValidate;
	}

	public int getPreferArea() {
		return preferArea;
	}

	public void setPreferArea(int preferArea) {
		this.preferArea = preferArea;
	}

	public String getRegCode() {
		return regCode;
	}

	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}

	public long getLastCheckReg() {
		return lastCheckReg;
	}

	public void setLastCheckReg(long lastCheckReg) {
		this.lastCheckReg = lastCheckReg;
	}

	public long getLastCheckVersionDate() {
		return lastCheckVersionDate;
	}

	public void setLastCheckVersionDate(long lastCheckVersionDate) {
		this.lastCheckVersionDate = lastCheckVersionDate;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsernameDisplay() {
		return usernameDisplay;
	}

	public void setUsernameDisplay(String usernameDisplay) {
		this.usernameDisplay = usernameDisplay;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

}
