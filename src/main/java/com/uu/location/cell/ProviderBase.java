package com.uu.location.cell;

import android.location.Location;
import android.os.Bundle;

import com.uu.location.LocationObserver;

/*GPS、Network以及GPS结果的传递转换*/
public class ProviderBase
{
	private LocationObserver listener;

	/**
	 * Package-private, so only this package can extend it. A null listener makes every notify a
	 * no-op. Calls are made synchronously on the thread that delivered the provider callback.
	 */
	ProviderBase(LocationObserverAdapter listener){
		this.listener = listener;
	}

	public final void notifyLocation(Location location){
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	public final void notifyStatusChanged(String provider, int status, Bundle extras){
		if (listener != null) {
			listener.onStatusChanged(provider, status, extras);
		}
	}

	public final void notifyProviderDisabled(String provider){
		if (listener != null) {
			listener.onProviderDisabled(provider);
		}
	}

	public final void notifyProviderEnabled(String provider){
		if (listener != null) {
			listener.onProviderEnabled(provider);
		}
	}

	protected final void notifyError(Exception e) {
		if (listener != null) {
			listener.onError(e);
		}
	}
}
