/*
 * Shared string constants: the server endpoints used for device verification, key creation, the
 * device test and UUID requests, the SDK version string, and the field names used in request
 * parameter maps and handler message bundles.
 */
package com.drarilio.adas;

public class AdasConstants {

	public static final String CAHRSET_UTF8 = "UTF-8";
	// 验证设备是否授权的url
	public static final String VERIFY_URL = "http://sdk.vendor.example:80/imie_requst";
	public static final String UPLOAD_URL = "http://sdk.vendor.example:80/token_requst";

	public static final String CREATE_KEY_URL = "http://sdk.vendor.example:80/create_key";

	public static final String IMEI_TEST_URL = "http://sdk.vendor.example:80/imei_test";

	// 获取UUID
	public static final String REQUEST_UUID_URL = "http://sdk.vendor.example:80/get_uuid";

	/**
	 * AdasEntryDevice reads the number after the last dot: "0.0.4" gives 4, and a value of 4 or
	 * more adds a native sign to the verify request.
	 */
	public static final String VERSION = "0.0.4";

	private static final String TIME_OUT = "time out";

	public static final String STR_IMEI = "imei";
	public static final String STR_MAC = "mac";
	public static final String STR_SN = "sn";

	public static final String STR_VERSION = "version";

	public static final String STR_RESULT = "result";

	/**
	 * Same text as the private TIME_OUT.
	 */
	public static final String STR_TIME_OUT = "time out";

	public static final String STR_SIGN = "sign";
	public static final String STR_TIMESTAMP = "timestamp";
	public static final String STR_MERCHANTID = "merchantId";
	public static final String STR_UUID = "uuid";

}
