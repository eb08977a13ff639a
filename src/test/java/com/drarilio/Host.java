/*
 * Drives a Robolectric phone for the tests. It grants permissions, adds sensors and a device id,
 * pushes sensor events and GPS fixes into the registered listeners, and builds synthetic frames.
 * It waits for conditions by sleeping in real time while idling the shadow main looper, where
 * posted work is queued.
 */
package com.drarilio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.drarilio.adas.AdasInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host app's part for the example and the tests: permissions, a device id, the sensors, GPS
 * fixes, sensor events and camera frames.
 */
public final class Host {

	/**
	 * Compared with AdasInterface.sDeviceCode in the tests, so it must match what TelephonyManager
	 * returns.
	 */
	public static final String DEVICE_ID = "866123456789012";

	private Host() {
	}

	/** The application with the manifest's permissions, a device id, an accelerometer and a gyroscope. */
	public static Application phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		SensorManager sm = app.getSystemService(SensorManager.class);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		return app;
	}

	public static void idle() {
		// Runs every task queued on the main looper; posted work, such as handler messages, waits
		// there until this is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one event of the sensor type to the registered listeners. */
	public static void sense(Application app, int type, float x, float y, float z) {
		SensorManager sm = app.getSystemService(SensorManager.class);
		Sensor sensor = sm.getDefaultSensor(type);
		// The timestamp is the real nanoTime, so successive events carry increasing times.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { x, y, z }).setTimestamp(System.nanoTime()).build(), sensor);
	}

	/** Steady gravity, long enough for the behaviour detector's gravity estimate to settle. */
	public static void settleGravity(Application app) {
		// One hundred identical readings of 9.81 m/s^2 on z.
		for (int i = 0; i < 100; i++) {
			sense(app, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		}
	}

	/** A jolt of x m/s^2 across the car, each try paced so the detector's worker takes it. */
	public static void jolt(Application app, float x, BooleanSupplier seen) {
		// Returns silently after five tries even if seen stays false, so the caller must check the
		// outcome itself.
		for (int i = 0; i < 5 && !seen.getAsBoolean(); i++) {
			sleep(100);
			// The jolt is on x, with gravity still on z.
			sense(app, Sensor.TYPE_ACCELEROMETER, x, 0, 9.81f);
			sleep(100);
			idle();
		}
	}

	/** A GPS fix, a second after the last (AdasGps asks for one a second at most). */
	public static void gpsFix(Application app, float speed) {
		// Each call moves the clock again, so successive fixes are always one second apart.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.23);
		loc.setLongitude(121.47);
		loc.setSpeed(speed);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(loc);
		idle();
	}

	/**
	 * A dark w x h frame, 3 bytes a pixel, with a bright lane mark on the bottom row laneOffset
	 * pixels left of the centre (none when 0) and a car in the centre column carRows rows above
	 * the bottom (none when 0).
	 */
	public static byte[] frame(int w, int h, int laneOffset, int carRows) {
		// Worked example for 640x360 with laneOffset 40: the bottom row is 359 and the pixel index
		// is 359*640+320-40 = 230040, so bytes 690120 to 690122 become 255. For carRows 36 the row
		// is 323, and bytes 621120 to 621122 are set.
		byte[] img = new byte[w * h * 3];
		if (laneOffset > 0) {
			java.util.Arrays.fill(img, ((h - 1) * w + w / 2 - laneOffset) * 3, ((h - 1) * w + w / 2 - laneOffset + 1) * 3, (byte) 255);
		}
		// Only positive values draw; a carRows of h or more gives a negative row, and Arrays.fill
		// throws.
		if (carRows > 0) {
			java.util.Arrays.fill(img, ((h - 1 - carRows) * w + w / 2) * 3, ((h - 1 - carRows) * w + w / 2 + 1) * 3, (byte) 255);
		}
		return img;
	}

	/** adasInit, then waits until the three detection workers wait for frames. */
	public static int init(AdasInterface adas) {
		int ret = adas.adasInit();
		// The result of the wait is ignored; the return value is adasInit's, whatever the workers
		// did.
		waitFor(() -> waitingWorkers() == 3, 2000);
		return ret;
	}

	/** Adas's detection workers that wait for a frame. */
	public static long waitingWorkers() {
		// Counts live threads in WAITING whose stack holds a frame from a nested or anonymous
		// class of Adas; threads in a timed wait are not counted.
		return Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getState() == Thread.State.WAITING
				&& java.util.Arrays.stream(t.getValue()).anyMatch(e -> e.getClassName().startsWith("com.drarilio.adas.Adas$")))
				.count();
	}

	public static void write(File file, byte[] bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	/** The latest log message that starts with start, or null. */
	public static String lastLog(String start) {
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Keeps overwriting found, so the latest match wins.
			if (item.msg.startsWith(start)) {
				found = item.msg;
			}
		}
		return found;
	}

	/** Waits up to ms for the condition. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		// Checks the condition before the deadline, then sleeps 20 ms between tries; false means
		// it never held in time.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
		return true;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Interruption becomes an unchecked exception, so callers and lambdas need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}
}
