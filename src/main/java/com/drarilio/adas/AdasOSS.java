/*
 * Decides whether images may be transmitted, using only the current connectivity of the stored
 * context.
 */
package com.drarilio.adas;

import android.content.Context;

public class AdasOSS {

	private Context mContext;

	public AdasOSS(Context context) {
		mContext = context;
	}

	/**
	 * 1 while the network is connected (images are kept for upload), else 0.
	 */
	public int getIsImageTransmit() {
		return AdasUtils.isNetworkConnected(mContext) ? 1 : 0;
	}
}
