/*
 * Guides the driver through one guidance point picked by guideType: expressway entry and exit
 * points, electronic-eye camera points, and plain route points. start, onProgressChanged and stop
 * each branch on the same four guideType groups and send a matching event through
 * RouteGuideNotifier, passing the SimpleGuideProxy built over this state. remainingDistance links
 * start to onProgressChanged. Camera points set it to -1, so progress updates ignore them and only
 * isNearby keeps reporting their distance. setGuideType must run before start, because every
 * branch reads guideType.
 */
package com.uu.guide.business.route;

import com.uu.common.hardware.ProviderFactory;
import com.uu.guide.bean.EEyeInfo;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.util.BasicLibrary;

import java.io.Serializable;

/**
 * 功能说明：电子眼导航引导状态
 * 
 */
class EEyeGuideState extends RouteGuideBase implements Serializable
{
	/**
	 * Created once over this state and passed to each notifier call that takes a proxy.
	 */
	private SimpleGuideProxy proxy;
	private int guideType;
	private String promptText;
	private EEyeInfo eEyeInfo;
	/**
	 * Last distance accepted by start or onProgressChanged. The value -1 marks a camera point and
	 * turns onProgressChanged off.
	 */
	private int remainingDistance;
	private int speedLimit;

	public EEyeGuideState() {
		proxy = new SimpleGuideProxy(this);
	}

	/**
	 * 停止
	 */
	@Override
	public final void stop() {
		super.stop();
		final int eeyeRangeType = BasicLibrary.getEEyeType(guideType);
		// 253 notifies the expressway start and 254 its end. 247 and 248 share those branches but
		// send nothing, so they never fall through to the camera or route-changed events.
		if (isSpecialA(guideType) || isTypeC(guideType)) {
			if (isSpecialA(guideType)) {
				RouteGuideNotifier.getInstance().notifyExpresswayStart();
			}
		} else if (isSpecialB(guideType) || isTypeD(guideType)) {
			if (isSpecialB(guideType)) {
				RouteGuideNotifier.getInstance().notifyExpresswayEnd();
			}
		} else if (BasicLibrary.getEEyeType(guideType) != 0) {
			// Camera points report the class returned by BasicLibrary.getEEyeType. Only class 0
			// reaches the plain route event below, and 230 additionally requests a route refresh.
			RouteGuideNotifier.getInstance().notifyEEyeRange(eeyeRangeType);
		} else {
			RouteGuideNotifier.getInstance().notifyRouteChanged(proxy);
			if (guideType == 230){
				RouteGuideNotifier.getInstance().notifyRouteRefresh();
			}
 		}
	}

	/**
	 * 开始
	 */
	@Override
	public final void start(UFOInfo p, int distance) {
		super.start(p, distance);
		if (isSpecialA(guideType) || isTypeC(guideType)) {
			remainingDistance = distance;
			if (isSpecialA(guideType)) {
				RouteGuideNotifier.getInstance().notifyExpresswayEnter(proxy);
			}
		} else if (isSpecialB(guideType) || isTypeD(guideType)) {
			remainingDistance = distance;
			if (isSpecialB(guideType)) {
				RouteGuideNotifier.getInstance().notifyExpresswayChanged(proxy);
			}
		} else if (BasicLibrary.getEEyeType(guideType) != 0) {
			// The -1 disables onProgressChanged for camera points. Their distance is shown once
			// here and is then updated only through isNearby.
			remainingDistance = -1;
			showEEye(distance);
		} else {
			remainingDistance = distance;
			RouteGuideNotifier.getInstance().notifyRouteChanged(proxy);
		}
	}

	/**
	 * 临近判断
	 */
	@Override
	public final boolean isNearby(UFOInfo p, int distance) {
		if (BasicLibrary.getEEyeType(guideType) != 0) {
			// Reports distance minus the inherited nearDistance, so 300 with nearDistance 100
			// reports 200. Zero or negative distances are not reported.
			if(distance>0){
				RouteGuideNotifier.getInstance().notifyEEyeDistance(
						BasicLibrary.getEEyeType(guideType), distance - nearDistance);
			}
		}
		return super.isNearby(p, distance);
	}

	@Override
	public final boolean isInRange(UFOInfo p, int distance) {
		return super.isInRange(p, distance);
	}

