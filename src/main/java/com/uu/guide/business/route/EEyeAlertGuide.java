/*
 * Drives camera alerts during navigation, tracking one camera at a time. updateEEyeList replaces
 * the candidate list under a lock on eyeQueue. Each location update passed to handleUFOInfo first
 * loads thresholds for the road class, then picks the nearest alertable camera when none is
 * tracked. It then checks whether the tracked camera has been left behind and advances three
 * per-stage alert flags. The session timestamp acts as the step: 1 means a prompt is built, spoken
 * and notified, after which it becomes 2; 3 ends the camera and resets the session.
 */
package com.uu.guide.business.route;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.hardware.ProviderFactory;
import com.uu.guide.GuideModule;
import com.uu.guide.bean.EEyeInfo;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.business.eeye.EEyeBundle;
import com.uu.guide.business.eeye.EEyeFlags;
import com.uu.guide.business.eeye.EEyeSession;
import com.uu.guide.util.BasicLibrary;

import java.util.List;

/**
 * 导航过程中的电子眼提示
 * 
 */
public class EEyeAlertGuide {
	/*
	 * 提示判断阀值
	 */
	class Thresholds {
		/**
		 * Distances here are compared with GEOHelper.distance results and spoken with 米. All
		 * fields are rewritten together in handleUFOInfo whenever the road class changes.
		 */
		int alertRange; // 可提示的区间
		int farDistance; // 远超
		int midDistance; // 次远超
		int nearAlertDistance; // 近提示
		int mobileFarDistance; // 远区间
		int mobileMinDistance; // 次远区间
		int yellowLineThreshold; // 黄线识别阀值
		int minDistance; // 最少提示阀值
		int speedWarnFactor; // 对于双测路况，疑是超速警示阀值
		int angleTolerance; // 角度偏差阀值：扇区宽度，左右各一半
	}

	/*
	 * 状态
	 */
	private EEyeSession eyeTracker = null;
	private EEyeBundle eyeQueue = null;
	/**
	 * Three announcement stages: index 0 is the far stage (dynamic distance), 1 the near stage
	 * (midDistance to farDistance), 2 area entry. Each holds 0 for not yet fired, 1 for due to be
	 * spoken, or 2 for done.
	 */
	private int[] alertStates = null;

	/*
	 * 辅助决策的参数类
	 */
	private Thresholds thresholds = null;
	private EEyeFlags eyeSelector = null;

	/*
	 * 记录经过的eey点的坐标，也就用于离eey点的距离提示，当eey的posiont=null时，那么距离提示不用开
	 */
	private GeoPoint lastEyePoint;
	/**
	 * Road class the current thresholds were built for; thresholds being null forces the first
	 * build even when the class is 0.
	 */
	private int eyeType;

	/**
	 * Last distance sent by notifyEEyeDistance. A new one goes out only when the rounded distance
	 * moves by 10 m or more.
	 */
	private int lastReportDistance;
	/**
	 * Set once a prompt is built for the tracked camera. It gates the closing "*15," cue and the
	 * distance notifications, and is cleared when the session ends.
	 */
	private boolean announced;

	/***
	 * 构造函数
	 */
	public EEyeAlertGuide() {
		this.alertStates = new int[3];

		this.eyeTracker = new EEyeSession();
		this.eyeQueue = new EEyeBundle();
		this.eyeSelector = new EEyeFlags();
	}

