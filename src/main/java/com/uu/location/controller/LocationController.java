package com.uu.location.controller;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.uu.common.hardware.ProviderFactory;
import com.uu.common.hardware.phone.ITelePhonyListener;
import com.uu.common.thread.ThreadModule;
import com.uu.common.thread.cthread.runnable.EmergencyRunnable;
import com.uu.location.LocationObserver;
import com.uu.location.cell.BaiduProvider;
import com.uu.location.cell.CellWifiLocator;
import com.uu.location.cell.GpsProvider;
import com.uu.location.cell.LocationObserverAdapter;

/**
 * 定位控制器，控制GPS和网络定位
 */
public class LocationController
{
	//1分钟 取位置的间隔时间60000
	private int           intervalMs = 60 * 1000;
	
	private LocationObserver observer;
	
	/**
	 * These flags are static and shared by every controller and provider. fixAcquired is set by a
	 * GPS fix that uses more than two satellites. It is cleared when GPS stops or is lost, and is
	 * checked by BaiduProvider.start, the call listener and the fallback task.
	 */
	public static boolean fixAcquired = false;					// GPS or NET 已经得到定位无需重复定位
	public static boolean firstFixReceived = false;				// 已经得到第一次GPS定位
	public static boolean baiduFixReceived = false;				// 已经得到第一次百度定位
	
	/**
	 * Counts consecutive Baidu fixes worse than accuracyThreshold and resets to 0 on an accepted
	 * fix.
	 */
	public static int accuracyFailCount = 0;
	// 如果精度大于此值并且连续出现5次及以上，设置此值为当前精度加50
	// 精度合格时设置此值为当前精度加50，如果比2000大，则置为2000,默认为2000
	public static int accuracyThreshold = 2000;
	
	public static boolean locationReceived = false;				// 已经收到GPS或者NET位置
	
	public GpsProvider gpsProvider = null;
	public BaiduProvider baiduProvider = null;
	public CellWifiLocator networkProvider = null;
		
	/**
	 * Field initializers, including providerListener, run before this body, so providers never
	 * receive a null listener. The null checks always pass here because the fields start null.
	 */
	public LocationController(Context context, String url, LocationObserver observer){
		this.observer = observer;
		if (gpsProvider == null){
			gpsProvider = new GpsProvider(context, providerListener);
		}
		if (networkProvider == null) {
			networkProvider = new CellWifiLocator(context, url, providerListener);
		}
		
		if (baiduProvider == null) {
			baiduProvider = new BaiduProvider(context, providerListener);
		}
		
		//电话状态的监听
		ProviderFactory.getInstance().getPhoneProvider().addListener(new ITelePhonyListener() {
			
			// Registered once per controller, so every LocationModule.start adds another listener.
			@Override
			public void onCallStateChanged(int type) {
				//如果正在通话中,且GPS定位没有成功,则执行一次网络定位
				if (type == TelephonyManager.CALL_STATE_OFFHOOK && !fixAcquired) {
					// locateOnce is handed to ThreadModule rather than run inside the telephony
					// callback.
					ThreadModule.getInstance().execute(new EmergencyRunnable() {
						
						@Override
						public void run() {
							networkProvider.locateOnce();
						}
					});
				}			
			}
		});
	}
	
	/*将各定位源的回调转发给观察者*/
	private LocationObserverAdapter providerListener = new LocationObserverAdapter() {
	
		@Override
		public void onError(Exception e) {
			if (observer != null){
				observer.onError(e);
			}
		}
		
		@Override
		public void onLocationChanged(Location location){
			if (observer != null){
				observer.onLocationChanged(location);
			}
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){
			if (observer != null){
				observer.onStatusChanged(provider, status, extras);
			}
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			if (observer != null){
				observer.onProviderDisabled(provider);
			}
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			if (observer != null){
				observer.onProviderEnabled(provider);
			}
		}
	};
	
	/**
	 * Network polling and Baidu both use the same 60000 ms interval.
	 */
	public final void startNetwork(){
		if (networkProvider != null){
			networkProvider.startTimer(intervalMs);
		}
	}
	
	public final void startBaidu(){
		if(baiduProvider != null){
			baiduProvider.start(intervalMs);
		}
	}
}
