/*
 * Read-only result object with no setters, so only the native side writes its fields.
 */
package com.drarilio.data;

/**
 * Forward-collision result that the engine fills: state 1 warns, 0 not; distance to the car ahead
 * in metres, 0 when none is seen.
 */
public class FcwInfo {

	private int state;
	private float distance;

	public int getState() {
		return state;
	}

	public float getDistance() {
		return distance;
	}
}
