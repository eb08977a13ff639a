/*
 * Plain holder of three on/off flags that setConfig passes to the engine; every detection starts
 * enabled, and the tests show that a disabled one makes its result getter return null or 0.
 */
package com.drarilio.data;

/**
 * Which detections the engine runs: 1 on, 0 off.
 */
public class AdasConfig {

	private int isLdwEnable = 1;
	private int isFcwEnable = 1;
	private int isStopgoEnable = 1;

	public int getIsLdwEnable() {
		return isLdwEnable;
	}

	public void setIsLdwEnable(int isLdwEnable) {
		this.isLdwEnable = isLdwEnable;
	}

	public int getIsFcwEnable() {
		return isFcwEnable;
	}

	public void setIsFcwEnable(int isFcwEnable) {
		this.isFcwEnable = isFcwEnable;
	}

	public int getIsStopgoEnable() {
		return isStopgoEnable;
	}

	public void setIsStopgoEnable(int isStopgoEnable) {
		this.isStopgoEnable = isStopgoEnable;
	}
}
