/*
 * Gets a device uuid, from a saved file or else from the network, and then checks a stored secret
 * key through a native call, rechecking it on a timer. The constructor loads the saved uuid,
 * copies it to AdasInterface.sUuid and starts a looper thread. requestUuid either calls active()
 * at once or has that thread retry the uuid request every 10 seconds, sending message 2 to the
 * caller's handler on success. active() reads the "SecretKey" file. If a key is stored, a Timer
 * rechecks it and ages it out; if not, a Timer asks the server for a key. verifyResult, xxcz_cnt
 * and mCount are read and written by those Timer threads and by outside callers through the
 * setters.
 */
package com.drarilio.adas;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdasVr {
    private Context mContext;
    private Handler mHandler;
    /**
     * Stays 0 until a verification passes; the recheck timer treats 1 as verified, and the setter
     * can change it from outside.
     */
    private int verifyResult = 0;
    /**
     * Set from outside through setXXCZcnt. In the recheck timer, 0 asks for a new key, -1 clears
     * verification and deletes the key, and any other value stops the timer.
     */
    private int xxcz_cnt = 0;
    private HandlerThread mHandlerThread;
    private Handler mRequestHandler;
    /**
     * Attempt counter shared by the uuid retries and the key-request timer; requestUuid and
     * active() each reset it to 0 before their own loop.
     */
    private int mCount = 0;
    private String mUuid;

    public AdasVr(Context context,Handler handler) {
        this.mContext = context;
        AdasNet.getInstance(mContext).setHandler(handler);
        this.mHandler = handler;
        // The value is empty when no uuid has been saved yet, and requestUuid then fetches one.
        mUuid = AdasUtils.getLocalUuid(mContext.getFilesDir().toString()
                + File.separator + "Uuid");
        AdasInterface.sUuid = mUuid;
        // AdasNet.requestUuid returns its response directly, so the retries run on this thread
        // rather than on the caller's.
        mHandlerThread = new HandlerThread("network handler");
        mHandlerThread.start();
        mRequestHandler = new Handler(mHandlerThread.getLooper());
    }

    public int getVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    public void setXXCZcnt(int cnt) {
        this.xxcz_cnt = cnt;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * Reads the file again, so a uuid saved since construction skips the network and goes straight
     * to verification.
     */
    public void requestUuid() {
        mUuid = AdasUtils.getLocalUuid(mContext.getFilesDir().toString()
                + File.separator + "Uuid");
        if(!TextUtils.isEmpty(mUuid)){
            active();
        } else {
            mCount = 0;
            mRequestHandler.postDelayed(mRequestRunnable, 10000);
        }
    }

    /**
     * While the uuid is empty and the device is online with fewer than 5 attempts made, asks for a
     * uuid; a JSON reply with ret 0 is saved and the loop ends without reposting. A nonzero ret or
     * a parse error counts one attempt. After 5 failures the run returns without reposting, until
     * requestUuid resets the count. While offline no attempt is counted, so it keeps retrying
     * every 10 seconds.
     */
    private Runnable mRequestRunnable = new Runnable() {
        @Override
        public void run() {
            if(TextUtils.isEmpty(mUuid)){
                if(AdasUtils.isNetworkConnected(mContext) && mCount < 5) {
                    AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
                    String result = AdasNet.getInstance(mContext).requestUuid();
                    try{
                        JSONObject object = new JSONObject(result);
                        if(object.getInt("ret") == 0){
                            AdasUtils.saveUuid(mContext.getFilesDir().toString() + File.separator + "Uuid", object.getString("uuid"));
                            mUuid = object.getString("uuid");
                            AdasInterface.sUuid = mUuid;
                            mHandler.sendEmptyMessage(2);
                            return;
                        } else {
                            AdasUtils.d("request uuid:" + result);
                        }
                    } catch (Exception e){
                        AdasUtils.d(e.getLocalizedMessage());
                    }
                    mCount++;
                }
                if(mCount >= 5) {
                    return;
                }
            }
            if(!TextUtils.isEmpty(mUuid)){
                return;
            }
            mRequestHandler.postDelayed(mRequestRunnable, 10000);
        }
    };

    /**
     * The reset gives the key-request timer its own five attempts.
     */
    public void active() {
        mCount = 0;
        // The stored text must be "key,seconds"; the second part is compared with
        // currentTimeMillis()/1000.
        final String secretKeyStr = AdasUtils.getLocalSecretKey(mContext.getFilesDir().toString() + File.separator + "SecretKey");


        if (!TextUtils.isEmpty(secretKeyStr) && secretKeyStr.contains(",")) {
            final String[] strsec = secretKeyStr.split(",");
            AdasUtils.d("secretKey111 is set");
            if (!TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
                verifyResult = AdasJniInterface.verifySecretKey(mContext, strsec[0], "DS3212");
            }
            AdasUtils.d("verifyResult = " + verifyResult);
            // First run after 15 s, then every 10 s; each run reloads the device code and retries
            // verification while the result is 0.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
                    AdasUtils.d("recheck verify = " + xxcz_cnt + verifyResult);
                    if (verifyResult == 0 && !TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
                        verifyResult = AdasJniInterface.verifySecretKey(mContext, strsec[0], "DS3212");
                    }
                    // Example: stored 1000000, now 1700000, so the age is 700000 s. That is above
                    // 604800 (7 days) but under 2592000 (30 days), so only the 7-day branch below
                    // runs.
                    long systime = Long.parseLong(strsec[1]);
                    long curtime = System.currentTimeMillis() / 1000;

                    AdasUtils.d("recheck = " + xxcz_cnt);
                    if (curtime - systime > 3600 * 24 * 30) {       // older than 30 days: drop the stored key when online
                        if (AdasUtils.isNetworkConnected(mContext)) {
                            File fs = new File(mContext.getFilesDir().toString() + File.separator + "SecretKey");
                            fs.delete();
                            // cancel() stops future runs only; this run goes on into the 7-day
                            // check.
                            timer.cancel();
                        }
                    }

                    if (curtime - systime > 3600 * 24 * 7) {
                        if (xxcz_cnt == 0) {
                            AdasUtils.d("recheck verify = " + xxcz_cnt);
                            if (!TextUtils.isEmpty(AdasInterface.sDeviceCode)) {
                                AdasNet.getInstance(mContext).requestSecretKey(
                                        AdasInterface.sDeviceCode);
                            }
                        } else {
                            if (xxcz_cnt == -1) {
                                AdasUtils.d("recheck failed = " + xxcz_cnt);
                                verifyResult = 0;
                                File fs = new File(mContext.getFilesDir().toString() + File.separator + "SecretKey");
                                fs.delete();
                            }
                            AdasUtils.d("recheck timer cancel = " + xxcz_cnt);
                            timer.cancel();

                        }

                        // verified and past the fixed timestamp: stop rechecking
                    } else if (verifyResult == 1 && curtime > 1470153600) {
                        AdasUtils.d("recheck timer.cancel()");
                        timer.cancel();
                    }
                }


            }, 15000, 10000);
        } else {
            // Starts 3 s after the call when a uuid is known, otherwise after 15 s. mCount only
            // grows when a request is actually sent, so ticks with no network or no device code
            // use up no attempts. The tick after the fifth request, or after verifyResult turns
            // nonzero, stops the timer.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AdasInterface.sDeviceCode = AdasUtils.getDeviceCode(mContext);
                    AdasUtils.d("verifyResult = " + verifyResult);
                    if (verifyResult == 0  && mCount < 5) {
                        if(!TextUtils.isEmpty(AdasInterface.sDeviceCode) && AdasUtils.isNetworkConnected(mContext)){
                            AdasNet.getInstance(mContext).requestSecretKey(
                                    AdasInterface.sDeviceCode);
                            mCount++;
                        }
                    } else {
                        timer.cancel();
                        AdasUtils.d("timer cancel verifyResult = " + verifyResult);
                    }
                }

            }, TextUtils.isEmpty(mUuid) ? 15000 : 3000, 10000);
        }
    }
}
