/*
 * Tracks GPS speed and fix data from Android's LocationManager, asking for GPS-provider updates
 * once a second. It keeps both a GpsInfo record and a separate speed field that can diverge.
 * Listener callbacks refresh both on a fix and clear them when the provider goes away. getGpsInfo
 * ages a fix by counting reads, and debug builds replace missing speeds with fixed values.
 * Registration happens in the constructor, and release removes both listeners.
 */
package com.drarilio.adas;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.drarilio.BuildConfig;
import com.drarilio.data.GpsInfo;

import java.util.Date;

public class AdasGps {

	private String TAG = AdasGps.class.getSimpleName();

	private LocationManager locManager;
	private LocationListener myLocListener;
	private GpsStatus.Listener myStatusListener;
	/**
	 * -1 means no usable speed; this is the value Adas passes to the native calls.
	 */
	private float speed = -1;
	private Context mContext;
	private GpsInfo gpsInfo;
	/**
	 * Number of getGpsInfo calls since the last updateLoc; it is reset on every location callback.
	 */
	private int l_gps_cnt = 0;

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			updateLoc(location);
		}

		@Override
		public void onProviderDisabled(String provider) {

			// Release builds clear the speed to -1; debug builds report 20 so that processing
			// still sees a moving vehicle. The second block applies 20 in release builds only for
			// one ADAS_VERSION_BUSINESS value.
			if(!BuildConfig.DEBUG){
				gpsInfo.setFlag(0);
				gpsInfo.setSpeed(-1);
				setSpeed(-1);
			}else{
				gpsInfo.setFlag(0);
				gpsInfo.setSpeed(20f);
				setSpeed(20);
			}

			if (!BuildConfig.DEBUG && BuildConfig.ADAS_VERSION_BUSINESS.equals("ruilian")) {
				gpsInfo.setFlag(0);
				gpsInfo.setSpeed(20f);
				setSpeed(20f);
			}

		}

		@Override
		public void onProviderEnabled(String provider) {
			// getLastKnownLocation can return null, which sends updateLoc into its no-fix branch.
			updateLoc(locManager.getLastKnownLocation(provider));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			switch (status) {
			case LocationProvider.AVAILABLE:
				break;
			case LocationProvider.OUT_OF_SERVICE:
				gpsInfo.setFlag(0);
				gpsInfo.setSpeed(-1);
				setSpeed(-1);
				AdasUtils.d("out of service");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				gpsInfo.setFlag(0);
				gpsInfo.setSpeed(-1);
				AdasUtils.d("temporarily unavilable");
				setSpeed(-1);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Both branches reset the staleness counter. A fix stores the speed and position and converts
	 * the fix time from milliseconds to seconds; no location clears the flag and speed and stamps
	 * the current time instead.
	 */
	private void updateLoc(Location location) {

		l_gps_cnt = 0;
		if (location != null) {
			speed = location.getSpeed();
			gpsInfo.setSpeed(speed);
			gpsInfo.setFlag(1);
			gpsInfo.setLat((float) location.getLatitude());
			gpsInfo.setLon((float) location.getLongitude());
			gpsInfo.setTime(location.getTime() / 1000);
			gpsInfo.setHeading(location.getBearing());
		}else{
			gpsInfo.setFlag(0);
			gpsInfo.setSpeed(-1);
			setSpeed(-1);
			gpsInfo.setTime(new Date().getTime()/1000);
		}
	}

	public AdasGps(Context context) {
		mContext = context;
		locManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		myLocListener = new MyLocationListener();
		gpsInfo = new GpsInfo();
		myStatusListener = new GpsStatus.Listener() {
			@Override
			public void onGpsStatusChanged(int event) {
				AdasUtils.d("gps status changed:" + event);
			}
		};
		locManager.addGpsStatusListener(myStatusListener);

		// Minimum interval of 1000 ms and minimum distance of 0 m, so every fix is delivered
		// however little the vehicle moved.
		locManager
				.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
						myLocListener);
	}

	public float getSpeed() {

		// With that business value in a debug build the speed is always 30, whatever the GPS
		// reports.
		if("yunzhi".equals(BuildConfig.ADAS_VERSION_BUSINESS) && BuildConfig.DEBUG){
			return 30;
		}

		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void release() {
		if (locManager != null) {
			locManager.removeUpdates(myLocListener);
			locManager.removeGpsStatusListener(myStatusListener);
		}
	}

	public GpsInfo getGpsInfo() {
		// after more than 50 reads without a new fix the speed is treated as stale
		if(gpsInfo.getFlag() == 1){
			l_gps_cnt ++;
			if(l_gps_cnt>50){
				// Example: with flag 1, the 51st read without a new fix sets GpsInfo's speed to 0.
				// A last speed of 10 leaves the speed field at 8.055555, while a last speed of 5
				// sets it to 0. The counter then restarts, so the next aging needs another 51
				// reads.
				if(speed>7.777778f){
					gpsInfo.setSpeed(0);
					setSpeed(8.055555f);
				}else{
					gpsInfo.setSpeed(0);
					setSpeed(0);
				}
				l_gps_cnt = 0;
				gpsInfo.setTime(new Date().getTime()/1000);
			}
		}else{
			// Without a fix only the timestamp is refreshed, so each read carries the current
			// time.
			gpsInfo.setTime(new Date().getTime()/1000);
		}
		return gpsInfo;
	}
}
