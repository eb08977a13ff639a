/*
 * Single-method listener that a collision detector calls with the motion state.
 */
package com.drarilio.adas;

/**
 * Told of a collision; state is the motion state, 9 (sudden bump).
 */
public interface AdasCollisionCallback {

	void collision(int state);
}
