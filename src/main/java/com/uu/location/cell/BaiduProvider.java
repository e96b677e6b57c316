package com.uu.location.cell;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.uu.common.beans.LocationInt;
import com.uu.location.controller.LocationController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 集成百度定位
 */
public class BaiduProvider extends ProviderBase {

	private LocationClient locationClient = null;
	/**
	 * Static locks serialize start and stop across all instances. Start and stop take different
	 * locks, so one does not exclude the other.
	 */
	private static Lock startLock = new ReentrantLock();
	private static Lock stopLock = new ReentrantLock();
	
	private boolean running = false;

	private java.util.Timer timeoutTimer;
	private java.util.TimerTask timeoutTask;
	/**
	 * If no location arrives within 20 s, the timeout task stops the client.
	 */
	private final int timeoutMs = 20*1000;
	private boolean gotFix = false;

	public BaiduProvider(Context context, LocationObserverAdapter listener) {
		super(listener);
		
		locationClient = new LocationClient(context.getApplicationContext());
		
		LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true);
	    option.setCoorType("gcj02");
	    option.setPriority(1);
	    option.setProdName("uu_sdk");
	    option.setServiceName("com.baidu.location.service_v2.9");
	    
	    //设置定位参数
	    locationClient.setLocOption(option);
	}
	
	public final void start(int intervalMs){
		
		startLock.lock();
		try {
			if (running) {
				return;
			}
			// Skipped while GPS holds a fix, so Baidu runs only until GPS has one.
			if (LocationController.fixAcquired) return;
			
			//设置定位间隔时间
			locationClient.getLocOption().setScanSpan(intervalMs);
			//注册位置监听器
			locationClient.registerLocationListener(locationListener);
			//开启定位
			locationClient.start();
			//请求定位
			locationClient.requestLocation();

			running = true;
						
			// The previous timer and task are cancelled before being replaced, so two timeouts
			// never run together.
			if (timeoutTimer != null){
				timeoutTimer.cancel();
			}
			if (timeoutTask != null){
				timeoutTask.cancel();
			}

			//创建定时对象
			timeoutTimer = new Timer();
			timeoutTask = new TimerTask() {
				
				@Override
				public void run() {
					// gotFix is set by any received location, including rejected ones with zero
					// coordinates or poor accuracy.
					if(!gotFix){
						stop();
					}
				}
			};
			//开始定时任务
			timeoutTimer.schedule(timeoutTask, timeoutMs);

			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			startLock.unlock();
		}
	}

	public final void stop() {
		stopLock.lock();
		// Reset before the guarded block so the next start's timeout begins clean.
		gotFix = false;
		try {
			//关闭定时任务
			if (timeoutTimer != null) {
				try {
					timeoutTimer.cancel();
				} catch (Exception e) {
				}
				timeoutTimer = null;
			}

			//关闭定时任务
			if (timeoutTask != null) {
				try {
					timeoutTask.cancel();
				} catch (Exception e) {
				}
				timeoutTask = null;
			}

			//判断是否在运行
			if (!running) return;

			//关闭定位
			if (locationClient != null){
				locationClient.unRegisterLocationListener(locationListener);
				locationClient.stop();
			}

			running = false;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			stopLock.unlock();
		}
	}

	//定位结果监听
	private BDLocationListener locationListener = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation bdLocation) {
		}
		
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			gotFix = true;
			
			if(!LocationController.locationReceived){
				LocationController.locationReceived = true;
			}
			
			if(!LocationController.baiduFixReceived){
				LocationController.baiduFixReceived = true;
			}
			
            //判断经纬度是否有效
            if(isValidCoord(bdLocation.getLatitude()) && isValidCoord(bdLocation.getLongitude())){
             
                Location location = toLocation(bdLocation);
                
                //精度超范围时筛选
                if(location.getAccuracy()>LocationController.accuracyThreshold){
                    LocationController.accuracyFailCount++;
                    if(LocationController.accuracyFailCount>=5){
                        LocationController.accuracyThreshold = (int) location.getAccuracy() + 50;
                    }

                }else{
                    LocationController.accuracyFailCount = 0;
                    // An accepted fix tightens the threshold to accuracy + 50, capped at 2000.
                    // Accuracy 30 gives 80, so a later fix at 100 counts as a failure.
                    LocationController.accuracyThreshold = (int) location.getAccuracy() + 50;
                    if(LocationController.accuracyThreshold>2000){
                        LocationController.accuracyThreshold = 2000;
                    }
                    notifyLocation(location);
                }
               
            }
            
            // Every callback ends the session, so each start yields at most one result whatever
            // the scan span.
            stop();
		}
	};
	
	private static boolean isValidCoord(double v){
		return v != 0 && v != Double.MIN_VALUE;
	}

	/**
	 * 装载成location
	 * @return 对应的location对象
	 */
	private static Location toLocation(BDLocation loc){
		String provider = LocationInt.providerBaidu;
		Location l = new Location(provider);
		l.setAccuracy(loc.getRadius());
		l.setBearing(loc.getDerect());
		l.setLatitude(loc.getLatitude());
		l.setLongitude(loc.getLongitude());
		l.setSpeed(loc.getSpeed());
		
		// If parsing fails, the time keeps its default and the exception is only printed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date currentTime = df.parse(loc.getTime());
            currentTime.getTime();
            l.setTime(currentTime.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		Bundle b = new Bundle();
		b.putBoolean("decrypted", true);
		b.putInt("frequency", 1);
		l.setExtras(b);
		
		// Baidu results of GPS type are relabeled with the GPS provider name.
		if(loc.getLocType() == BDLocation.TypeGpsLocation) {
			l.setProvider(LocationInt.providerGps);
		}

		return l;
	}
	
	static {
		// A load failure is printed and swallowed so that class initialization still succeeds.
		try {
			System.loadLibrary("locSDK3");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
