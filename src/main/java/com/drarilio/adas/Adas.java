/*
 * Fans each camera frame out to three background workers that run native lane detection, car
 * tracking and car detection, each passing in the current GPS speed, while results are read back
 * from the native side on demand. init allocates one buffer, one lock and one "finished" flag per
 * worker, starts the native engine and then the threads. process copies a frame into each buffer
 * whose worker is idle and wakes that worker. release stops and joins the workers before releasing
 * the native engine, so init must come first and release last.
 */
package com.drarilio.adas;

import com.drarilio.data.FcwInfo;
import com.drarilio.data.LdwInfo;

public class Adas {
	private static final String TAG = "AdasJavaLib";
	/**
	 * Each g_imgN buffer is written only by process, and only while its g_imgNFinished flag is
	 * true, meaning the worker is not running on it; frames that arrive while a worker is busy are
	 * skipped for that worker.
	 */
	private byte[] g_img1;
	boolean g_img1Finished = true;
	long g_img1Index = 0;
	private byte[] g_img2;
	boolean g_img2Finished = true;
	long g_img2Index = 0;
	private byte[] g_img3;
	boolean g_img3Finished = true;
	long g_img3Index = 0;
	/**
	 * Zero-length arrays serve only as monitors for wait/notify, one per worker, so the three
	 * workers never block one another.
	 */
	private byte[] lock1 = new byte[0];
	private byte[] lock2 = new byte[0];
	private byte[] lock3 = new byte[0];
	/**
	 * volatile so that a stop set by release is seen by worker threads outside any lock.
	 */
	private volatile boolean mStopThread = false;
	/**
	 * 640 * 360 * 3 = 691200 bytes; process rejects any frame of another length.
	 */
	private int size = 640 * 360 * 3;

	private Thread mThreadCarDetect;
	private Thread mThreadCarTrack;
	private Thread mThreadLane;

	/**
	 * Counts frames accepted by process; the car-detection interval is measured against it.
	 */
	private long frameIndex = 0;

	private AdasGps gpsLocControl;

	/**
	 * Buffers are reallocated and flags reset on every call. The threads are started whatever the
	 * native init returns, and that result is passed back to the caller.
	 */
	public final int init(String path, AdasGps gps) {
		g_img1 = new byte[size];
		g_img2 = new byte[size];
		g_img3 = new byte[size];
		mStopThread = false;
		g_img3Finished = true;
		g_img3Index = 0;
		g_img2Finished = true;
		g_img2Index = 0;
		g_img1Finished = true;
		g_img1Index = 0;
		this.gpsLocControl = gps;
		int ret = AdasJniInterface.adasInit(path);
		mThreadLane = new Thread(new LaneDetectWorker());
		mThreadCarTrack = new Thread(new CarTrackWorker());
		mThreadCarDetect = new Thread(new CarDetectWorker());
		mThreadLane.start();
		mThreadCarTrack.start();
		mThreadCarDetect.start();
		AdasUtils.d(TAG, "path = " + path + " adas init result = " + ret);
		AdasUtils.d(TAG, " adas init result = " + ret);
		return ret;
	}

	/**
	 * Runs the native pipeline synchronously on the caller's thread, bypassing the three workers
	 * and their buffers; always returns 0.
	 */
	public final int processInC(byte[] img, int width, int height, int dim) {
		AdasJniInterface.adasProcessInC(img, width, height, dim,
				gpsLocControl.getSpeed());
		return 0;
	}

	public final float getGpsSpeed() {
		return gpsLocControl.getGpsInfo().getSpeed();
	}

