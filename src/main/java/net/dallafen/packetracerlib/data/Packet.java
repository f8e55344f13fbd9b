/*
 * Holds one tracked packet as a mutable bean: its tracking number, company, status code from
 * Status, note, creation and update times, latest status text and date, location, extra parameters
 * and a list of events. Every field has a non-null default, either an empty string, zero, an empty
 * array or an empty list, so a fresh packet can be read without null checks. The KEY_ strings name
 * seven of these fields. Getters hand out the stored list and array themselves, so callers share
 * them with the packet.
 */
package net.dallafen.packetracerlib.data;

import java.util.ArrayList;
import java.util.List;

public class Packet {

	private long created;

	/**
	 * A packet whose status is never set reports Status.Filiale (200), not Status.Unknown (104).
	 */
	private int status = Status.Filiale;

	private int company = 0;

	private String note = "";

	private int rsId = 0;

	private long lastDate;
	private String lastStatus = "";

	private String nativeUrl = "";

	private String lastDateStr = "";

	private String location = "";

	private List<Event> eventList = new ArrayList<Event>();

	public String getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}

	/**
	 * Returns the stored list itself, so adding or removing events through it changes this packet;
	 * setEventList stores whatever reference it is given, including null.
	 */
	public List<Event> getEventList() {
		return eventList;
	}

	public void setEventList(List<Event> eventList) {
		this.eventList = eventList;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNativeUrl() {
		return nativeUrl;
	}

	public void setNativeUrl(String nativeUrl) {
		this.nativeUrl = nativeUrl;
	}

	public String getLastDateStr() {
		return lastDateStr;
	}

	public void setLastDateStr(String lastDateStr) {
		this.lastDateStr = lastDateStr;
	}

	public int getCompany() {
		return company;
	}

	public void setCompany(int company) {
		this.company = company;
	}

	public int getRsId() {
		return rsId;
	}

	public void setRsId(int rsId) {
		this.rsId = rsId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	private long lastUpdateTime;
	private String number = "";
	private boolean loadEvent = false;
	/**
	 * Starts as an empty array, not null, so callers of getParams can loop over it until setParams
	 * stores something else.
	 */
	private String[] params = new String[0];

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public long getLastDate() {
		return lastDate;
	}

	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean getLoadEvent() {
		return loadEvent;
	}

	public void setLoadEvent(boolean loadEvent) {
		this.loadEvent = loadEvent;
	}

	/**
	 * Keys exist only for number, status, company, rsId, note, lastStatus and location; the
	 * remaining fields have none.
	 */
	public static final String KEY_NUMBER = "KEY_NUMBER";
	public static final String KEY_STATUS = "KEY_STATUS";
	public static final String KEY_COMPANY = "KEY_COMPANY";
	public static final String KEY_RSID = "KEY_RSID";
	public static final String KEY_NOTE = "KEY_NOTE";
	public static final String KEY_LAST_STATUS = "KEY_LAST_STATUS";
	public static final String KEY_LOCATION = "KEY_LOCATION";

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}
}
