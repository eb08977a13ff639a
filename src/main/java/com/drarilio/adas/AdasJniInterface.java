/*
 * Static bindings to the native vision library: init with a path, feed frames through the lane,
 * car or combined calls, then read results, config and licence data back as the data classes.
 */
package com.drarilio.adas;

import android.content.Context;

import com.drarilio.data.AdasConfig;
import com.drarilio.data.DataHead;
import com.drarilio.data.FcwInfo;
import com.drarilio.data.GpsInfo;
import com.drarilio.data.LdwInfo;

/**
 * The vision engine. Frames for the lane, track and car calls are 640x360, 3 bytes a pixel;
 * speed is the own speed in m/s, -1 when unknown.
 */
public class AdasJniInterface {

	static {
		// Runs once, when the class is first used; every native method here fails until the
		// library has loaded.
		System.loadLibrary("adasjni");
	}

	public static native int adasInit(String path);

	public static native int adasRelease();

	public static native int adasLaneDetect(byte[] img, float speed);

	public static native int adasCarTrack(byte[] img, float speed);

	public static native int adasCarDetect(byte[] img, float speed);

	/**
	 * Unlike the three fixed-size calls, this one takes the frame size and bytes per pixel
	 * explicitly; the tests pass 320, 180 and 3.
	 */
	public static native int adasProcessInC(byte[] img, int width, int height, int dim, float speed);

	public static native LdwInfo adasGetLdwInfo();

	public static native FcwInfo adasGetFcwInfo();

	public static native int adasGetStopGo();

	public static native void setConfig(AdasConfig config);

	public static native AdasConfig getAdasConfig();

	public static native void setUserInfo(DataHead head);

	public static native int saveRegularData(GpsInfo gps, int motion, int direction, float turnAngle, int isImageSave);

	/**
	 * The licence check: 1 when the key is valid for this device.
	 */
	public static native int verifySecretKey(Context context, String key, String code);

	public static native String getSecureCode();
}
