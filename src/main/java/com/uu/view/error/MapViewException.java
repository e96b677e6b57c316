package com.uu.view.error;

/**
 * MapView的异常类。
 * <p>
 * 该类的继承关系如下：
 * <pre>    MapViewException —— java.lang.RuntimeException —— java.lang.Exception —— java.lang.Throwable
 * </pre>
 *
 *
 */
public class MapViewException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	public MapViewException(final String detailMessage) {
		super(detailMessage);
	}
}
