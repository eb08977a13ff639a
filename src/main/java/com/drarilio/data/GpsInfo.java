/*
 * Mutable fix record; only flag and speed can be read back on the Java side, and the other fields
 * are set for the engine.
 */
package com.drarilio.data;

/**
 * The latest GPS fix as AdasGps keeps it and the engine reads it: flag 1 valid, 0 none; speed in
 * m/s, -1 unknown; time in epoch seconds.
 */
public class GpsInfo {

	private int flag;
	/**
	 * Starts at -1, so an object never given a fix reports an unknown speed.
	 */
	private float speed = -1;
	private float lat;
	private float lon;
	private long time;
	private float heading;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}
}
