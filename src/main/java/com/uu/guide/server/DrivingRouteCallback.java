package com.uu.guide.server;

import com.uu.guide.server.bean.DrivingRoutePlan;

public interface DrivingRouteCallback {
	
	/**
	 * 路线算路结果 
	 * 
	 * @param plan
	 * @param isSimplePlan 是否为只含部分引导点的提前结果
	 * @param failReason 0,no failure
	 * 					 1,request failed
	 * 					 2,no usable response
	 * */
	public void onRoutePlanResult(DrivingRoutePlan plan, boolean isSimplePlan, int failReason); 

}
