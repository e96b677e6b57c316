/*
 * Speaks one route prompt built from voiceText and the setters' values. start turns the remaining
 * distance into the distance to announce by removing a MeasureCalculator braking margin and, for
 * voice types, distanceOffset. It then formats the text, prefixes "*12," for voice types or "*13,"
 * otherwise, adds an overspeed note and speaks it, all only while the provider is silent.
 * isInRange and isNearby bound the distances around the prompt, and stop cancels it.
 */
package com.uu.guide.business.route;

import com.uu.common.hardware.ProviderFactory;
import com.uu.common.log.SimpleLog;
import com.uu.guide.GuideModule;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.util.BasicLibrary;
import com.uu.guide.util.MeasureCalculator;

class VoiceGuide extends RouteGuideBase {

	/* Attributes */
	private int distanceOffset;
	private String voiceContent;
	private String voiceText;
	private int brakeFactor;
	private int guideType;
	private int speedLimit;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.uu.guide.business.route.RouteGuideBase#stop()
	 */
	@Override
	public final void stop() {
		// Nothing to cancel if start never spoke; types 1 to 3 with voice enabled queue the "*15"
		// cue before cancelling.
		if (null != voiceContent && voiceContent.length() > 0) {
			if (isVoiceType(guideType)) {
				if (isLongRangeType(guideType)) {
					if (GuideModule.getInstance().isVoiceEnabled()) {
						ProviderFactory.getInstance()
								.getVoiceProvider().speak("*15");
					}
				}
			}
			SimpleLog.log("[voice] erase", voiceContent);
			ProviderFactory.getInstance().getVoiceProvider().cancel(voiceContent);
		}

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
		boolean voiceType = isVoiceType(guideType);

		int offset = voiceType ? distanceOffset : 0;

		int margin = MeasureCalculator.compute(2 * brakeFactor,
				(int) ufo.getSpeed());

		// With maxDistance 500, offset 100 and margin 50: 700 is capped to 500, 400 becomes 250,
		// and anything at or under 155 becomes 5.
		if (distance > maxDistance + offset) {
			distance = maxDistance;
		} else if (distance > 5 + offset + margin) {
			distance = distance - offset - margin;
		} else {
			distance = 5;
		}

		// While another prompt is speaking nothing happens, not even the base start, so
		// voiceContent keeps the previous prompt.
		if (false == ProviderFactory.getInstance().getVoiceProvider().isSpeaking()) {
			voiceContent = new String(voiceText);
			if (voiceType) {
				if (distance < 50) {
					voiceContent = BasicLibrary.formatImmediate(voiceContent);
				} else {
					voiceContent = (BasicLibrary.formatWithDistance(voiceContent,
							distance, 3));
				}

				voiceContent = ("*12," + voiceContent);
			} else {
				voiceContent = BasicLibrary.formatWithDistance(voiceContent,
						distance, 2);

				voiceContent = ("*13," + voiceContent);
			}

			if (null != voiceContent && voiceContent.length() > 0) {
				// 是否提示超速
				boolean isShow = (guideType == 4 || guideType == 5 || guideType == 6);
				// 当前车速
				float speed = ufo.getSpeed();

				// Only types 4 to 6 with a positive limit; speed converts to km/h, so 20 becomes
				// 72 against a limit of 60.
				if (isShow
						&& speedLimit > 0
						&& (speed * 3600.0f / (float) 1000) > speedLimit) {
					voiceContent = voiceContent + ",您已超速";
				}

				// Voice types first cancel a queued "*15" cue, and types 1 to 3 also need the
				// voice switch on; non-voice prompts are spoken unconditionally.
				if (isVoiceType(guideType)) {
					if (isLongRangeType(guideType)) {
						if (GuideModule.getInstance().isVoiceEnabled()) {
							ProviderFactory.getInstance().getVoiceProvider().cancel("*15");
							ProviderFactory.getInstance().getVoiceProvider()
									.speak(voiceContent);
						}
					} else {
						ProviderFactory.getInstance().getVoiceProvider().cancel("*15");
						ProviderFactory.getInstance().getVoiceProvider().speak(voiceContent);
					}
				} else {
					ProviderFactory.getInstance().getVoiceProvider().speak(voiceContent);
				}

				SimpleLog.log("[voice guide]", voiceContent);
			}

			super.start(ufo, margin);
		}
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
		if (null != voiceContent && voiceContent.length() > 0) {
			// With no prompt spoken the result is true; otherwise the limit is three quarters of
			// maxDistance (400 → 300), or distanceOffset − nearDistance for voice types.
			int threshold = maxDistance * 3 / 4;

			boolean isVoiceType = isVoiceType(guideType);
			if (isVoiceType) {
				threshold = distanceOffset - nearDistance;
			}

			return (distance < threshold);
		}

		return true;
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
		final int offset = MeasureCalculator.compute(2 * brakeFactor,
				(int) ufo.getSpeed());

		// Lower bound is three quarters of maxDistance, two thirds within the road-class near
		// limit, or distanceOffset for voice types, which also add it to the upper bound. With
		// maxDistance 240 on class 0, 170 drops the lower bound from 180 to 160, so it is in
		// range.
		int max = maxDistance + offset;
		final int min = maxDistance * 3 / 4;

		// 按道路类型的近距离界限
		int near;
		switch (ufo.getNrc()) {
			case 0:
				near = 200;
				break;

			case 2:
				near = 150;
				break;

			case 7:
			case 8:
				near = 35;
				break;

			default:
				near = 120;
				break;
		}

		boolean isVoiceType = isVoiceType(guideType);
		int lower = min;
		if (distance <= near) {
			lower = maxDistance * 2 / 3;
		}
		int higher = max;
		if (isVoiceType) {
			higher += distanceOffset;
			lower = distanceOffset;
		}

		return (distance <= higher) && (distance >= lower);
	}

	public final void setDistanceOffset(int distanceOffset) {
		this.distanceOffset = distanceOffset;
	}

	public final void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;
	}

	public final void setBrakeFactor(int brakeFactor) {
		this.brakeFactor = brakeFactor;
	}

	public final void setGuideType(int guideType) {
		this.guideType = guideType;
	}

	public final void setVoiceText(String voiceText) {
		this.voiceText = voiceText;
	}

	/*
	 * 指定语音
	 */
	private static boolean isVoiceType(int guideType) {
		// Types 1 to 8, 11, 13 and 15; isLongRangeType below covers the subset 1 to 3.
		switch (guideType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 11:
			case 13:
			case 15:
				return true;
			default:
				break;
		}
		return false;
	}

	private static boolean isLongRangeType(int guideType) {
		switch (guideType) {
			case 1:
			case 2:
			case 3:
				return true;

			default:
				break;
		}

		return false;
	}
}
