/*
 * Reads the accelerometer, gyroscope and GPS, passes the readings to a native detector through
 * swig_adas, and delivers each detector result on the main thread. Sensor callbacks write the
 * latest values into shared arrays under m_senDataLock and call notifyAll; a worker thread waits
 * on that lock, copies and remaps the values, attaches the last GPS fix and calls process_step at
 * most once per DEAL_DELAY window. init posts _init to the main looper, and _init starts the
 * native side, GPS, sensors and the worker in that order. stop wakes and joins the worker before
 * it unregisters anything or exits the native side.
 */
package ixlanex;

import adas.swig.DetectorOutput;
import adas.swig.swig_adas;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.drarilio.BuildConfig;
import com.drarilio.adas.AdasUtils;

public class adas_behavior {
	/**
	 * Minimum gap between native steps: the worker requires curtick - lasttick > 40, so
	 * millisecond ticks put steps at least 41 ms apart.
	 */
	private static   int DEAL_DELAY = 40;
	/**
	 * Sampling rate hint passed to every registerListener call in this class.
	 */
	private static   int DALAY_TYPE = SensorManager.SENSOR_DELAY_UI;
	private static String TAG = "adas_behavior";
	private LocationManager m_locManager;
	private SensorManager m_sm;
	/**
	 * Guards the three sensor arrays, the gravity filter state and the worker's m_bRuning check;
	 * each sensor callback calls notifyAll on it to wake the worker.
	 */
	private Object m_senDataLock = new Object();
	private double[] m_linear_accData = new double[3];
	private double[] m_accData = new double[3];
	private double[] m_gyroData = new double[3];
	private boolean m_bRuning;
	private Thread m_processthread;
	private Sensor m_accelerSensor;
	private Sensor m_linear_accelerSensor;
	private Sensor m_GyroSensor;
	private SensorEventListener m_accListener;
	private SensorEventListener m_linear_accListener;
	private SensorEventListener m_gyroListener;
	private Context m_context;

