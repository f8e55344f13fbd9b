package net.dallafen.packetracerlib.data;

/**
 * One area entry of Area: its label and its area id.
 */
public class AreaObj {
	private String label = "";
	private int value = 0;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