	/***
	 * 语音决策的接口
	 */
	public final void handleUFOInfo(final UFOInfo ufo) {
		if (null == ufo) {
			return;
		}

		// invalid ufo, do nothing
		if (!(ufo.getSpeed() > 0) || ufo.getPoint().latitude <= 0 || ufo.getPoint().longitude <= 0) {
			// Reached when speed is not positive (NaN included, through the negated test) or
			// either coordinate is not positive.
			return;
		}

		byte newType = ufo.getNrc();
		boolean changetype = eyeType != newType;
		if (thresholds == null) {
			thresholds = new Thresholds();
			changetype = true;
		}

		if (changetype) {
			// Class 0 uses wider distances and a larger speedWarnFactor; the default differs from
			// class 2 only by a 30 rather than 20 angle tolerance.
			switch (newType) {
				case 0:
					thresholds.alertRange = 600;
					thresholds.farDistance = 300;
					thresholds.midDistance = 180;
					thresholds.nearAlertDistance = 120;
					thresholds.mobileFarDistance = 500;
					thresholds.mobileMinDistance = 200;
					thresholds.yellowLineThreshold = 20;
					thresholds.minDistance = 5;
					thresholds.speedWarnFactor = 15;
					thresholds.angleTolerance = 20;

					break;

				case 2:
					thresholds.alertRange = 600;
					thresholds.farDistance = 200;
					thresholds.midDistance = 110;
					thresholds.nearAlertDistance = 80;
					thresholds.mobileFarDistance = 300;
					thresholds.mobileMinDistance = 80;
					thresholds.yellowLineThreshold = 20;
					thresholds.minDistance = 5;
					thresholds.speedWarnFactor = 11;
					thresholds.angleTolerance = 20;

					break;

				default:
					thresholds.alertRange = 600;
					thresholds.farDistance = 200;
					thresholds.midDistance = 110;
					thresholds.nearAlertDistance = 80;
					thresholds.mobileFarDistance = 300;
					thresholds.mobileMinDistance = 80;
					thresholds.yellowLineThreshold = 20;
					thresholds.minDistance = 5;
					thresholds.speedWarnFactor = 11;
					thresholds.angleTolerance = 30;

					break;
			}

			eyeType = newType;
		}

		// tracking is read before the search below, so a camera picked on this update gets its
		// first stage check on the next one.
		boolean tracking = eyeTracker.getActive();
		if (!tracking) {
			final EEyeInfo etarget = findNearestEEye(ufo);
			if (null != etarget) {
				// A newly chosen camera starts with every stage unfired.
				resetAlertStates();

				eyeTracker.setInfo(etarget);
				eyeTracker.activate();

				lastEyePoint = etarget.getPoint();
			}
		}

		boolean reset = false;

		if (tracking) {
			final EEyeInfo etarget = eyeTracker.getInfo();
			if (null == ufo || null == etarget) {
				reset = false;
			} else if (GEOHelper.distance(ufo.getPoint(), etarget.getPoint()) >= 1000) {
				// Beyond 1000 m the camera is dropped, although selection only accepted it within
				// alertRange.
				reset = true;
			} else {
				int bearing = ufo.getBearing();

				// Source 2 cameras are dropped as soon as isInBearing, with tolerance 180, no
				// longer accepts them against the bearing.
				if (2 == etarget.getSource()) {
					if (!isInBearing(ufo.getPoint(), bearing, etarget.getPoint(), 180)) {
						reset = true;
					}
				} else if (1 == etarget.getSource()) {
					// For source 1, failing the bearing test alone is not enough; the offset from
					// the camera measured against its heading decides.
					if (!isInBearing(ufo.getPoint(), bearing, etarget.getPoint(), 180)) {
						// maker point
						GeoPoint PointM = etarget.getPoint();
						// maker heading
						int HeadingM = etarget.getHeading();
						// current user position
						GeoPoint PointA = ufo.getPoint();

						double Ka = (double) (PointA.longitude - PointM.longitude);
						double Kb = (double) (PointA.latitude - PointM.latitude);

						int RealHeading = (int) (Math.atan2(Ka, Kb) * 180 / Math.PI);
						RealHeading += 270;
						RealHeading = (360 - RealHeading);
						// 角度RealHeading就是道路方向角度
						RealHeading -= HeadingM;
						// 计算垂点距离
						int PFDis = (int) GEOHelper.distance(PointM, PointA);
						// Reset holds when PFDis >= 15 / sin(angle): at 30° the bound is 15 / 0.5
						// = 30, so a user 40 m away resets. A zero sine yields infinity, cast to
						// Integer.MAX_VALUE, so no reset; a negative sine yields a negative bound,
						// so always reset.
						int PFD2 = (int) (15.0 / Math.sin(Math.abs(RealHeading) * Math.PI / 180));
						reset = (PFDis >= PFD2);

						if (!reset) {
							// 角度超出后判断下的坐标是否处于车辆行驶方向的一侧，正负180°后就是车辆行驶的方向
							int cbearing = (short) ((etarget.getHeading() + 180) % 360);
							if (!isInBearing(etarget.getPoint(), cbearing, ufo.getPoint(), 180)) {
								reset = true;
							} else {
								reset = false;
							}
						}
					}
				}
			}

			if (reset) {
				// 电子眼播报超出导航路径，不再提示
				resetAlertStates();

				// Timestamp 3 makes the block further down finish this camera in the same call.
				eyeTracker.setTimestamp(3L);
			} else {
				int dist = (int) GEOHelper.distance(ufo.getPoint(), eyeTracker.getInfo().getPoint());

				// 进入电子眼区域提醒标志
				boolean areaflag = false;
				// Area stage: fixed types compare the raw distance with nearAlertDistance, while
				// types 7 and 8 first subtract 4 s of travel and compare with mobileFarDistance.
				// Firing it marks stages 0 and 1 done so they are never spoken.
				if (alertStates[2] == 0) {
					if (8 != eyeTracker.getInfo().getType() && 7 != eyeTracker.getInfo().getType()) {
						if (dist <= thresholds.nearAlertDistance) {
							alertStates[2] = 1;
							alertStates[1] = 2;
							alertStates[0] = 2;
							areaflag = true;
						} else {
							areaflag = false;
						}
					} else {
						dist = (int) (dist - 4.0F * ufo.getSpeed());
						if (dist <= thresholds.mobileFarDistance) {
							alertStates[2] = 1;
							alertStates[1] = 2;
							alertStates[0] = 2;
							areaflag = true;
						} else {
							areaflag = false;
						}
					}
				}
				// Projects 4 s ahead: at 20 m/s a raw 550 becomes 470. Only the fixed-type branch
				// below reads dist again, so for types 7 and 8 this second subtraction changes
				// nothing.
				dist = (int) (dist - 4.0F * ufo.getSpeed());
				if (8 != eyeTracker.getInfo().getType() && 7 != eyeTracker.getInfo().getType()) {
					// 近信道
					if (alertStates[1] == 0 && dist <= thresholds.farDistance && dist >= thresholds.midDistance) {
						// Near stage fires once the projected distance is within [midDistance,
						// farDistance], 180 to 300 on class 0, and retires the far stage.
						alertStates[1] = 1;
						alertStates[0] = 2;
						areaflag = true;
					}

					// 远信道
					if (dist > thresholds.farDistance && alertStates[0] == 0) {
						// Far stage fires while still beyond farDistance if the dynamic distance
						// exceeds the projected distance.
						long VST;
						long AverageVelocity;
						EEyeInfo einfo = eyeTracker.getInfo();

						VST = dist;
						// Only types 4 to 6 feed the limit in, converted from km/h to m/s and
						// truncated; other types use 0.
						int S = (int) (einfo.getSpeedLimit() / 3.6);
						if (4 == einfo.getType() || 5 == einfo.getType() || 6 == einfo.getType()) {
							AverageVelocity = S;
						} else {
							AverageVelocity = 0;
						}

						// Class 0 (factor 15), type 0, 20 m/s: (20 × 1.25 + 20 / 2) × 15 = 525, so
						// a projected 470 fires. A type 4 camera limited to 60 km/h gives S = 16
						// and (4 × 1.25 + 18) × 15 = 345, which would not fire.
						float speed = ufo.getSpeed();

						// 计算动态距离
						double dynamicDistance = ((speed - AverageVelocity) * 1.25
								+ Math.abs(AverageVelocity + speed) / 2.0F) * thresholds.speedWarnFactor;

						// 如果达到动态距离
						if (1 == (dynamicDistance > VST ? 1 : 0)) {
							alertStates[0] = 1;
							alertStates[1] = 2;
							areaflag = true;
						}
					}
				}

				if (areaflag) {
					// A stage that fired while the camera is no longer alertable is rolled back:
					// the first index holding 1 returns to 0 so it can fire on a later update.
					if (!isAlertable(ufo, eyeTracker.getInfo())) {
						// 重置播报标识
						for (int i = 0; i < 3; ++i) {
							if (1 == alertStates[i]) {
								alertStates[i] = 0;
								break;
							}
						}

						areaflag = false;
					}
				}

				if (areaflag) {
					// Timestamp 1 hands the prompt to the block below in this same call.
					eyeTracker.setTimestamp(1L);
				}
			}
		}

		if (true == eyeTracker.getActive()) {
			if (1L == eyeTracker.getTimestamp()) {
				final EEyeInfo etarget = eyeTracker.getInfo();
				// 扫描完毕，有提示
				StringBuffer voiceGuide = new StringBuffer();
				int dtoken = (int) GEOHelper.distance(etarget.getPoint(), ufo.getPoint());

				// Capped at alertRange, so a camera tracked out to 1000 m is spoken as at most
				// 600.
				dtoken = (dtoken > thresholds.alertRange ? thresholds.alertRange : dtoken);
				// The prefix makes the message never empty, so the length check further down
				// always passes.
				voiceGuide.append("*12,");

				// 即将通过电子眼，不再播报距离
				boolean passingSoon = false;
				if (1 == alertStates[0]) {
					alertStates[0] = 2;

					// Projected 4 s ahead and rounded to the nearest 10: 553 at 20 m/s gives 473,
					// then 478, then 470.
					dtoken = (int) (dtoken - 4000.0F * ufo.getSpeed() / 1000.0F);
					voiceGuide.append("前方");

					dtoken += 5;
					dtoken = 10 * (dtoken / 10);
					voiceGuide.append(Long.toString(dtoken));
					voiceGuide.append("米");
					voiceGuide.append("有");

				} else if (1 == alertStates[1]) {
					alertStates[1] = 2;

					// Beyond farDistance the value farDistance itself is spoken; between the two
					// limits the projected, rounded value; at or under midDistance only the
					// passing-soon phrase.
					if (thresholds.midDistance < dtoken) {
						long distanceToken = 0;
						if (thresholds.farDistance < dtoken) {
							distanceToken = thresholds.farDistance;
						} else if (thresholds.midDistance < dtoken) {
							distanceToken = (int) (dtoken - 4000.0F * ufo.getSpeed() / 1000.0F);
							distanceToken += 5;
							distanceToken = 10 * (distanceToken / 10);
						}

						voiceGuide.append("前方");
						voiceGuide.append(Long.toString(distanceToken));
						voiceGuide.append("米");
						voiceGuide.append("有");
					} else {
						passingSoon = true;
					}

				} else if (1 == alertStates[2]) {
					alertStates[2] = 2;

					// Mobile types speak mobileFarDistance when farther, the projected, rounded
					// distance while it stays above mobileMinDistance, and otherwise the
					// passing-soon phrase; fixed types always get the phrase.
					if (8 == eyeTracker.getInfo().getType() || 7 == eyeTracker.getInfo().getType()) {
						long distanceToken = -1;
						if (dtoken > thresholds.mobileFarDistance) {// 离摄像头距离
							distanceToken = thresholds.mobileFarDistance;
						} else {
							distanceToken = (int) (dtoken - 4000.0F * ufo.getSpeed() / 1000.0F);

							if (distanceToken > thresholds.mobileMinDistance) {
								distanceToken += 5;
								distanceToken = 10 * (distanceToken / 10);
							} else {
								distanceToken = -1;
							}
						}

						if (distanceToken > 0) {
							voiceGuide.append("前方");
							voiceGuide.append(Long.toString(distanceToken));
							voiceGuide.append("米");
							voiceGuide.append("有");
						} else {
							passingSoon = true;
						}
					} else {
						passingSoon = true;
					}
				}

				if (passingSoon) {
					voiceGuide.append("即将通过");
				}

				if (2 == etarget.getSource()) {
					voiceGuide.append("您添加的");
				}

				// 语音播放提示
				switch (etarget.getType()) {
					case 0: {
						voiceGuide.append("电子眼");
					}
						break;

					case 1:
					case 2:
					case 3: {
						voiceGuide.append("闯红灯照相");
					}
						break;

					case 4:
					case 5:
					case 6: {
						voiceGuide.append("超速照相");
						// Limit and overspeed text follow only a spoken distance; speed × 3.6
						// gives km/h, so 20 m/s is 72 against a limit of 60.
						if (!passingSoon) {
							voiceGuide.append(",");
							voiceGuide.append("限速");
							voiceGuide.append(Integer.toString(etarget.getSpeedLimit()));
							voiceGuide.append("公里");
							if (ufo.getSpeed() * 3.6 > etarget.getSpeedLimit()) {
								voiceGuide.append(",");
								voiceGuide.append("您已超速");
							}
						}
					}
					break;

					case 11:
					case 13:
					case 15: {
						voiceGuide.append("违规监控照相");
					}
						break;

					case 7:
					case 8: {
						voiceGuide.append("流动测速");
						voiceGuide.append(",");
						voiceGuide.append("请注意车速");
					}
						break;

					default:
						break;
				}

				String voiceMessage = voiceGuide.toString();
				if (voiceMessage.length() > 0) {
					announced = true;

					// The tag holds the last queued message so it can be cancelled when a newer
					// one replaces it.
					String sound = eyeTracker.getTag();
					if (null != sound && !"".equals(sound)) {
						// stop previous sound
						ProviderFactory.getInstance().getVoiceProvider().cancel(sound);
					}
					eyeTracker.setTag(voiceMessage);

					// Monitored types also need the module's voice switch on; others only need the
					// device not muted.
					if (BasicLibrary.isMonitoredType(eyeTracker.getInfo().getType())) {
						if (GuideModule.getInstance().isVoiceEnabled()
								&& !ProviderFactory.getInstance().getStatusProvider().isMuted()) {
							ProviderFactory.getInstance().getVoiceProvider().speak(voiceMessage);
						}
					} else {
						if (!ProviderFactory.getInstance().getStatusProvider().isMuted()) {
							ProviderFactory.getInstance().getVoiceProvider().speak(voiceMessage);
						}
					}
				}

				// Notify e-eye info and icon
				RouteGuideNotifier.getInstance().notifyEEyeInfo(eyeTracker.getInfo());
				RouteGuideNotifier.getInstance().notifyEEyePoint(eyeTracker.getInfo().getPoint());

				// Timestamp 2 keeps this camera silent until a reset sets timestamp 3.
				eyeTracker.setTimestamp(2L);
			} else if (3L == eyeTracker.getTimestamp()) {
				// 完成
				if (true == announced) {
					String sound = eyeTracker.getTag();
					if (null != sound) {
						// stop previous sound
						ProviderFactory.getInstance().getVoiceProvider().cancel(sound);
					}

					StringBuffer voiceGuide = new StringBuffer();
					voiceGuide.append("*15,");
					eyeTracker.setTag(voiceGuide.toString());

					if (!ProviderFactory.getInstance().getStatusProvider().isMuted()) {
						// 提示完毕，将*15排队进语音播报
						ProviderFactory.getInstance().getVoiceProvider().speak(voiceGuide.toString());
					}

					// Notify e-eye range
					RouteGuideNotifier.getInstance().notifyEEyeRange(
							eyeTracker.getInfo().getType());
				}

				// Runs whether or not a prompt was spoken, so the next update searches for a new
				// camera.
				announced = false;

				eyeTracker.reset();
			}
		}

		// 按离提示点的距离提示
		if (lastEyePoint != null) {
			// Rounded to the nearest 10 (1234 → 1230, 1235 → 1240) and sent only after moving 10
			// or more and while a prompt is active; beyond 2000 the point is dropped.
			int dis = (int) GEOHelper.distance(ufo.getPoint(), lastEyePoint);
			// 四舍五入
			dis = 10 * ((dis + 5) / 10);

			if (dis > 0 && Math.abs(dis - lastReportDistance) >= 10) {
				if (dis > 2000) {
					lastEyePoint = null;
				} else {
					if (announced) {
						lastReportDistance = dis;

						RouteGuideNotifier.getInstance().notifyEEyeDistance(
								eyeTracker.getInfo().getType(), dis);
					}
				}
			}
		}
	}