	public final int process(byte[] img) {
		if (img.length != size) {
			AdasUtils.d(TAG, "img size != 640*360*3");
			return -1;
		}

		// The copy happens inside the lock, and a worker marks itself busy only inside the same
		// lock, so a buffer is never overwritten while its worker is copying from it.
		synchronized (lock1) {
			if (g_img1Finished) {
				System.arraycopy(img, 0, g_img1, 0, size);
				g_img1Index = frameIndex;
				lock1.notify();
			}
		}

		synchronized (lock2) {
			if (g_img2Finished) {
				System.arraycopy(img, 0, g_img2, 0, size);
				g_img2Index = frameIndex;
				lock2.notify();
			}
		}

		// car detection only runs every 20 frames
		synchronized (lock3) {
			// Worked example: g_img3Index starts at 0, so frame 0 fails (0 - 0 < 20) and the first
			// detection copy is frame 20. If the worker is still busy at frame 40, frame 41
			// qualifies because the gap stays at least 20.
			if ((frameIndex - g_img3Index >= 20) && g_img3Finished) {
				System.arraycopy(img, 0, g_img3, 0, size);
				g_img3Index = frameIndex;
				lock3.notify();
			}
		}
		// Incremented after the fan-out, so all three buffers tag the same frame with the same
		// index.
		frameIndex++;
		return 0;
	}

	/**
	 * Order matters: set the flag, wake any worker parked in wait so it sees the flag and exits,
	 * join all three, and only then release the native engine. If the join is interrupted, the
	 * native release is skipped and the interrupt status is restored. The finally block nulls the
	 * threads, so a second call skips the joins.
	 */
	public final void release() {
		try {
			mStopThread = true;
			synchronized (lock1) {
				lock1.notify();
			}
			synchronized (lock2) {
				lock2.notify();
			}
			synchronized (lock3) {
				lock3.notify();
			}
			if (mThreadCarDetect != null)
				mThreadCarDetect.join();
			if (mThreadCarTrack != null)
				mThreadCarTrack.join();
			if (mThreadLane != null)
				mThreadLane.join();
			int ret = AdasJniInterface.adasRelease();
			AdasUtils.d(TAG, "adas release result = " + ret);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} finally {
			mThreadCarDetect = null;
			mThreadCarTrack = null;
			mThreadLane = null;
		}
	}

	public final LdwInfo getLdwInfo() {
		return AdasJniInterface.adasGetLdwInfo();
	}

	public final FcwInfo getFcwInfo() {
		return AdasJniInterface.adasGetFcwInfo();
	}

	/**
	 * Loop: park on lock3 unless stopping, mark the buffer busy, run native detection outside the
	 * lock so process is not held up, then mark it idle. An InterruptedException is printed and
	 * the loop carries on.
	 */
	private class CarDetectWorker implements Runnable {
		@Override
		public void run() {
			do {
				synchronized (lock3) {
					try {
						if (!mStopThread)
							lock3.wait();
						g_img3Finished = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!mStopThread) {
					AdasJniInterface.adasCarDetect(g_img3,
							gpsLocControl.getSpeed());
					g_img3Finished = true;
				}
			} while (!mStopThread);
			AdasUtils.d(TAG, "Finish car detect thread");
		}
	}

	/**
	 * Same loop as CarDetectWorker, driven by lock2 and g_img2, which process refills on every
	 * frame while the worker is idle.
	 */
	private class CarTrackWorker implements Runnable {
		@Override
		public void run() {
			do {
				synchronized (lock2) {
					try {
						if (!mStopThread)
							lock2.wait();
						g_img2Finished = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!mStopThread) {
					AdasJniInterface.adasCarTrack(g_img2,
							gpsLocControl.getSpeed());
					g_img2Finished = true;
				}
			} while (!mStopThread);
			AdasUtils.d(TAG, "Finish car track thread");

		}
	}

	/**
	 * Same loop as CarDetectWorker, driven by lock1 and g_img1, which process refills on every
	 * frame while the worker is idle.
	 */
	private class LaneDetectWorker implements Runnable {
		@Override
		public void run() {
			do {
				synchronized (lock1) {
					try {
						if (!mStopThread)
							lock1.wait();
						g_img1Finished = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!mStopThread) {
					AdasJniInterface.adasLaneDetect(g_img1,
							gpsLocControl.getSpeed());
					g_img1Finished = true;
				}
			} while (!mStopThread);
			AdasUtils.d(TAG, "Finish lane detect thread");
		}
	}
}
