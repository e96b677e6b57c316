/*
 * Route guide for a fixed location: start runs the base start and then sends the position stored
 * by setPosition to RouteGuideNotifier as the camera point; stop, isNearby and isInRange only
 * delegate to RouteGuideBase.
 */
package com.uu.guide.business.route;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.bean.UFOInfo;

class LocationGuide extends RouteGuideBase {

	private short heading;
	private GeoPoint position;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.uu.guide.business.route.RouteGuideBase#stop()
	 */
	@Override
	public final void stop() {
		super.stop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.uu.guide.business.route.RouteGuideBase#start(com.uu.guide.bean.
	 * UFOInfo, int)
	 */
	@Override
	public final void start(UFOInfo ufo, int distance) {
		super.start(ufo, distance);

		// Sends whatever setPosition last stored, null if it was never called, so setPosition must
		// come first.
		RouteGuideNotifier.getInstance().notifyEEyePoint(this.position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.uu.guide.business.route.RouteGuideBase#isNearby(com.uu.guide.bean
	 * .UFOInfo, int)
	 */
	@Override
	public final boolean isNearby(UFOInfo ufo, int distance) {
		return super.isNearby(ufo, distance);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.uu.guide.business.route.RouteGuideBase#isInRange(com.uu.guide.bean
	 * .UFOInfo, int)
	 */
	@Override
	public final boolean isInRange(UFOInfo ufo, int distance) {
		return super.isInRange(ufo, distance);
	}

	public final void setHeading(short heading) {
		this.heading = heading;
	}

	public final void setPosition(GeoPoint position) {
		this.position = position;
	}

}
