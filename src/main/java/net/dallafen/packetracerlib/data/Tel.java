package net.dallafen.packetracerlib.data;

/**
 * One saved carrier phone number. id is the row id in telmanager, 0 until stored.
 */
public class Tel {
	private int id = 0;
	private int company = 0;
	private String telNumber = "";
	private String label = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCompany() {
		return company;
	}

	public void setCompany(int company) {
		this.company = company;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
