/*
 * Builds the form for each licence request and posts it synchronously through RequestManager on
 * the caller's thread. Both methods use the shared context set by getInstance. requestSecretKey
 * returns nothing: it delivers its answer as a Handler message, so setHandler must come first.
 */
package com.drarilio.adas;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drarilio.BuildConfig;
import com.drarilio.adas.net.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The uuid and secret-key requests to the maker's server.
 */
public class AdasNet {

	private static AdasNet sInstance;
	private Context mContext;
	private Handler mHandler;

	/**
	 * The one instance, working with the context of the latest caller.
	 */
	public static synchronized AdasNet getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdasNet();
		}
		// Replaced on every call, so all holders of the instance use whichever context was passed
		// last.
		sInstance.mContext = context;
		return sInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Posts the device code, merchant id, timestamp and sign; returns the answer.
	 */
	public String requestUuid() {
		Map<String, String> map = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());
		map.put("IMEIS", AdasUtils.getDeviceCode(mContext));
		map.put(AdasConstants.STR_TIMESTAMP, timestamp);
		map.put(AdasConstants.STR_MERCHANTID, BuildConfig.ADAS_VERSION_MERCHANTID);
		// The sign changes with the timestamp: it is the lower-case MD5 of the timestamp followed
		// by the lower-case MD5 of the merchant id.
		map.put(AdasConstants.STR_SIGN, AdasUtils.getStrMd5(timestamp
				+ AdasUtils.getStrMd5(BuildConfig.ADAS_VERSION_MERCHANTID).toLowerCase()).toLowerCase());
		return RequestManager.getInstance(mContext).getReponseByPostMethod(AdasConstants.REQUEST_UUID_URL, map);
	}

	/**
	 * Asks for the device's key; the answer goes to the handler as message 1, under
	 * AdasConstants.STR_RESULT.
	 */
	public void requestSecretKey(String deviceCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(AdasConstants.STR_IMEI, deviceCode);
		map.put(AdasConstants.STR_VERSION, AdasConstants.VERSION);
		map.put(AdasConstants.STR_SIGN, AdasJniInterface.getSecureCode());
		// Blocks for up to the connect and read timeouts; a failed post still yields a message,
		// carrying AdasConstants.STR_TIME_OUT.
		String result = RequestManager.getInstance(mContext).getReponseByPostMethod(AdasConstants.VERIFY_URL, map);
		// mHandler stays null until setHandler is called, and this line then throws.
		Message msg = mHandler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putString(AdasConstants.STR_RESULT, result);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
