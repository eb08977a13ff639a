/*
 * Registers the device with the server on a background thread and reports the outcome as an
 * integer through EntryDeviceCallback.onSuccess. A signed device test comes first. Only when it
 * returns data -1 does a key-creation request follow, and on resultCode 0 a verify request, whose
 * key and server time are stored to a file and checked natively. Codes: -1 means no network, -2
 * means the test returned other data, -3 means key creation failed, and 0 means the verify step
 * was reached.
 */
package com.drarilio.adas;

import android.content.Context;

import com.drarilio.BuildConfig;
import com.drarilio.adas.net.RequestManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdasEntryDevice {
	
	/**
	 * The callback runs on the new worker thread, not on the caller's thread.
	 */
	public static void entryDeviceCode(final Context context,final EntryDeviceCallback callback){
		
		new Thread() {

			@Override
			public void run() {
				super.run();
				String deviceCode = AdasUtils.getDeviceCode(context);
				Map<String, String> map = new HashMap<String, String>();
				String timestamp = String.valueOf(System.currentTimeMillis());
				map.put("IMEIS", deviceCode);
				map.put(AdasConstants.STR_TIMESTAMP, timestamp);
				map.put(AdasConstants.STR_MERCHANTID, BuildConfig.ADAS_VERSION_MERCHANTID);
				// Sign example: the merchant id is MD5-hashed and lowercased, the timestamp is
				// prepended, and the result is hashed and lowercased again. The same map is sent
				// to both the test and the create-key endpoints.
				map.put("sign",
						AdasUtils.getStrMd5(

								timestamp + AdasUtils
										.getStrMd5(BuildConfig.ADAS_VERSION_MERCHANTID).toLowerCase()).toLowerCase());

				// The network check comes after the map is built, and returns -1 without sending
				// anything.
				if(!AdasUtils.isNetworkConnected(context)){
					callback.onSuccess(-1);
					return;
				}
				String msgString = RequestManager.getInstance(context)
						.getReponseByPostMethod(
								AdasConstants.IMEI_TEST_URL, map);
				AdasUtils.d(msgString);
				try {
					JSONObject jsonObject = new JSONObject(msgString);
					// "data" is read as a string and parsed as an integer; only -1 continues the
					// chain.
					int data = Integer.valueOf(jsonObject.getString("data"));
					if (data == -1) {

						msgString = RequestManager.getInstance(context)
								.getReponseByPostMethod(
										AdasConstants.CREATE_KEY_URL, map);
						AdasUtils.d(msgString);

						jsonObject = new JSONObject(msgString);
						if (jsonObject.getInt("resultCode") == 0) {
							// The verify request uses a new map keyed by device code and version;
							// the timestamp and merchant fields are not included.
							map = new HashMap<String, String>();
							map.put(AdasConstants.STR_IMEI, deviceCode);
							map.put(AdasConstants.STR_VERSION,
									AdasConstants.VERSION);

							// The version is parsed this way: lastIndexOf(".") is 3 in "0.0.4", so
							// substring(4) gives "4".
							int imeiLast = Integer.valueOf(AdasConstants.VERSION.substring(AdasConstants.VERSION.lastIndexOf(".")+1));
							if(imeiLast >= 4){
								map.put(AdasConstants.STR_SIGN,
										AdasJniInterface.getSecureCode());
							}


							msgString = RequestManager
									.getInstance(context)
									.getReponseByPostMethod(
											AdasConstants.VERIFY_URL, map);
							AdasUtils.d(msgString);
							jsonObject = new JSONObject(msgString);
							int ret = jsonObject.getInt("ret");
							if (ret == 0) {
								String key = jsonObject.getString("key");
								String systime = jsonObject.getString("systime");
								// The key and time are saved as "key,systime" in a file named
								// SecretKey under the app files directory, the same path
								// AdasInterface writes.
								String path = context.getFilesDir().toString()
										+ File.separator + "SecretKey";
								AdasUtils.saveSecretKey(path, key + ","
										+ systime);
								AdasJniInterface.verifySecretKey(context, key,
										"DS3212");
							}

							// Reported even when the verify reply has a nonzero ret and nothing
							// was saved.
							callback.onSuccess(0);

						} else {
							callback.onSuccess(-3);
						}
					}else{
						callback.onSuccess(-2);
					}	


				} catch (JSONException e) {
					// On a JSON parse failure the callback is never invoked.
					e.printStackTrace();
				}

			}
		}.start();
	}

}
