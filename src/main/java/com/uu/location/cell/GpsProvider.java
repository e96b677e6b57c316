package com.uu.location.cell;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.uu.location.LocationModule;
import com.uu.location.controller.LocationController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 集成GPS定位
 */
public class GpsProvider extends ProviderBase {
	
	private LocationManager locationManager = null;
	/**
	 * Static locks are shared by all instances. Start and stop take the same lock.
	 */
	private static Lock startLock = new ReentrantLock();
	private static Lock stopLock = startLock;
	
	private Timer timeoutTimer = null;
	private GpsFallbackTask timeoutTask = null;
	
	private boolean running = false;
	
	public GpsProvider(Context c, LocationObserverAdapter listener){
		super(listener);
		if (locationManager == null){
			locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
			
			try {
				if (LocationModule.assistedGpsEnabled){
					// Runs only if assistedGpsEnabled was set before construction. Failures go to
					// the error callback.
					locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", new Bundle());
					locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", new Bundle());
				}
			} catch (Exception e){
				notifyError(e);
			}
		}
	}
	
	/**
	 * 开始GPS定位
	 */
	public final void start(){
		startLock.lock();
		try {
			if (running) {
				return;
			}
			
			try {
				if (locationListener != null) {
					// Minimum 1000 ms and 5 m between updates. A thrown exception is reported and
					// running stays false, so a later start call tries again.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 5.0f, locationListener);
				}
			} catch (Exception e){
				notifyError(e);
				return;
			}
			running = true;
		}
		finally {
			startLock.unlock();
		}
	}
	
	/**
	 * 停止GPS定位
	 */
	public final void stop(){
		stopLock.lock();
		try {
			if (!running) return;
			if (locationListener != null){
				locationManager.removeUpdates(locationListener);
			}
			if (timeoutTimer != null){
				timeoutTask.cancel();
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			// Clears the shared fix flag, so Baidu start and the fallback task may act again.
			LocationController.fixAcquired = false;
			running = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			stopLock.unlock();
		}
	}
	
	//返回定位的变化情况，是否可用或者是否开启
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// A location is passed on only if more than two satellites were used in the fix, as
			// the fix itself tells. Otherwise it is dropped without notice.
			int fixCount = location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
			if (fixCount > 2){
				if (!LocationController.locationReceived){
					LocationController.locationReceived = true;
				}
				if (!LocationController.fixAcquired){
					LocationController.fixAcquired = true;
				}
				if (timeoutTimer != null){
					// A fix ends the fallback schedule. timeoutTask is non-null whenever
					// timeoutTimer is.
					timeoutTask.cancel();
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
				LocationModule.getInstance().stopNetwork();
				notifyLocation(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			notifyProviderDisabled(provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			notifyProviderEnabled(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){
			notifyStatusChanged(provider, status, extras);
			// AVAILABLE stops network polling even before any fix arrives.
			if (status == LocationProvider.AVAILABLE){
				LocationModule.getInstance().stopNetwork();
			} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE){
				// At most one fallback timer exists at a time. It first fires after 30 min and
				// then every 30 min, and it is cleared by a GPS fix or by stop.
				if (timeoutTimer == null){
					timeoutTimer = new Timer();
	  					if (timeoutTask != null){
						timeoutTask.cancel();
					}
					timeoutTask = new GpsFallbackTask();
					timeoutTimer.schedule(timeoutTask, 30 * 60 * 1000, 30 * 60 * 1000);
				}
				LocationController.fixAcquired = false;
			} else if (status == LocationProvider.OUT_OF_SERVICE){
				if (timeoutTimer == null){
					timeoutTimer = new Timer();
					if (timeoutTask != null){
						timeoutTask.cancel();
					}
					timeoutTask = new GpsFallbackTask();
					timeoutTimer.schedule(timeoutTask, 30 * 60 * 1000, 30 * 60 * 1000);
				}
				LocationController.fixAcquired = false;
			}
		}
	};
	
	//GPS未定位时启动网络定位
	class GpsFallbackTask extends TimerTask {
		/**
		 * Starts network polling on each tick only while no GPS fix is held.
		 */
		@Override
		public void run() {
			if (!LocationController.fixAcquired){
				LocationModule.getInstance().startNetwork();
			}
		}
	}
}
