package net.dallafen.packetracerlib.data;

/**
 * A reply of the backup service: result code, time of the stored backup, its name, the raw
 * backup data as Base64 text, and the account's display name and uid.
 */
public class Back {
	private int code = 0;
	private long modified = 0;
	private String name = "";
	private String rawdata = "";
	private String username = "";
	private int uid = 0;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRawdata() {
		return rawdata;
	}

	public void setRawdata(String rawdata) {
		this.rawdata = rawdata;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