	/**
	 * Registers the hardware linear-acceleration sensor and copies its readings into
	 * m_linear_accData, the same array the software gravity filter writes.
	 */
	private void linear_initAccSensor() {
		// TYPE_LINEAR_ACCELERATION，线性加速规（去掉重力加速的部份）
		m_linear_accelerSensor = m_sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

		m_linear_accListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				synchronized (m_senDataLock) {
					m_linear_accData[0] = event.values[0];
					m_linear_accData[1] = event.values[1];
					m_linear_accData[2] = event.values[2];
					m_senDataLock.notifyAll();
				}
				// The outside listener is called after the lock is released, so it runs without
				// holding m_senDataLock.
				if(m_linear_accListener_out!=null)
					m_linear_accListener_out.onSensorChanged(event);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				if(m_linear_accListener_out!=null)
					m_linear_accListener_out.onAccuracyChanged(sensor,accuracy);
			}
		};
		m_sm.registerListener(m_linear_accListener, m_linear_accelerSensor,DALAY_TYPE);
	}
	private SensorEventListener m_accListener_out;
	private SensorEventListener m_linear_accListener_out;
	/**
	 * When true, linear acceleration is derived in software from the accelerometer, and the worker
	 * skips every wake-up until the gravity estimate has settled.
	 */
	private boolean m_bUseSimu_Linear = true;
	/**
	 * Starts at zero, so early linear values are nearly the full raw reading until the filter
	 * catches up.
	 */
	private float gravity[] = { 0, 0, 0};
	/**
	 * Number of consecutive accelerometer samples whose smoothed gravity magnitude must move by
	 * less than 0.005 before the worker starts stepping.
	 */
	private static final int GRAVITY_NEEDOK_CNT = 20;
	private int m_gravity_needok_cnt = GRAVITY_NEEDOK_CNT;
	private int debug_cnt = 0;
	private double gravity_average = 0;
	private void initAccSensor() {
		m_accelerSensor = m_sm
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		m_accListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				synchronized (m_senDataLock) {
					m_accData[0] = event.values[0];
					m_accData[1] = event.values[1];
					m_accData[2] = event.values[2];
					if(m_bUseSimu_Linear)
					{
						// smoothing factor of the low-pass gravity filter, per build target
						float alpha = 0.8f;
						if(BuildConfig.ADAS_VERSION_BUSINESS.equals("ruilian")){
							alpha = 0.9f;
						}
						if(BuildConfig.ADAS_VERSION_BUSINESS.equals("banya")){
							alpha = 0.9f;
						}
						if(BuildConfig.ADAS_VERSION_BUSINESS.equals("dudu")){
							alpha = 0.6f;
						}
						if(BuildConfig.ADAS_VERSION_BUSINESS.equals("mesada")){
							alpha = 0.8f;
						}
						if(BuildConfig.ADAS_VERSION_BUSINESS.equals("fajue")){
							alpha = 0.8f;
						}
						if(BuildConfig.ADAS_VERSION_BUSINESS.equals("yunzhi")){
							alpha = 0.65f;
						}
						if(BuildConfig.ADAS_VERSION_BUSINESS.equals("tianzhiyan")){
							alpha = 0.8f;
						}
						debug_cnt++;
						// Isolate the force of gravity with the low-pass filter.
						gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
						gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
						gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
						// Linear acceleration is the raw reading minus the current gravity
						// estimate.
						m_linear_accData[0] =  event.values[0] - gravity[0];
						m_linear_accData[1] =  event.values[1] - gravity[1];
						m_linear_accData[2] =  event.values[2] - gravity[2];

						// wait until the gravity estimate has settled
						if(m_gravity_needok_cnt>0){
							double cur_gravity_xyz = Math.sqrt(gravity[0]*gravity[0] +
									gravity[1]*gravity[1] + gravity[2]*gravity[2]);
							double last_average = gravity_average;
							double k = 0.9;
							//用指数加权平均 来检测是否最近gravity一直再变化
							gravity_average = k*gravity_average+ (1.0 - k)*cur_gravity_xyz;
							if(Math.abs(gravity_average-last_average)<0.005)
							{
								//如果波动很小 则计数自减 一直到0 便认为gravity已经稳定
								m_gravity_needok_cnt--;
							}
							else {
								//否则继续往复进行测试是否波动很小
								m_gravity_needok_cnt = GRAVITY_NEEDOK_CNT;
							}
						}
					}
					// Wakes the worker once per accelerometer sample, so the worker's pace follows
					// this sensor's rate.
					m_senDataLock.notifyAll();
				}
				if(m_accListener_out!=null)
					m_accListener_out.onSensorChanged(event);
				// The event's values are overwritten in place with the derived linear values only
				// after the raw-value listener above has run, so the raw and linear listeners each
				// see their own data.
				if(m_bUseSimu_Linear) {
					if (m_linear_accListener_out != null) {
						event.values[0] = (float) m_linear_accData[0];
						event.values[1] = (float) m_linear_accData[1];
						event.values[2] = (float) m_linear_accData[2];
						m_linear_accListener_out.onSensorChanged(event);
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				if(m_accListener_out!=null)
					m_accListener_out.onAccuracyChanged(sensor,accuracy);
			}
		};
		m_sm.registerListener(m_accListener, m_accelerSensor,DALAY_TYPE);
	}

	private SensorEventListener m_gyroListener_out;
	private void initGyroSensor(){
		m_GyroSensor = m_sm
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		m_gyroListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				synchronized (m_senDataLock) {
					m_gyroData[0] = event.values[0];
					m_gyroData[1] = event.values[1];
					m_gyroData[2] = event.values[2];
					m_senDataLock.notifyAll();
				}
				if(m_gyroListener_out!=null)
					m_gyroListener_out.onSensorChanged(event);

			}
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				if(m_gyroListener_out!=null)
					m_gyroListener_out.onAccuracyChanged(sensor,accuracy);
			}
		};
		m_sm.registerListener(m_gyroListener, m_GyroSensor,DALAY_TYPE);
	}

	private LocationListener locationListener;
	/**
	 * Reset to 0 on every location fix; the worker zeroes the reported speed when it exceeds 16
	 * and reports -1 when it exceeds 360.
	 */
	private long m_last_speed_cnt = 0;
	/**
	 * Requests GPS updates every 1000 ms or 1 m. requestLocationUpdates with a listener needs a
	 * Looper on the calling thread, which _init provides when it runs through init on the main
	 * looper. The listener only resets the speed counter and logs provider changes; the worker
	 * reads positions itself.
	 */
	private void int_gps() {
		m_locManager = (LocationManager) m_context
				.getSystemService(Context.LOCATION_SERVICE);

		// 1秒更新一次，或最小位移变化超过1米更新一次
		locationListener = new LocationListener() {
			// 当地理位置发生改变时触发
			@Override
			public void onLocationChanged(Location location) {
				m_last_speed_cnt = 0;
			}

			// provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				AdasUtils.d( "status "+extras);
				switch (status) {
					case LocationProvider.AVAILABLE:
						AdasUtils.d("status "+ "当前GPS状态为可见状态" +":"+System.currentTimeMillis());
						break;
					case LocationProvider.OUT_OF_SERVICE:
						AdasUtils.d("status "+ "当前GPS状态为服务区外状态"+":"+System.currentTimeMillis());
						break;
					case LocationProvider.TEMPORARILY_UNAVAILABLE:
						AdasUtils.d("status "+ "当前GPS状态为暂停服务状态"+":"+System.currentTimeMillis());
						break;
				}
			}

			// provider被enable时触发此函数，比如GPS被打开
			@Override
			public void onProviderEnabled(String provider) {
				AdasUtils.d("status "+ "onProviderEnabled" +provider +" :"+System.currentTimeMillis());
			}

			// provider被disable时触发此函数，比如GPS被关闭
			@Override
			public void onProviderDisabled(String provider) {
				AdasUtils.d("status "+ "onProviderDisabled" +provider+" :"+System.currentTimeMillis() );
			}

		};

		m_locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000, 1, locationListener);

	}

	/**
	 * Any argument may be null; each use checks for null before calling. Later calls replace
	 * earlier listeners.
	 */
	public void setListener(AdasOutPutListener ouput,
							SensorEventListener acclistener,
							SensorEventListener linear_accListener_out,
							SensorEventListener gyrolistener){
		m_outputListener = ouput;
		m_accListener_out = acclistener;
		m_linear_accListener_out = linear_accListener_out;
		m_gyroListener_out = gyrolistener;
	}

	/**
	 * Receives each detector result, posted to the application's main looper.
	 */
	public interface  AdasOutPutListener{
		public void OnOutPut(DetectorOutput output);
	}

	private AdasOutPutListener m_outputListener;

	static{
		// Loaded when the class is first initialised, before any swig_adas call can run.
		java.lang.System.loadLibrary("ixlanex");
	}

	/**
	 * Static, so it is shared by every instance: while one instance is running, another instance's
	 * _init returns at once.
	 */
	static boolean m_sInited = false;
	/**
	 * Returns before setup has happened, since _init runs later on the main looper. A stop call
	 * made before then finds no worker and returns without doing anything.
	 */
	public void init(Context ctx){
		final Context _ctx = ctx;
		Handler h = new Handler(_ctx.getMainLooper());
		h.post(new Runnable( ) {
			public void run( ) {
				_init(_ctx);
			}
		});
	}
	/**
	 * The flag is set before any setup so repeated calls return early. adas_jni_init runs before
	 * the worker starts, so process_step is never called before the native side is initialised. A
	 * null context or application context leaves everything unstarted.
	 */
	public void _init(Context ctx){
		if(true == m_sInited)
			return;
		if(null == ctx)
		{
			Log.e(TAG,"input Context ctx is null; lib not running");
			return;
		}
		m_context = ctx.getApplicationContext();
		if(null == m_context)
		{
			Log.e(TAG,"m_context=ctx.getApplicationContext(); lib not running");
			return;
		}
		m_sInited = true;
		AdasUtils.d(TAG,"adas so init 2 0");
		swig_adas.adas_jni_init();
		AdasUtils.d("adas so init 2 1");
		int_gps();
		m_sm = (SensorManager) m_context
				.getSystemService(Context.SENSOR_SERVICE);
		initAccSensor();
		initGyroSensor();
		AdasUtils.d("adas so init 2 2");
		// m_bRuning is set before start, so the worker's first loop check sees true.
		m_processthread = new Thread(m_runable);
		m_bRuning = true;
		m_processthread.start();
		AdasUtils.d("adas so init 2 3");
	}

	public void stop(){
		if (m_processthread == null)
			return;
		// Clearing the flag under the lock and notifying means a worker parked in wait() wakes,
		// sees false and breaks out.
		synchronized (m_senDataLock) {
			m_bRuning = false;
			m_senDataLock.notifyAll();
		}

		AdasUtils.d(TAG,"adas so release 2 6");
		try {
			// The worker was woken above and leaves at its next check, so this waits for it to end
			// before its sensors, GPS and native state go.
			m_processthread.join();
		} catch (InterruptedException e) {
			// An interrupted join is only logged, and teardown continues.
			e.printStackTrace();
		}
		AdasUtils.d(TAG,"adas so release 2 0");
		m_processthread = null;
		AdasUtils.d(TAG,"adas so release 2 1");
		// Only the accelerometer and gyroscope listeners are unregistered here, matching what
		// _init registered.
		m_sm.unregisterListener(m_accListener);
		AdasUtils.d(TAG,"adas so release 2 2");
		m_sm.unregisterListener(m_gyroListener);
		AdasUtils.d(TAG,"adas so release 2 3");
		m_locManager.removeUpdates(locationListener);
		AdasUtils.d(TAG,"adas so release 2 4");
		AdasUtils.d("status "+"removeUpdates on stop");

		m_sm = null;
		m_locManager = null;
		m_accelerSensor = null;
		m_linear_accelerSensor= null;
		m_GyroSensor= null;
		m_context = null;
		swig_adas.adas_jni_exit();
		AdasUtils.d(TAG,"adas so release 2 5");
		// Cleared last, so a new _init can only start after the native exit has finished.
		m_sInited = false;
	}
	/**
	 * Snapshots filled under the lock and then passed to the native step outside it, so sensor
	 * callbacks can keep writing the live arrays meanwhile.
	 */
	private double[] m_accData_tmp = new double[3];
	private double[] m_linear_accData_tmp = new double[3];
	private double[] m_gyroData_tmp = new double[3];
	private double[] m_gpsData_tmp = new double[6];
	Runnable m_runable = new Runnable(){
		@Override
		public void run() {
			long lasttick = 0;
			long lastgpstime = 0;
			// stop() clears m_bRuning under the lock and wakes the worker, which then leaves.
			while (m_bRuning) {
				synchronized (m_senDataLock) {
					try {
						// Checked again inside the lock so that a stop which ran between the loop
						// test and the synchronized block does not leave the worker waiting
						// forever.
						if (m_bRuning)
							m_senDataLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!m_bRuning)
						break;
					// Gravity is still settling, so this goes back to wait for the next sample
					// without a native step.
					if(m_bUseSimu_Linear && m_gravity_needok_cnt>0)
					{
						//还在收集gravity数据
						continue;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// remap the sensor axes to the detector's frame, gyro from rad/s to deg/s
					if(BuildConfig.ADAS_VERSION_BUSINESS.equals("ruilian") || BuildConfig.ADAS_VERSION_BUSINESS.equals("banya")) {
						m_accData_tmp[0] = -m_accData[0];
						m_accData_tmp[1] = -m_accData[1];
						m_accData_tmp[2] = m_accData[2];
						m_linear_accData_tmp[0] = -m_linear_accData[0];
						m_linear_accData_tmp[1] = -m_linear_accData[1];
						m_linear_accData_tmp[2] = m_linear_accData[2];
						m_gyroData_tmp[0] = -m_gyroData[0]*180/Math.PI;
						m_gyroData_tmp[1] = -m_gyroData[1]*180/Math.PI;
						m_gyroData_tmp[2] = m_gyroData[2]*180/Math.PI;
					}
					else if(BuildConfig.ADAS_VERSION_BUSINESS.equals("dudu") || BuildConfig.ADAS_VERSION_BUSINESS.equals("yunzhi")) {
						m_accData_tmp[0] = m_accData[1];
						m_accData_tmp[1] = -m_accData[0];
						m_accData_tmp[2] = m_accData[2];
						m_linear_accData_tmp[0] = m_linear_accData[1];
						m_linear_accData_tmp[1] = -m_linear_accData[0];
						m_linear_accData_tmp[2] = m_linear_accData[2];
						m_gyroData_tmp[0] = m_gyroData[1]*180/Math.PI;
						m_gyroData_tmp[1] = m_gyroData[0]*180/Math.PI;
						m_gyroData_tmp[2] = m_gyroData[2]*180/Math.PI;
					}
					else  if(BuildConfig.ADAS_VERSION_BUSINESS.equals("mesada") || BuildConfig.ADAS_VERSION_BUSINESS.equals("fajue")){
						m_accData_tmp[0] = -m_accData[1];
						m_accData_tmp[1] = -m_accData[0];
						m_accData_tmp[2] = -m_accData[2];

						m_linear_accData_tmp[0] = -m_linear_accData[1];
						m_linear_accData_tmp[1] = -m_linear_accData[0];
						m_linear_accData_tmp[2] = -m_linear_accData[2];

						m_gyroData_tmp[0] = -m_gyroData[1]*180/Math.PI;
						m_gyroData_tmp[1] = -m_gyroData[0]*180/Math.PI;
						m_gyroData_tmp[2] = -m_gyroData[2]*180/Math.PI;
					}
					else if(BuildConfig.ADAS_VERSION_BUSINESS.equals("tianzhiyan")){
						m_accData_tmp[0] = -m_accData[0];
						m_accData_tmp[1] = -m_accData[1];
						m_accData_tmp[2] = m_accData[2];
						m_linear_accData_tmp[0] = -m_linear_accData[0];
						m_linear_accData_tmp[1] = -m_linear_accData[1];
						m_linear_accData_tmp[2] = m_linear_accData[2];
						m_gyroData_tmp[0] = -m_gyroData[0]*180/Math.PI;
						m_gyroData_tmp[1] = -m_gyroData[1]*180/Math.PI;
						m_gyroData_tmp[2] = m_gyroData[2]*180/Math.PI;
					}
					else
					{
						m_accData_tmp[0] = -m_accData[0];
						m_accData_tmp[1] = -m_accData[1];
						m_accData_tmp[2] = m_accData[2];
						m_linear_accData_tmp[0] = -m_linear_accData[0];
						m_linear_accData_tmp[1] = -m_linear_accData[1];
						m_linear_accData_tmp[2] = m_linear_accData[2];
						m_gyroData_tmp[0] = -m_gyroData[0]*180/Math.PI;
						m_gyroData_tmp[1] = -m_gyroData[1]*180/Math.PI;
						m_gyroData_tmp[2] = m_gyroData[2]*180/Math.PI;
					}

				}
				// 从可用的位置供应器中匹配最后一个已知的位置
				Location location = m_locManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// Layout: [0] and [1] are accuracy/5, [2] longitude, [3] latitude, [4] speed in
				// m/s, 0 or -1, and [5] is validity. Validity is reset to -1 on each pass, so only
				// a freshly accepted fix is marked 1; the other slots keep their last values.
				m_gpsData_tmp[5] = -1;
				if (null != location) {
					long curgpstime = location.getTime();
					// A fix is used only when its time is more than 500 ms past the last one used.
					// Example: with a last fix at 10,000 ms, a fix at 10,400 is skipped and one at
					// 10,600 is taken. With lastgpstime starting at 0, the first fix always
					// passes.
					if(curgpstime-lastgpstime > 500){
						float gpsaccuracy = location.getAccuracy(); // 精度
						// For example, an accuracy of 10 m gives 2.0 in both slots.
						double stdlat = gpsaccuracy/5.0f;
						m_gpsData_tmp[0] = stdlat;
						m_gpsData_tmp[1] = stdlat;
						m_gpsData_tmp[2] = location.getLongitude(); // 经度
						m_gpsData_tmp[3] = location.getLatitude(); // 纬度
						if (location.hasSpeed()){
							m_gpsData_tmp[4] = location.getSpeed(); // 速度
							// The 360 test comes second, so counts of 17 to 360 report 0 and
							// counts above 360 report -1.
							if(m_last_speed_cnt>16)
								m_gpsData_tmp[4] = 0.0f; // 速度
							if(m_last_speed_cnt>360)
								m_gpsData_tmp[4] = -1.0;
						}
						else
							m_gpsData_tmp[4] = -1.0; // 速度

						m_gpsData_tmp[5] = 1.0; // 有效

						lastgpstime = curgpstime;


					}
				}
				long curtick = System.currentTimeMillis();

				// The time check stops a busy sensor stream from stepping the detector faster than
				// DEAL_DELAY allows; wake-ups in between only refresh the snapshots.
				if(curtick-lasttick>DEAL_DELAY){
					final DetectorOutput output = swig_adas.process_step(m_accData_tmp, m_linear_accData_tmp, m_gyroData_tmp, m_gpsData_tmp);
					lasttick = curtick;
					if(m_outputListener!=null){
						// Each result gets its own posted Runnable on the main looper; the final
						// output captured here is what the listener receives.
						Handler h = new Handler(m_context.getMainLooper());
						h.post(new Runnable( ) {
							public void run( ) {
								m_outputListener.OnOutPut(output);
							}
						});

					}
				}
			}
		}
	};
}
