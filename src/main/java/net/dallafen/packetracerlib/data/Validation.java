package net.dallafen.packetracerlib.data;

/**
 * A captcha reply of the tracking service: result code, captcha type, the image as Base64 text,
 * the session and the parameters p0 to p3 to send back with the code the user typed. The KEY_
 * strings name these values in the Bundle that ValidateDialog returns.
 */
public class Validation {
	public static final String KEY_CODEFROMUSER = "KEY_CODEFROMUSER";
	public static final String KEY_SESSION = "KEY_SESSION";
	public static final String KEY_P0 = "KEY_P0";
	public static final String KEY_P1 = "KEY_P1";
	public static final String KEY_P2 = "KEY_P2";
	public static final String KEY_P3 = "KEY_P3";

	private int code = 0;
	private int type = 0;
	private String image = "";
	private String sesssion = "";
	private String p0 = "";
	private String p1 = "";
	private String p2 = "";
	private String p3 = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSesssion() {
		return sesssion;
	}

	public void setSesssion(String sesssion) {
		this.sesssion = sesssion;
	}

	public String getP0() {
		return p0;
	}

	public void setP0(String p0) {
		this.p0 = p0;
	}

	public String getP1() {
		return p1;
	}

	public void setP1(String p1) {
		this.p1 = p1;
	}

	public String getP2() {
		return p2;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public String getP3() {
		return p3;
	}

	public void setP3(String p3) {
		this.p3 = p3;
	}
}
