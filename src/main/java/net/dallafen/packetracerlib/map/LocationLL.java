/*
 * Mutable holder for a longitude/latitude pair as ints; LocationTask fills it with degrees times
 * 1E6.
 */
package net.dallafen.packetracerlib.map;

public class LocationLL {

	int lastlat;
	int lastlon;

	public int getLastlat() {
		return lastlat;
	}

	public void setLastlat(int lastlat) {
		this.lastlat = lastlat;
	}

	public int getLastlon() {
		return lastlon;
	}

	public void setLastlon(int lastlon) {
		this.lastlon = lastlon;
	}

	/**
	 * Longitude comes first.
	 */
	public void setLastlonlat(int lastlon, int lastlat) {
		this.lastlon = lastlon;
		this.lastlat = lastlat;
	}
}
