package net.dallafen.packetracerlib.data;

import net.dallafen.packetracerlib.map.LocationLL;

/**
 * One tracking event of a packet. The texts start empty, never null.
 */
public class Event {
	private String datestr = "";
	private String location = "";
	private String desc = "";
	/**
	 * The geocoded position of location, set once the map has looked it up.
	 */
	private LocationLL locationLL = null;

	public String getDatestr() {
		return datestr;
	}

	public void setDatestr(String datestr) {
		this.datestr = datestr;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setLocationLL(LocationLL locationLL) {
		this.locationLL = locationLL;
	}
}
