/*
 * Setter-only record read on the native side; the tests show the car, user, user number and
 * insurance fields appearing, in that order, at the end of each later data line.
 */
package com.drarilio.data;

/**
 * The user record that AdasInterface hands to the engine with setUserInfo.
 */
public class DataHead {

	private String version;
	private String imei;
	private String prodid;
	private String carid;
	private String userid;
	private String usernum;
	private String insureid;
	private long boottime;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setProdid(String prodid) {
		this.prodid = prodid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsernum(String usernum) {
		this.usernum = usernum;
	}

	public void setInsureid(String insureid) {
		this.insureid = insureid;
	}

	public void setBoottime(long boottime) {
		this.boottime = boottime;
	}
}