	public final void playVoice(int multiple) {
		String s = BasicLibrary.getVoiceText(promptText, multiple, 2);
		if ((s == null) || "".equals(s))
			return;
		// A prompt is dropped, not queued, when the voice provider is already speaking.
		if (!ProviderFactory.getInstance().getVoiceProvider().isSpeaking())
			ProviderFactory.getInstance().getVoiceProvider().speak(("*13," + s));
	}

	public final void setGuideType(int guideType) {
		this.guideType = guideType;
	}

	public final void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;
	}

	public final int getGuideType() {
		return guideType;
	}

	public final void setPromptText(String promptText) {
		this.promptText = promptText;
	}

	/**
	 * 进度变化时的处理程序
	 * 
	 */
	@Override
	public final void onProgressChanged(int distance) {
		// Only non-camera points react, and only when BasicLibrary accepts the change.
		// remainingDistance then takes the new value, so the next comparison is made against it.
		if (remainingDistance != -1 && BasicLibrary.isDistanceChanged(remainingDistance, distance)) {
			remainingDistance = distance;
			if (isSpecialA(guideType) || isTypeC(guideType)) {
				if (isSpecialA(guideType)) {
					RouteGuideNotifier.getInstance().notifyExpresswayEnter(proxy);
				}
			} else if (isSpecialB(guideType) || isTypeD(guideType)) {
				if (isSpecialB(guideType)) {
					RouteGuideNotifier.getInstance().notifyExpresswayChanged(proxy);
				}
			} else if (BasicLibrary.getEEyeType(guideType) != 0) {
				showEEye(distance);
			} else {
				RouteGuideNotifier.getInstance().notifyRouteChanged(proxy);
			}
		}
	}

	private void showEEye(int eeyeDistance) {
		// 231, 232 and 233 get their own type with no limit. 234 to 246 keep type 4 and get a
		// limit. Anything else gets type 0. For 235 to 246 the limit is (guideType - 234) * 10, so
		// 235 gives 10 and 246 gives 120, while 234 gives 5.
		int moreEEyeType = 4;
		int cameraSpeedLimit = 0;

		switch (guideType) {
		case 233:
			moreEEyeType = 1;
			break;
		case 231:
			moreEEyeType = 8;
			break;
		case 232:
			moreEEyeType = 11;
			break;
		case 234:
			cameraSpeedLimit = 5;
			break;
		case 235:
			cameraSpeedLimit = (235 + 1 - 235) * 10;
			break;
		case 236:
			cameraSpeedLimit = (236 + 1 - 235) * 10;
			break;
		case 237:
			cameraSpeedLimit = (237 + 1 - 235) * 10;
			break;
		case 238:
			cameraSpeedLimit = (238 + 1 - 235) * 10;
			break;
		case 239:
			cameraSpeedLimit = (239 + 1 - 235) * 10;
			break;
		case 240:
			cameraSpeedLimit = (240 + 1 - 235) * 10;
			break;
		case 241:
			cameraSpeedLimit = (241 + 1 - 235) * 10;
			break;
		case 242:
			cameraSpeedLimit = (242 + 1 - 235) * 10;
			break;
		case 243:
			cameraSpeedLimit = (243 + 1 - 235) * 10;
			break;
		case 244:
			cameraSpeedLimit = (244 + 1 - 235) * 10;
			break;
		case 245:
			cameraSpeedLimit = (245 + 1 - 235) * 10;
			break;
		case 246:
			cameraSpeedLimit = (246 + 1 - 235) * 10;
			break;
		default:
			moreEEyeType = 0;
			break;
		}
		eEyeInfo = new EEyeInfo();
		eEyeInfo.setType(moreEEyeType);
		eEyeInfo.setSpeedLimit(cameraSpeedLimit);

		// A fresh EEyeInfo is sent on every call, and the distance event uses the same
		// nearDistance offset as isNearby.
		RouteGuideNotifier.getInstance().notifyEEyeInfo(eEyeInfo);
		RouteGuideNotifier.getInstance().notifyEEyeDistance(moreEEyeType,
				eeyeDistance - nearDistance);
	}

	private static boolean isSpecialA(int guideType) {
		return guideType == 253;
	}

	private static boolean isSpecialB(int guideType) {
		return guideType == 254;
	}

	private static boolean isTypeC(int guideType) {
		// 普通导航--快速路和高速路入口--预告
		return guideType == 247;
	}

	private static boolean isTypeD(int guideType) {
		// 普通导航--快速路和高速路出口--预告
		return guideType == 248;
	}
}
