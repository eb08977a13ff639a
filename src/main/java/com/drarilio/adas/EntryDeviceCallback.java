/*
 * Receives the registration result as a single integer code.
 */
package com.drarilio.adas;

/**
 * Answer of AdasEntryDevice.entryDeviceCode: -1 offline, -2 device known, -3 key refused, 0 done.
 */
public interface EntryDeviceCallback {

	void onSuccess(int code);
}
