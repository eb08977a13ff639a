/*
 * Tests lower-level rules directly on Adas, AdasGps, AdasInterface and AdasZip, with no server
 * started: frame size checks, the car detector's frame spacing, GPS ageing, the cap on uuid
 * retries and the two file conversions.
 */
package com.drarilio.adas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.drarilio.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules the jobs rest on: frames, GPS ageing, request retries, the file jobs. */
@RunWith(RobolectricTestRunner.class)
public class AdasRulesTest {

	private Application app;

	@Before
	public void phone() {
		app = Host.phone();
	}

	@Test
	public void processRefusesOtherSizesAndSendsTheCarDetectorOneFrameIn20() {
		Adas adas = new Adas();
		adas.init(app.getFilesDir().toString(), new AdasGps(app));
		try {
			Host.waitFor(() -> Host.waitingWorkers() == 3, 2000);
			// One byte short of 640x360x3 is already refused.
			assertEquals(-1, adas.process(new byte[640 * 360 * 3 - 1]));
			byte[] frame = Host.frame(640, 360, 0, 0);
			for (int i = 0; i < 20; i++) {
				assertEquals(0, adas.process(frame));
				Host.sleep(10);
			}
			// Twenty frames leave the car detector's index at 0; the 21st sets it to 20, so that
			// detector takes one frame in twenty.
			assertEquals(0, adas.g_img3Index);
			adas.process(frame);
			assertEquals(20, adas.g_img3Index);
		} finally {
			// Released in finally, so the workers stop even when an assertion fails.
			adas.release();
		}
	}

	@Test
	public void gpsSpeedAgesOutAfter50ReadsWithoutAFix() {
		AdasGps gps = new AdasGps(app);
		Host.gpsFix(app, 12.5f);
		for (int i = 0; i < 50; i++) {
			// Fifty reads after one fix still give the fix speed; the 51st read gives 0.
			assertEquals(12.5f, gps.getGpsInfo().getSpeed(), 0);
		}
		assertEquals(0f, gps.getGpsInfo().getSpeed(), 0);
		assertEquals(8.055555f, gps.getSpeed(), 0);

		Host.gpsFix(app, 5f);
		for (int i = 0; i < 51; i++) {
			gps.getGpsInfo();
		}
		// After a fix of 5 and 51 reads, getSpeed itself drops to 0.
		assertEquals(0f, gps.getSpeed(), 0);
		gps.release();
	}

	@Test
	public void uuidRequestsStopAfterFiveCountedTries() {
		AdasInterface adas = new AdasInterface(app);
		for (int i = 0; i < 7; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
			Host.sleep(300);
		}
		// Seven 10-second steps, each with 300 ms of real time for the attempt to log, produce
		// only five failures.
		assertEquals(5, ShadowLog.getLogs().stream().filter(item -> item.msg.contains("get_uuid fail")).count());
		adas.adasRelease();
	}

	@Test
	public void gzipDataFileReplacesTheFileWithItsGzip() throws IOException {
		File file = new File(app.getFilesDir(), "drive.txt");
		byte[] data = "1,2,3\n4,5,6\n".getBytes();
		Host.write(file, data);
		AdasZip.gzipDataFile(file);
		// The original is removed, and the .gz holds exactly the original bytes.
		assertFalse(file.exists());
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file.getPath() + ".gz"))) {
			assertArrayEquals(data, in.readAllBytes());
		}
	}

	@Test
	public void yuvFileToJpegTakesTheSizeFromFields4And5OfTheName() throws IOException {
		File file = new File(app.getFilesDir(), "img_1_2_3_64_48_nv21");
		Host.write(file, new byte[64 * 48 * 3 / 2]);
		AdasZip.yuvFileToJpeg(file);
		BufferedImage jpeg = ImageIO.read(new File(file.getPath() + ".gz"));
		assertEquals(64, jpeg.getWidth());
		assertEquals(48, jpeg.getHeight());
		assertFalse(file.exists());

		File unnamed = new File(app.getFilesDir(), "img_64_48");
		Host.write(unnamed, new byte[64 * 48 * 3 / 2]);
		// img_64_48 has too few underscore-separated fields, so the size lookup runs past the
		// array.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> AdasZip.yuvFileToJpeg(unnamed));
	}

}
