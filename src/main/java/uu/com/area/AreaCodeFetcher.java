/*
 * Sends a GET for the area codes with the cached code in the ETag header and, on success, returns
 * the body with the response's ETag; an unsuccessful response or any exception yields null.
 */
package uu.com.area;

import com.uu.common.network.connect.ConnectionRequestBuilder;
import com.uu.common.network.connect.ConnectionResult;
import com.uu.common.util.tuple.Tuple;
import com.uu.common.util.tuple.TwoTuple;

import uu.com.area.config.AreaConfig;

public class AreaCodeFetcher {
	public static TwoTuple<byte[], String> fetchAreaCode(String etag) {
		try {
			final ConnectionResult response = new ConnectionRequestBuilder().useGet().setUrl(AreaConfig.getInstance().getBaseUrl() + "/apollo/address/code")
					.header("ETag",etag).build().execute();
			TwoTuple<byte[], String> result = null;
			if (response.isSuccess()) {
				result = Tuple.of(response.getBytes(), response.getHeader("ETag"));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