	/***
	 * 刷新当前的报警列表
	 */
	public final void updateEEyeList(final List<EEyeInfo> list) {
		try {
			// Same lock findNearestEEye scans under, so the list is not swapped mid-scan; a null
			// list keeps the old one.
			synchronized (eyeQueue) {
				if (null != list) {
					eyeQueue.setNearbyEyes(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**************************************************************************************/
	/*** Privates implements. ***/
	/**************************************************************************************/
	private void resetAlertStates() {
		alertStates[0] = 0;
		alertStates[1] = 0;
		alertStates[2] = 0;
	}

	/**
	 * findNearestEEye returns a copy of the nearest alertable EEye, or null if
	 * there is none.
	 * 
	 * @param ufo
	 */
	private EEyeInfo findNearestEEye(final UFOInfo ufo) {
		// lowest == 0 means none found: isAlertable rejects anything under minDistance (5 for
		// every road class), so accepted distances are nonzero. Ties keep the earlier entry, and
		// the winner is returned via copy(), not as the list element.
		EEyeInfo refer = null;

		synchronized (eyeQueue) {
			List<EEyeInfo> list = eyeQueue.getNearbyEyes();
			EEyeInfo temp = new EEyeInfo();

			int lowest = 0;
			for (int i = 0; i < list.size(); ++i) {
				temp = list.get(i);

				if (false == isAlertable(ufo, temp)) {
					continue;
				}

				int distance = (int) GEOHelper.distance(ufo.getPoint(), temp.getPoint());

				if (0 != lowest && distance >= lowest) {
					continue;
				}

				lowest = distance;
				refer = temp;
			}

			if (0 != lowest) {
				refer = refer.copy();
			} else {
				refer = null;
			}
		}

		return refer;
	}

	/**
	 * isAlertable is used to check is EEye alertable. Bear in mind that this
	 * function won't cross compare those EEye, multiple alert issue will be
	 * handled by caller.
	 * 
	 * @param ufo
	 *            GPSINFO to be compared.
	 * @param eye
	 *            EEye to be checked.
	 * @return true for alertable, false for not.
	 */
	private boolean isAlertable(final UFOInfo ufo, final EEyeInfo eye) {
		// Precondition: thresholds are set, which handleUFOInfo does before any call. The eye must
		// be within [minDistance, alertRange], lie ahead in the sector angleTolerance wide about the
		// bearing, and have a heading in that sector too.
		if (null == ufo) {
			return false;
		}

		if (null == eye) {
			return false;
		}

		/* 根据距离判断 */
		int distance = (int) GEOHelper.distance(ufo.getPoint(), eye.getPoint());
		if (false == (thresholds.minDistance <= distance && thresholds.alertRange >= distance)) {
			return false;
		}

		/* 根据角度判断 */
		boolean degreeval = isInBearing(ufo.getPoint(), ufo.getBearing(), eye.getPoint(),
				thresholds.angleTolerance);
		boolean headingval = BasicLibrary.isAngleWithin(eye.getHeading(), ufo.getBearing(),
				thresholds.angleTolerance);

		if (false == (degreeval && headingval)) {
			return false;
		}

		return true;
	}

	/***
	 * 判断目标点是否处于行驶方向的角度范围内
	 * 
	 * @param position
	 *            所在的坐标
	 * @param bearing
	 *            车辆A行驶的倾向角度
	 * @param eye
	 *            计算的电子眼的坐标
	 * @param thresholds
	 *            角度范围
	 */
	private static boolean isInBearing(
			final GeoPoint position, int bearing, GeoPoint eye, int thresholds) {
		if (position == null || eye == null)
			return false;

		double KX1, KY1, KX2, KY2;
		double K = 0;

		KX1 = position.longitude;

		KY1 = position.latitude;

		KX2 = eye.longitude;

		KY2 = eye.latitude;
		// The eye's direction from the position, degrees clockwise from north as the bearing, with
		// fractions truncated: an eye due +y of the position gives 0, and due +x gives 90.
		K = Math.atan2((KX2 - KX1), (KY2 - KY1));
		K = (K * 180) / Math.PI;
		// Truncated toward zero, so -44.9 becomes -44; atan2 keeps results within -180 to 180.
		int space = (int) K;
		return BasicLibrary.isAngleWithin(bearing, space, thresholds);
	}
}
