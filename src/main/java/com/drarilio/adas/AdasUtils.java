/*
 * Static helpers for the library: logging to logcat and, in debug builds, to a shared append-only
 * file; MD5 signing; device and network queries; and whole-file reads and writes that keep the
 * uuid and secret key between runs. File reads and writes turn I/O errors into a log line, so
 * callers get an empty string or nothing instead of an exception.
 */
package com.drarilio.adas;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarilio.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdasUtils {

	private static final String TAG = "AdasSdk";
	/**
	 * Opened lazily by d and shared by all threads; the two synchronized methods guard it with the
	 * class lock.
	 */
	private static Writer sLogWriter;

	public static void d(String msg) {
		d(TAG, msg);
	}

	/**
	 * Logs, and while BuildConfig.DEBUG also appends to adas_log.txt in the temporary dir (the
	 * app's cache dir on a device) until closeLogWriter.
	 */
	public static synchronized void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		if (!BuildConfig.DEBUG) {
			return;
		}
		try {
			if (sLogWriter == null) {
				// Append mode keeps lines from earlier runs; after closeLogWriter, the next call
				// reopens the same file.
				sLogWriter = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "adas_log.txt"), true);
			}
			sLogWriter.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
			// Flushed per line, so the file is current even if the process stops without
			// closeLogWriter.
			sLogWriter.flush();
		} catch (IOException e) {
			Log.e(TAG, "log file: " + e);
		}
	}

	public static synchronized void closeLogWriter() {
		if (sLogWriter != null) {
			try {
				sLogWriter.close();
			} catch (IOException e) {
				Log.e(TAG, "log file: " + e);
			}
			sLogWriter = null;
		}
	}

	/**
	 * The device code: the IMEI (BuildConfig.ADAS_VERSION_CODE is "imei").
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs READ_PHONE_STATE; Host grants it in the tests before this is read.
		return tm.getDeviceId();
	}

	/**
	 * Upper-case hex MD5 of the string's UTF-8 bytes.
	 */
	public static String getStrMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(AdasConstants.CAHRSET_UTF8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// A negative byte prints as its unsigned value, so -16 becomes F0; every byte
				// gives exactly two digits, 32 in all.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// Turned into an unchecked exception, so callers need no handler for a missing
			// algorithm or charset.
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	public static void saveSecretKey(String path, String key) {
		writeFile(path, key);
	}

	public static String getLocalSecretKey(String path) {
		return readFile(path);
	}

	public static void saveUuid(String path, String uuid) {
		writeFile(path, uuid);
	}

	public static String getLocalUuid(String path) {
		return readFile(path);
	}

	/**
	 * Copies the asset into the files dir under the same name.
	 */
	public static void copyAssetsFile(Context context, String name) throws IOException {
		// Overwrites any file of that name in the files dir; copy closes both streams.
		copy(context.getAssets().open(name), new FileOutputStream(new File(context.getFilesDir(), name)));
	}

	/**
	 * Copies in to out and closes both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 only at end of stream; short reads are written with their real
			// length n.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Replaces the whole file; failures are only logged, so a caller cannot tell that a write was
	 * lost.
	 */
	private static void writeFile(String path, String text) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(text.getBytes(AdasConstants.CAHRSET_UTF8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			d(TAG, "write " + path + " fail: " + e);
		}
	}

	/**
	 * The file's text, or "" when it is missing or can't be read.
	 */
	private static String readFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(new FileInputStream(file), out);
			return out.toString(AdasConstants.CAHRSET_UTF8);
		} catch (IOException e) {
			d(TAG, "read " + path + " fail: " + e);
			return "";
		}
	}
}
