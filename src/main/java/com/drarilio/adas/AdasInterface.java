/*
 * Entry point for the host app. It ties together the frame pipeline (Adas), GPS (AdasGps), device
 * verification (AdasVr), the image-transmit flag (AdasOSS) and a native behavior detector whose
 * output drives the collision callback. Verification results come back to a Handler, which stores
 * the key, verifies it natively and pushes the user header to the native side. Expected order:
 * construct on a thread with a Looper, call adasInit, call adasProcess or adasProcessINC per
 * frame, poll the results, then call adasRelease.
 */
package com.drarilio.adas;

import adas.swig.DetectorOutput;

import ixlanex.adas_behavior;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarilio.BuildConfig;
import com.drarilio.data.AdasConfig;
import com.drarilio.data.DataHead;
import com.drarilio.data.FcwInfo;
import com.drarilio.data.LdwInfo;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdasInterface {

	private String TAG = AdasInterface.class.getSimpleName();
	private Context mContext;
	private Adas adas;
	private AdasGps adasGps;
	private AdasVr adasVr;
	private DataHead dataHead;
	private AdasOSS adasOSS;
	/**
	 * Seconds since the epoch; it is overwritten again in adasInit and copied into the DataHead.
	 */
	private long m_adas_boottime; // 记录AdasInterface被创建的系统时间
	/**
	 * Static, so every new instance overwrites the value shared by all of them.
	 */
	public static String sDeviceCode = null; // 设备号
	public static String sUuid = null; // uuid 账号
	private static String sZdFilePath = null; // 碰撞的时候的数据文件存储路径
	private adas_behavior ab;
	/**
	 * These three are written by the behavior listener and read once per frame, so each frame
	 * records the most recent detector output.
	 */
	private int m_motion_vehicle;
	private int m_direction_vehicle;
	private float m_turn_angle_vehicle;
	private int m_is_image_passback;

	/**
	 * May be null; the listener checks before calling it.
	 */
	private AdasCollisionCallback mCallback;

	/**
	 * 设置碰撞状态回调接口
	 * 
	 * @param callback
	 */
	public void setCallback(AdasCollisionCallback callback) {
		mCallback = callback;
	}


	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public AdasInterface(Context context) {

		mContext = context;
		/**
		 * 获取设备号
		 */
		sDeviceCode = AdasUtils.getDeviceCode(mContext);
		adas = new Adas();
		adasGps = new AdasGps(mContext);
		// handler is already assigned here because field initializers run before the constructor
		// body, whatever their position in the source.
		adasVr = new AdasVr(mContext, handler);
		adasVr.requestUuid();
		dataHead = new DataHead();
		adasOSS = new AdasOSS(mContext);
		m_adas_boottime = new Date().getTime() / 1000;

		ab = new adas_behavior();
		m_motion_vehicle = 0;
		m_direction_vehicle = 0;
		m_turn_angle_vehicle = 0;
		m_is_image_passback = 0;
		
		// A copy failure is only logged, and construction continues.
		try {
			AdasUtils.copyAssetsFile(mContext, "2102136405363718.dat");
			AdasUtils.copyAssetsFile(mContext, "210213640546278.dat");
		} catch (IOException e) {
			AdasUtils.d("ERROR", "copy assert dic to data path fail");
			e.printStackTrace();
		}		
		// The listener must be set before ab.init so that no output is delivered without it.
		ab.setListener(new adas_behavior.AdasOutPutListener() {
            @Override
            public void OnOutPut(DetectorOutput output) {
            	m_motion_vehicle = output.getMotionState();// 9 时触发碰撞回调
            	if(mCallback != null && 9 == m_motion_vehicle) {
            		mCallback.collision(m_motion_vehicle);
            	}
            	m_direction_vehicle = output.getDirectionState();
            	m_turn_angle_vehicle = (float)(output.getTurnAngle());
            } 
        },
    		null,
    		null,
    		null
			);
		ab.init(mContext);
	}

	/**
	 * Created with Handler's no-arg constructor, so it is bound to the Looper of the thread that
	 * constructs this object. Message 1 carries a JSON reply under STR_RESULT; message 2 triggers
	 * activation.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString(AdasConstants.STR_RESULT);
			if (msg.what == 1) {
				AdasUtils.d(TAG, "handler result =" + result);
				try {
					JSONObject retJsonObject = new JSONObject(result);
					int ret = retJsonObject.getInt("ret");
					// On ret 0 the key is saved as "key,systime" in the SecretKey file, verified
					// natively, and the result is given to adasVr; then the user header is pushed.
					if (ret == 0) {
						int data = 0;
						sDeviceCode = AdasUtils.getDeviceCode(mContext);
						String key = retJsonObject.getString("key");
						String systime = retJsonObject.getString("systime");
						String path = mContext.getFilesDir().toString() + File.separator + "SecretKey";
						AdasUtils.saveSecretKey(path, key + "," + systime);
						data = AdasJniInterface.verifySecretKey(mContext, key, "DS3212");

						adasVr.setVerifyResult(data);
						setUserData();
						AdasUtils.d(TAG, "first verifyResult = " + data);


					} else {
						AdasUtils.d(TAG, "get secretKey fail "
								+ retJsonObject.getString("msg"));
					}

					// Only ret -2 sets the count to -1; every other reply, ret 0 included, sets it
					// to 1.
					if(retJsonObject.getInt("ret") == -2){
						adasVr.setXXCZcnt(-1);
					}else{
						adasVr.setXXCZcnt(1);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				adasVr.active();
			}
		}

	};
	/**
	 * Set only through the validated public setUserData; until then the private setUserData pushes
	 * them as null.
	 */
	private String carId;
	private String userNum;
	private String userId;
	private String insureId;

	public int getVerifyResult() {
		return adasVr.getVerifyResult();
	}

	/**
	 * 初始化Adas系统，供处理模块使用
	 * 
	 * @return 返回值
	 */
	public int adasInit() {
		AdasUtils.d(TAG, "init start");
		AdasUtils.d(TAG, "init processing");
		// The app files directory is where the asset files were copied, and it is handed to the
		// native init as its path.
		String path = mContext.getFilesDir().toString();
		m_adas_boottime = new Date().getTime() / 1000; // 更新一次adas_boottime
            dataHead.setBoottime(m_adas_boottime);
		AdasUtils.d(TAG, "init ok");
		// Starts the three worker threads, so each successful call must be paired with
		// adasRelease.
		return adas.init(path, adasGps);
	}

	/**
	 * 向Adas系统发送数据，供处理模块使用
	 */
	public int adasProcessINC(byte[] img, int width, int height, int dim) {

		// Snapshotting the fields keeps one consistent set for this frame even if the listener
		// updates them during the call.
		int l_motion_state = m_motion_vehicle; // 复制当前的运动状态
		int l_direction_state = m_direction_vehicle; // 复制当前的转向状态
		float l_turn_agnle = m_turn_angle_vehicle;

		int l_is_image_save = adasOSS.getIsImageTransmit();
		sZdFilePath = null;

		// Each call to getGpsInfo advances AdasGps's staleness counter, so the 50-read limit is
		// counted in processed frames.
		AdasJniInterface.saveRegularData(adasGps.getGpsInfo(),
				l_motion_state, l_direction_state, l_turn_agnle, l_is_image_save);

		if (sZdFilePath != null) {
			// 说明发生了碰撞
		}

		// Native processing is synchronous here, unlike adasProcess.
		return adas.processInC(img, width, height, dim);
	}

	/**
	 * 向Adas系统发送数据，供处理模块使用
	 */
	public int adasProcess(byte[] img) {
		int l_motion_state = m_motion_vehicle; // 复制当前的运动状态
		int l_direction_state = m_direction_vehicle; // 复制当前的转向状态
		float l_turn_agnle = m_turn_angle_vehicle;
		
		int l_is_image_save = adasOSS.getIsImageTransmit();
				
		AdasJniInterface.saveRegularData(adasGps.getGpsInfo(),
				l_motion_state, l_direction_state, l_turn_agnle, l_is_image_save);
		// Returns -1 for a frame that is not 640*360*3 bytes, but the regular data for that frame
		// has already been saved.
		return adas.process(img);
	}

	/**
	 * 获取车道偏离警告结果
	 */
	public LdwInfo getLdwResults() {
		// The config is fetched from the native side on every call, so a change made through
		// setAdasConfig applies to the next poll.
		if (AdasJniInterface.getAdasConfig().getIsLdwEnable() == 0) { // 如果ldw功能未使能，直接返回null
			return null;
		}
		return adas.getLdwInfo();
	}

    /**
	 * 获取Gps 速度，单位：m/s
	 */
    public final float getGpsSpeed() {
		return adas.getGpsSpeed();
	}

    /**
	 * 获取前车碰撞警告结果
	 */
	public FcwInfo getFcwResults() {
		if (AdasJniInterface.getAdasConfig().getIsFcwEnable() == 0) { // 如果fcw功能未使能，直接返回null
			return null;
		}
		return adas.getFcwInfo();
	}

	/**
	 * 通知Adas系统释放所有资源，跟adasInit对应，供处理模块使用
	 */
	public void adasRelease() {
		// Workers are joined and the native engine released first, then the GPS listeners are
		// removed, then pending verification and activation messages are dropped so the handler
		// does not act after release.
		adas.release();
		adasGps.release();

		handler.removeMessages(1);
		handler.removeMessages(2);
		AdasUtils.closeLogWriter();
	}

	/**
	 * 获取起停识别结果
	 */
	public int getStopGoResults() {

		/**
		 * 如果stopGo功能未使能，直接返回0
		 */
		if (AdasJniInterface.getAdasConfig().getIsStopgoEnable() == 0) {
			return 0;
		}
		return AdasJniInterface.adasGetStopGo();
	}

	/**
	 * 配置Adas参数，供处理模块内部使用
	 * 
	 * @param data
	 */
	public void setAdasConfig(AdasConfig data) {
		AdasJniInterface.setConfig(data);
	}

	/**
	 * Called after a successful verification, reusing whatever user fields were last stored; the
	 * device code is fetched again if it is empty.
	 */
	private void setUserData() {
		dataHead.setVersion(BuildConfig.ADAS_VERSION_APP);
		if(TextUtils.isEmpty(sDeviceCode)){
			sDeviceCode = AdasUtils.getDeviceCode(mContext);
		}
		dataHead.setImei(sDeviceCode);
		dataHead.setProdid(adasVr.getUuid());
		dataHead.setCarid(carId);
		dataHead.setUserid(userId);
		dataHead.setUsernum(userNum);
		dataHead.setInsureid(insureId);
		dataHead.setBoottime(m_adas_boottime);
		AdasJniInterface.setUserInfo(dataHead);
	}

	public void setUserData(String carId, String userNum, String userId,
			String insureId) {
		// The call is ignored, and nothing is stored, if any field is empty or if adasVr has no
		// UUID yet.
		if (TextUtils.isEmpty(carId) ||  TextUtils.isEmpty(userNum)
				|| TextUtils.isEmpty(userId) || TextUtils.isEmpty(insureId)
				|| TextUtils.isEmpty(adasVr.getUuid())) {
			AdasUtils.d("user data is null");
			return;
		}

		this.carId = carId;
		this.userNum = userNum;
		this.userId = userId;
		this.insureId = insureId;
		dataHead.setVersion(BuildConfig.ADAS_VERSION_APP);
		if(TextUtils.isEmpty(sDeviceCode)){
			sDeviceCode = AdasUtils.getDeviceCode(mContext);
		}
		dataHead.setImei(sDeviceCode);
		dataHead.setProdid(adasVr.getUuid());
		dataHead.setCarid(carId);
		dataHead.setUserid(userId);
		dataHead.setUsernum(userNum);
		dataHead.setInsureid(insureId);
		dataHead.setBoottime(m_adas_boottime);
		AdasJniInterface.setUserInfo(dataHead);
	}

    /**
	 * 显示Adas参数，供处理模块内部使用
	 * 
	 * @return AdasConfig
	 */
	public AdasConfig getAdasConfig() {
		return AdasJniInterface.getAdasConfig();
	}
}
