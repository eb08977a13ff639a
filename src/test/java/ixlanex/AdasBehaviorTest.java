/*
 * Exercises the motion detector and its native output type under Robolectric. Each test clears the
 * once-per-process start flag, gets a fresh application from Host, and feeds sensor events through
 * Host helpers. It then checks what reaches the callbacks, the worker thread or the output object.
 * Every test that starts a detector ends it with stop or adasRelease.
 */
package ixlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import adas.swig.DetectorOutput;
import adas.swig.Vehicle_Direction;
import adas.swig.Vehicle_Motion;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.drarilio.Host;
import com.drarilio.adas.AdasInterface;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The motion side: the behaviour detector on the sensors, and the native DetectorOutput. */
@RunWith(RobolectricTestRunner.class)
public class AdasBehaviorTest {

	private Application app;

	@Before
	public void phone() {
		// The detector starts once a process; each test here is a new phone.
		adas_behavior.m_sInited = false;
		app = Host.phone();
	}

	@Test
	public void joltAfterGravitySettlesIsACollision() {
		AtomicInteger collision = new AtomicInteger(-1);
		AdasInterface adas = new AdasInterface(app);
		adas.setCallback(state -> collision.set(state));
		Host.idle();
		// collision starts at -1, so the condition passed to jolt becomes true once any state
		// arrives. The expected 9 is the same number getMotionState gives for VMotion_SuddenBump
		// in the last test.
		Host.settleGravity(app);
		Host.jolt(app, 40, () -> collision.get() >= 0);
		assertEquals(9, collision.get());
		adas.adasRelease();
	}

	@Test
	public void nothingIsProcessedBeforeGravitySettles() {
		AtomicInteger outputs = new AtomicInteger();
		adas_behavior ab = new adas_behavior();
		// Only the output listener is given; the three sensor listeners are null.
		ab.setListener(output -> outputs.incrementAndGet(), null, null, null);
		ab.init(app);
		Host.idle();
		// settleGravity is never called and the condition is always false, so a count of zero
		// shows no output comes before gravity settles.
		Host.jolt(app, 40, () -> false);
		assertEquals(0, outputs.get());
		ab.stop();
	}

	@Test
	public void listenersGetRawFilteredLinearAndGyroValues() {
		float[] raw = new float[3];
		float[] linear = new float[3];
		float[] gyro = new float[3];
		adas_behavior ab = new adas_behavior();
		// The listener order is raw accelerometer, filtered linear acceleration, then gyroscope.
		ab.setListener(null, copyTo(raw), copyTo(linear), copyTo(gyro));
		ab.init(app);
		Host.idle();
		Host.sense(app, Sensor.TYPE_ACCELEROMETER, 0, 0, 10);
		Host.sense(app, Sensor.TYPE_GYROSCOPE, 0, 0, 1);
		assertEquals(10f, raw[2], 1e-5);
		assertEquals(8f, linear[2], 1e-5); // 10 less the low-pass gravity 0.2 * 10
		// Gyroscope values arrive unchanged, so no tolerance is allowed.
		assertEquals(1f, gyro[2], 0);
		ab.stop();
	}

	@Test
	public void stopEndsTheWaitingWorkerAndMayComeEarlyOrTwice() throws Exception {
		adas_behavior ab = new adas_behavior();
		ab.init(app);
		// Stopping before Host.idle runs the start must still let the worker come up and block, as
		// the wait below expects.
		ab.stop(); // before the posted start has run
		Host.idle();
		// The worker is private, so it is read by reflection.
		Field field = adas_behavior.class.getDeclaredField("m_processthread");
		field.setAccessible(true);
		Thread worker = (Thread) field.get(ab);
		Host.waitFor(() -> worker.getState() == Thread.State.WAITING, 2000);
		// This stop must wake the blocked worker and end it; the next one shows a repeated stop
		// does not throw.
		ab.stop();
		assertFalse(worker.isAlive());
		ab.stop();
	}

	@Test
	public void detectorOutputIsMadeSetReadAndDeleted() {
		DetectorOutput out = new DetectorOutput();
		out.setMotion(Vehicle_Motion.VMotion_SuddenBump);
		out.setDirection(Vehicle_Direction.VDirection_TurnLeft);
		out.setTurnAngle(-12.5);
		assertSame(Vehicle_Motion.VMotion_SuddenBump, out.getMotion());
		assertEquals(9, out.getMotionState());
		assertSame(Vehicle_Direction.VDirection_TurnLeft, out.getDirection());
		assertEquals(-12.5, out.getTurnAngle(), 0);
		out.delete();
		// A second delete on an already deleted object must not throw.
		out.delete();

		// swigToEnum maps a native int back to its constant: 3 gives VMotion_RUN, and 10 has no
		// constant, so it throws.
		assertSame(Vehicle_Motion.VMotion_RUN, Vehicle_Motion.swigToEnum(3));
		assertThrows(IllegalArgumentException.class, () -> Vehicle_Motion.swigToEnum(10));
	}

	/**
	 * Copies the first three values of each event into the given array, which must hold at least
	 * three, and ignores accuracy changes.
	 */
	private static SensorEventListener copyTo(float[] values) {
		return new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				System.arraycopy(event.values, 0, values, 0, 3);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
	}
}
