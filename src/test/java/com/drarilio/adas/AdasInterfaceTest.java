/*
 * Checks each public job of AdasInterface and AdasEntryDevice against the running server, with a
 * fresh application and interface for every test and a release after it. Most tests first call
 * Host.init so the three workers are waiting, and they poll with Host.waitFor because results come
 * from background work.
 */
package com.drarilio.adas;

import static com.drarilio.Host.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.drarilio.Host;
import com.drarilio.data.AdasConfig;
import com.drarilio.stubs.VendorServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The jobs through AdasInterface and AdasEntryDevice, with the server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class AdasInterfaceTest {

	/**
	 * One server for the whole class, started and stopped once.
	 */
	private static VendorServer server;
	private Application app;
	private AdasInterface adas;

	@BeforeClass
	public static void startServer() throws IOException {
		server = VendorServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void start() {
		app = Host.phone();
		adas = new AdasInterface(app);
		Host.idle();
	}

	@After
	public void release() {
		// Releasing after every test keeps workers and GPS listeners from carrying into the next
		// test.
		adas.adasRelease();
	}

	@Test
	public void startTakesDeviceCodeAndCopiesDictionaries() throws IOException {
		assertEquals(Host.DEVICE_ID, AdasInterface.sDeviceCode);
		for (String name : new String[] { "2102136405363718.dat", "210213640546278.dat" }) {
			assertTrue(name, new File(app.getFilesDir(), name).exists());
		}
	}

	@Test
	public void initStartsThreeWorkersAndReleaseStopsThemAndGps() {
		assertEquals(0, Host.init(adas));
		assertEquals(3, Host.waitingWorkers());
		// Counted after init, so the assertion below shows that release removes exactly one GPS
		// listener.
		int listeners = gpsListeners();
		adas.adasRelease();
		assertEquals(0, Host.waitingWorkers());
		assertEquals(listeners - 1, gpsListeners());
	}

	@Test
	public void framesReachTheWorkersWithTheDrivingData() throws IOException {
		Host.init(adas);
		Host.gpsFix(app, 12.5f);
		assertEquals(0, adas.adasProcess(frame(640, 360, 40, 36)));
		// A lane mark 40 px left of centre gives LDW state 1, and the car 36 rows up at 12.5 m/s
		// gives an FCW warning at exactly 10 m.
		assertTrue(Host.waitFor(() -> adas.getLdwResults().getState() == 1
				&& adas.getFcwResults().getState() == 1 && adas.getFcwResults().getDistance() == 10f, 2000));
		List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "adas_regular.txt").toPath());
		assertEquals(1, lines.size());
		// The data line holds the GPS speed with two decimals, so 12.5 appears as 12.50.
		assertTrue(lines.get(0), lines.get(0).contains(",12.50,"));
		// One byte a pixel is a third of the required length and is refused.
		assertEquals(-1, adas.adasProcess(new byte[640 * 360]));
	}

	@Test
	public void processIncWorksAtOnceAndResultsFollowTheConfig() {
		Host.init(adas);
		Host.gpsFix(app, 0);
		// The assertions follow without waiting, so these calls set their results before
		// returning.
		adas.adasProcessINC(frame(320, 180, 20, 20), 320, 180, 3);
		adas.adasProcessINC(frame(320, 180, 20, 40), 320, 180, 3);
		assertEquals(1, adas.getLdwResults().getState());
		assertEquals(0, adas.getFcwResults().getState());
		// Standing still while the car ahead moves from 20 to 40 rows up gives stop-go 1 and no
		// forward-collision warning.
		assertEquals(1, adas.getStopGoResults());

		AdasConfig config = adas.getAdasConfig();
		config.setIsLdwEnable(0);
		adas.setAdasConfig(config);
		// A disabled detection reads as null, not as an object with state 0.
		assertNull(adas.getLdwResults());
		assertEquals(0, adas.getAdasConfig().getIsLdwEnable());
		// The same config object is changed again, so LDW stays off in the second set.
		config.setIsFcwEnable(0);
		config.setIsStopgoEnable(0);
		adas.setAdasConfig(config);
		assertNull(adas.getFcwResults());
		assertEquals(0, adas.getStopGoResults());
	}

	@Test
	public void gpsSpeedIsTheLatestFix() {
		Host.init(adas);
		Host.gpsFix(app, 12.5f);
		// Delta 0: the float must come back exactly.
		assertEquals(12.5f, adas.getGpsSpeed(), 0);
	}

	@Test
	public void uuidIsKeptAndTheKeyIsRefused() throws IOException {
		File file = new File(app.getFilesDir(), "Uuid");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		assertTrue(Host.waitFor(() -> file.length() > 0, 5000));
		String uuid = new String(Files.readAllBytes(file.toPath()));
		assertEquals(uuid, AdasInterface.sUuid);
		// The server refuses the key, which shows as this log line; idling on each poll lets the
		// handler message run.
		assertTrue(Host.waitFor(() -> { Host.idle(); return Host.lastLog("get secretKey fail") != null; }, 10000));
		assertEquals(0, adas.getVerifyResult());
		assertFalse(new File(app.getFilesDir(), "SecretKey").exists());

		// A second instance, created and released, leaves the static uuid unchanged.
		new AdasInterface(app).adasRelease();
		assertEquals(uuid, AdasInterface.sUuid);
	}

	@Test
	public void setUserDataNeedsEveryFieldAndAUuid() throws IOException {
		Host.init(adas);
		// This first line is written before any uuid exists and must lack the user fields.
		adas.setUserData("car-1", "num-1", "user-1", "insure-1");
		adas.adasProcess(frame(640, 360, 0, 0));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		assertTrue(Host.waitFor(() -> !AdasInterface.sUuid.isEmpty(), 5000));
		// An empty user number keeps the second line without the fields too.
		adas.setUserData("car-2", "", "user-2", "insure-2");
		adas.adasProcess(frame(640, 360, 0, 0));
		adas.setUserData("car-3", "num-3", "user-3", "insure-3");
		adas.adasProcess(frame(640, 360, 0, 0));
		List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "adas_regular.txt").toPath());
		assertFalse(lines.get(0), lines.get(0).contains("car-"));
		assertFalse(lines.get(1), lines.get(1).contains("car-"));
		// The fields appear in the order car, user, user number, insurance, which differs from the
		// argument order.
		assertTrue(lines.get(2), lines.get(2).endsWith(",car-3,user-3,num-3,insure-3"));
	}

	@Test
	public void entryDeviceCodeIsRefusedOnlineAndMinusOneOffline() throws InterruptedException {
		// Room for both answers, so add never throws.
		BlockingQueue<Integer> answers = new ArrayBlockingQueue<Integer>(2);
		AdasEntryDevice.entryDeviceCode(app, code -> answers.add(code));
		assertEquals(-3, (int) answers.poll(15, TimeUnit.SECONDS));
		// No active network makes isNetworkConnected false, and the answer becomes -1.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		AdasEntryDevice.entryDeviceCode(app, code -> answers.add(code));
		assertEquals(-1, (int) answers.poll(15, TimeUnit.SECONDS));
	}

	private int gpsListeners() {
		return shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size();
	}
}
