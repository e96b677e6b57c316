/*
 * Converts a LocationInt's raw coordinates in place through GEOHelper.decrypt, scaling by
 * 1024/2560 before and 2560/1024 after, then marks it decrypted so further calls return at once.
 */
package com.uu.rm.geo;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;

public class LocationDecrypter {
	public static void decrypt(LocationInt location) {
		if (location.decrypted) {
			return;
		}
		//解密经纬度
		int[] lontlat = GEOHelper.decrypt((int) (location.longitudeRaw / 2560.0 * 1024), (int) (location.latitudeRaw / 2560.0 * 1024));
		location.longitudeRaw = (int) (lontlat[0] * 2560.0 / 1024);
		location.latitudeRaw = (int) (lontlat[1] * 2560.0 / 1024);
		location.decrypted = true;
	}
}
