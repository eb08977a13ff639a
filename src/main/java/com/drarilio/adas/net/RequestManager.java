/*
 * Sends form-encoded POSTs with HttpURLConnection and reads the whole reply body as UTF-8 text.
 * Every I/O failure becomes a returned sentinel string rather than an exception, so callers must
 * compare the result with AdasConstants.STR_TIME_OUT.
 */
package com.drarilio.adas.net;

import android.content.Context;

import com.drarilio.adas.AdasConstants;
import com.drarilio.adas.AdasUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RequestManager {

	/**
	 * Applied separately to connecting and to reading, so one post can take about 20 s before it
	 * fails.
	 */
	private static final int TIMEOUT_MS = 10000;
	private static RequestManager sInstance;

	public static synchronized RequestManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RequestManager();
		}
		return sInstance;
	}

	/**
	 * Posts the map as a UTF-8 form and returns the answer's body, or AdasConstants.STR_TIME_OUT
	 * when the request fails.
	 */
	public String getReponseByPostMethod(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs follow the map's iteration order, which a HashMap does not fix; keys and
			// values are encoded, and a null value is sent as the text null.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), AdasConstants.CAHRSET_UTF8)).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), AdasConstants.CAHRSET_UTF8));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes(AdasConstants.CAHRSET_UTF8));
			out.close();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// copy closes the stream; an HTTP error status makes getInputStream throw, so that
			// case also ends in the sentinel.
			AdasUtils.copy(conn.getInputStream(), body);
			return body.toString(AdasConstants.CAHRSET_UTF8);
		} catch (IOException e) {
			AdasUtils.d("post " + url + " fail: " + e);
			return AdasConstants.STR_TIME_OUT;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
