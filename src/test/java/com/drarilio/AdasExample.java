/*
 * Runs the library end to end under Robolectric, in the order a host app would, with each step
 * printing one line. Later steps lean on earlier ones: GPS speed is set before frames, the workers
 * are waiting before frames are sent, and the uuid exists before user data is accepted.
 */
package com.drarilio;

import static com.drarilio.Host.idle;
import static com.drarilio.Host.sleep;

import adas.swig.DetectorOutput;
import adas.swig.Vehicle_Motion;

import android.app.Application;
import android.hardware.Sensor;

import com.drarilio.adas.AdasEntryDevice;
import com.drarilio.adas.AdasInterface;
import com.drarilio.adas.AdasZip;
import com.drarilio.data.AdasConfig;
import com.drarilio.data.FcwInfo;
import com.drarilio.data.LdwInfo;
import com.drarilio.stubs.VendorServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The example: the host app's part, every job of the library once, a line a job.
 * Run with: mvn -q test -Dtest=AdasExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdasExample {

	@Test
	public void run() throws Exception {
		Application app = Host.phone();
		VendorServer server = VendorServer.start();
		try {
			// 1, 2: start, and a collision from the accelerometer
			AdasInterface adas = new AdasInterface(app);
			// -1 means the callback has not run yet, so any state at or above 0 ends the jolt
			// loop.
			AtomicInteger collision = new AtomicInteger(-1);
			adas.setCallback(state -> collision.set(state));
			// Lets work queued on the main looper run before the device code and dictionary files
			// are read.
			idle();
			print("start", "device code " + AdasInterface.sDeviceCode + ", dictionaries "
					+ new File(app.getFilesDir(), "2102136405363718.dat").exists() + "/"
					+ new File(app.getFilesDir(), "210213640546278.dat").exists());
			Host.settleGravity(app);
			// Up to five tries, stopping early once the callback has fired.
			Host.jolt(app, 40, () -> collision.get() >= 0);
			print("collision", "callback collision(" + collision.get() + ") after a 40 m/s^2 jolt");

			// 3, 9: the engine and its workers start; GPS speed (read through the engine's Adas)
			print("adasInit", Host.init(adas) + ", detection workers waiting: " + Host.waitingWorkers());
			// Moves the shadow clock one second and delivers a fix, so the frames below are
			// processed at 12.5 m/s.
			Host.gpsFix(app, 12.5f);
			print("getGpsSpeed", adas.getGpsSpeed() + " m/s after a fix of 12.5 m/s");

			// 4 to 6: frames through the workers and in the engine at once
			for (int i = 0; i <= 20; i++) {
				adas.adasProcess(Host.frame(640, 360, 40, 36));
				sleep(20);
			}
			sleep(200);
			LdwInfo ldw = adas.getLdwResults();
			FcwInfo fcw = adas.getFcwResults();
			print("adasProcess", "21 frames, lane mark 40 px left of centre, car 36 rows up at 12.5 m/s: LDW state "
					+ ldw.getState() + ", FCW state " + fcw.getState() + " at " + fcw.getDistance() + " m");
			print("adasProcess", "a 100-byte frame returns " + adas.adasProcess(new byte[100]));
			Host.gpsFix(app, 0);
			// These calls finish in the engine before returning, so the results are read straight
			// after without sleeping; the car moves from 20 to 40 rows up while the vehicle stands
			// still.
			adas.adasProcessINC(Host.frame(320, 180, 0, 20), 320, 180, 3);
			adas.adasProcessINC(Host.frame(320, 180, 0, 40), 320, 180, 3);
			print("adasProcessINC", "standing, car ahead from " + 100f * 20 / 180 + " m to "
					+ adas.getFcwResults().getDistance() + " m: stop-go " + adas.getStopGoResults()
					+ ", LDW state " + adas.getLdwResults().getState());

			// 7: config
			AdasConfig cfg = adas.getAdasConfig();
			cfg.setIsLdwEnable(0);
			// With LDW disabled, getLdwResults returns null, while FCW and stop-go stay on.
			adas.setAdasConfig(cfg);
			AdasConfig now = adas.getAdasConfig();
			print("setAdasConfig", "LDW off: getLdwResults() " + adas.getLdwResults() + "; config ldw "
					+ now.getIsLdwEnable() + " fcw " + now.getIsFcwEnable() + " stopgo " + now.getIsStopgoEnable());

			// 10, 8: the uuid, the user record, the licence
			File uuidFile = new File(app.getFilesDir(), "Uuid");
			// The uuid file is expected only after the shadow clock moves 10 seconds, as in the
			// tests.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
			Host.waitFor(uuidFile::exists, 5000);
			idle();
			print("licence", "uuid in files/Uuid: " + new String(Files.readAllBytes(uuidFile.toPath())));
			adas.setUserData("car-1", "user-num-1", "user-1", "insure-1");
			// A frame is needed for the engine to write a data line that carries the new user
			// fields.
			adas.adasProcess(Host.frame(640, 360, 0, 0));
			List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "adas_regular.txt").toPath());
			print("setUserData", "engine's data line: " + lines.get(lines.size() - 1));
			// An empty field is only logged; the data lines do not take these values.
			adas.setUserData("car-1", "", "user-1", "insure-1");
			print("setUserData", "with an empty user number: " + Host.lastLog("user data is null"));
			// The handler result arrives on the main looper, so each poll idles it; the wait is
			// capped at 10 s.
			Host.waitFor(() -> { idle(); return Host.lastLog("handler result") != null; }, 10000);
			print("licence", Host.lastLog("handler result") + "; getVerifyResult() " + adas.getVerifyResult());

			// 12: device registration
			BlockingQueue<Integer> answer = new ArrayBlockingQueue<Integer>(1);
			AdasEntryDevice.entryDeviceCode(app, code -> answer.add(code));
			// poll waits up to 15 s and prints null if no answer comes.
			print("entryDeviceCode", "answer " + answer.poll(15, TimeUnit.SECONDS));

			// 13: files
			File data = new File(app.getFilesDir(), "drive.txt");
			Host.write(data, String.join("\n", lines).getBytes());
			AdasZip.gzipDataFile(data);
			print("gzipDataFile", data.getName() + " " + String.join("\n", lines).length() + " bytes -> "
					+ new File(data.getPath() + ".gz").length() + " bytes gz, original kept " + data.exists());
			File yuv = new File(app.getFilesDir(), "img_1_2_3_64_48_nv21");
			// An NV21 frame is w*h*3/2 bytes, here 64*48*3/2 = 4608; the size comes from fields 4
			// and 5 of the name.
			Host.write(yuv, new byte[64 * 48 * 3 / 2]);
			AdasZip.yuvFileToJpeg(yuv);
			// The output keeps the .gz suffix, but the tests read it back as a JPEG image.
			byte[] jpeg = Files.readAllBytes(new File(yuv.getPath() + ".gz").toPath());
			print("yuvFileToJpeg", "64x48 NV21 frame -> " + jpeg.length + " bytes, starts "
					+ (jpeg.length > 1 ? String.format("%02X%02X", jpeg[0], jpeg[1]) : "-"));

			// 14: the native struct
			DetectorOutput out = new DetectorOutput();
			out.setMotion(Vehicle_Motion.VMotion_SuddenBrake);
			out.setTurnAngle(12.5);
			print("DetectorOutput", out.getMotion() + ", turn angle " + out.getTurnAngle());
			out.delete();

			// 11: release
			adas.adasRelease();
			print("adasRelease", "detection workers waiting: " + Host.waitingWorkers());
		} finally {
			server.stop();
		}
	}



	private static void print(String job, String result) {
		System.out.println(job + ": " + result);
	}
}
