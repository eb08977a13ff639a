/*
 * Read-only lane result; its single state field is written natively.
 */
package com.drarilio.data;

/**
 * Lane-departure result that the engine fills: state 0 none, 1 left, 2 right.
 */
public class LdwInfo {

	private int state;

	public int getState() {
		return state;
	}
}
