package net.dallafen.packetracerlib.data;

/**
 * One carrier entry of Company: its id, label, colour as six hex digits without '#', and the
 * pinyin text used to sort and search Chinese labels (empty when the label needs none).
 */
public class ComObj {
	private String label = "";
	private int value = 0;
	private String color = "";
	private String pinyin = "";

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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
