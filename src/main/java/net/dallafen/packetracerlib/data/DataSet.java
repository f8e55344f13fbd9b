/*
 * Carries the outcome of one operation: a result code from Const, starting at CODE_NONE, plus
 * content text, a synchronisation position starting at 0 and a location, each left null or 0 until
 * its setter runs.
 */
package net.dallafen.packetracerlib.data;

import net.dallafen.packetracerlib.map.LocationLL;

public class DataSet {
	int code = Const.CODE_NONE;
	String conent = null;
	int synPointer = 0;
	LocationLL location = null;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getConent() {
		return conent;
	}

	public void setConent(String conent) {
		this.conent = conent;
	}	
	
	public int getSynPointer() {
		return synPointer;
	}

	public void setSynPointer(int synPointer) {
		this.synPointer = synPointer;
	}

	public LocationLL getLocation() {
		return location;
	}

	public void setLocation(LocationLL location) {
		this.location = location;
	}
}
