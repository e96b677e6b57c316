package com.uu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.uu.common.CommonModule;
import com.uu.location.cell.LocationObserverAdapter;
import com.uu.location.config.LocationConfig;
import com.uu.location.controller.LocationController;

import java.util.ArrayList;
import java.util.List;

/**
 * 3种定位方式
 */
public class LocationModule
{
	/**
	 * Single instance, created on the first getInstance call and double-checked under the class
	 * lock.
	 */
	private static volatile LocationModule instance = null;
	private Context context;
	private LocationManager locationManager = null;
	private LocationController controller = null;

	/**
	 * Guarded by its own monitor on every access. Observers are called while that lock is held, so
	 * a blocking observer stalls addObserver and every other dispatch.
	 */
	private List<LocationObserver> observers = new ArrayList<LocationObserver>();
	
	/**
	 * Read only in the GpsProvider constructor, so it must be set before start() to have any
	 * effect.
	 */
	public static boolean assistedGpsEnabled = false;
	
	private LocationModule(){

	}

	public static LocationModule getInstance(){
		if (instance == null) {
			synchronized (LocationModule.class) {
				if (instance == null) {
					instance = new LocationModule();
				}
			}
		}
		return instance;
	}

	/**
	 * Must run before the other methods, which do nothing while controller is null. The first
	 * call builds the controller and its providers; later calls keep them. Always returns true.
	 */
	public final boolean start() {
		if (controller != null) {
			return true;
		}
		context = CommonModule.getInstance().getContext();

		controller = new LocationController(context,
				LocationConfig.getInstance().getServerUrl(),
				new LocationObserverAdapter() {

			@Override
			public void onError(Exception error) {
				synchronized (observers) {
					for (LocationObserver listener : observers) {
						if (listener != null) {
							listener.onError(error);
						}
					}
				}
			}

			@Override
			public void onLocationChanged(Location location) {
				synchronized (observers) {
					for (LocationObserver listener : observers) {
						if (listener != null) {
							listener.onLocationChanged(location);
						}
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				synchronized (observers) {
					for (LocationObserver listener : observers) {
						if (listener != null) {
							listener.onStatusChanged(provider, status, extras);
						}
					}
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				synchronized (observers) {
					for (LocationObserver listener : observers) {
						if (listener != null) {
							listener.onProviderDisabled(provider);
						}
					}
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
				synchronized (observers) {
					for (LocationObserver listener : observers) {
						if (listener != null) {
							listener.onProviderEnabled(provider);
						}
					}
				}
			}

		});
		return true;
	}

	public final void addObserver(LocationObserver observer) {
		synchronized (observers) {
			// Adding the same observer twice has no effect. Null can still be added, which is why
			// each dispatch loop skips null entries.
			if (!observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}
	
	public final void removeObserver(LocationObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	public final void startGps() {
		if (controller != null) {
			if (controller.gpsProvider != null) {
				controller.gpsProvider.start();
			}
		}
	}
	
	/**
	 * Stops only GPS, leaving the network timer and the Baidu client running. This is the only
	 * place onStop is sent.
	 */
	public final void stop() {
		if (controller != null) {
			if (controller.gpsProvider != null) {
				controller.gpsProvider.stop();
			}
		}
		synchronized (observers) {
			for (LocationObserver listener : observers) {
				if (listener != null) {
					listener.onStop();
				}
			}
		}
	}
	
	public final void startBaidu() {
		if (controller != null) {
			controller.startBaidu();
		}
	}
	
	public final void startNetwork() {
		if (controller != null) {
			controller.startNetwork();
		}
	}
	
	/**
	 * Called by GpsProvider once it has a fix or reports AVAILABLE.
	 */
	public final void stopNetwork() {
		if (controller != null) {
			if (controller.networkProvider != null) {
				controller.networkProvider.stopTimer();
			}
		}
	}
}
