/*
 * Tracks traffic and speed cameras around the vehicle and voices staged warnings as it approaches
 * them, through one lazily created shared instance. updateLocation drives the work: when the car
 * has moved far enough it recomputes the grid tiles around it, drops cached tiles outside them and
 * starts a thread running loadNearbyEEyes, which fills eyeCache from the local cache and the
 * server and then clears the loading flag. Outside route guidance it also picks thresholds by road
 * class, tracks the nearest camera ahead, advances the three announcement phases in shouldAnnounce
 * and lets dispatchGuide speak and notify observers. addEEye, removeEEye, updateEEye and
 * updateEEyeLists edit the camera lists and end the current announcement when it concerns the
 * edited camera. findNearestEEye, isEEyeAhead and shouldAnnounce read thresholds, which only
 * updateLocation fills, so they must run after it.
 */
package com.uu.guide.business.eeye;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.hardware.ProviderFactory;
import com.uu.guide.GuideModule;
import com.uu.guide.RouteGuideBusiness;
import com.uu.guide.bean.EEyeInfo;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.util.BasicLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EEyeGuideManager
{
	/**
	 * Index 0 is the early warning, 1 the second and 2 the last; 0 means not yet due, 1 due to be
	 * spoken by dispatchGuide, 2 spoken or skipped. Each shouldAnnounce call marks at most one
	 * entry as 1, and dispatchGuide speaks the first 1 it finds in index order.
	 */
	private int[] phaseFlags = new int[3]; // 标识每种播报是否已经播放
	private EEyeSession guideState = new EEyeSession(); // 用于保存正在播报的电子眼信息
	/**
	 * Decides whether dropping the camera speaks the *15 message and whether distance updates
	 * reach observers; cleared whenever the tracked camera is reset.
	 */
	private boolean announced; // 保存是否已经播报
	/**
	 * Holds the road class of the last threshold fill, so thresholds are rebuilt only when getNrc
	 * changes.
	 */
	private int eyeType; // 记录道路类型，用于选择播报阈值
	private EEyeBundle eyeCache = new EEyeBundle(); // 每次更新到的电子眼信息，用于进行搜索
	/**
	 * Its loading flag keeps a second search from starting while one runs; its ready flag picks
	 * the distance the car must move before the next search.
	 */
	private EEyeQuery searchState = new EEyeQuery(); // 保存上一次搜索的位置和范围和一些标志
	private List<EEyeNRGuideObserver> observers = new ArrayList<EEyeNRGuideObserver>(); // 电子眼变化的观察者列表
	/**
	 * Kept after guideState is reset, so distance updates go on until the car is over 2000 away.
	 */
	private GeoPoint pendingEEyePoint; // 当前跟踪的电子眼位置
	private int lastAnnouncedDistance; //上次播报距离
	/**
	 * Null until the first updateLocation that has a positive speed and positive coordinates
	 * outside route guidance.
	 */
	private EEyeThresholds thresholds;

	private static volatile EEyeGuideManager instance = null;

	public static EEyeGuideManager getInstance()
	{
		// Double-checked creation: the second null test under the lock stops two threads that both
		// passed the first test from each building an instance, and volatile makes other threads
		// see a fully built one.
		if (instance == null)
		{
			synchronized (EEyeGuideManager.class)
			{
				if (instance == null)
					instance = new EEyeGuideManager();
			}
		}
		return instance;
	}
	
	/**
	 * Distances are compared with GEOHelper.distance results; speedWindow multiplies a speed in
	 * shouldAnnounce.
	 */
	class EEyeThresholds{
		int alertRange; // 最大提示距离
		int approachRange; // 第二次播报的距离上限
		int slowRange; // 第二次播报的距离下限
		int closeRange; // 最后一次播报的距离
		int wideAlertRange; // 流动测速的播报距离
		int minAlertDistance; // 流动测速播报距离的下限
		int distanceMargin; // 搜索范围的附加距离
		int minRange; // 有效的最小距离
		int speedWindow; // 提前播报的时间窗口系数
		int angleTolerance; // 方向允许的扇区宽度（左右各一半）
	}

	public final void addObserver(EEyeNRGuideObserver observer)
	{
		synchronized (observers)
		{
			// A second registration of an equal observer is ignored, so each observer gets each
			// event once.
			if (!observers.contains(observer))
				observers.add(observer);
		}
	}

	public final void removeObserver(EEyeNRGuideObserver observer)
	{
		synchronized (observers)
		{
			observers.remove(observer);
		}
	}

	/**
	 * Refreshes the tile set when needed, then, outside route guidance, picks and announces
	 * cameras; a null locationInfo starts no search and skips the announcing part.
	 */
	public final void updateLocation(UFOInfo locationInfo)
	{
		synchronized (searchState)
		{
			// While a load is running the tile refresh is skipped for this fix.
			if (!searchState.getLoading())
			{
				searchState.setLoading(true);
				boolean fire = false;
				boolean started = false;
				final GeoPoint location = null == locationInfo ? null : new GeoPoint(locationInfo.getPoint());
				ArrayList<BlockKey> keys = searchState.getBlockKeys();
				if (null != locationInfo)
				{
					// A completed load lets the car move over 2000 before searching again; an
					// unfinished or failed one retries after 500.
					int threshold = ((searchState.getReady()) ? 2000 : 500);
					GeoPoint center = searchState.getCenter();
					// A (0,0) center means no search has run yet, so the first fix always starts
					// one.
					if (0 == center.longitude && 0 == center.latitude)
					{
						fire = true;
					}
					else
					{
						// A zero coordinate on either point blocks the refresh.
						fire = ((0 != center.longitude && 0 != center.latitude && 0 != location.longitude && 0 != location.latitude)
							&& ((long)GEOHelper.distance(center, location) > threshold));
					}
				}
				if (fire)
				{
					// The key list is rebuilt from the tiles covering a square of 4000 around the
					// new center, skipping repeats.
					keys.clear();
					searchState.getCenter().set(location);
					GeoRect rect = buildSearchRect(location, 4000);
					if (null != rect)
					{
						ArrayList<BlockKey> newKeys = searchState.getBlockKeys();
						ArrayList<BlockKey> list = tilesCovering(rect);
						Iterator<BlockKey> iterator = list.iterator();
						while (iterator.hasNext())
						{
							BlockKey key = iterator.next();
							if (!newKeys.contains(key))
								newKeys.add(key);
						}
					}
					if (keys.size() > 0)
					{
						// 丢弃不在新范围内的缓存块，已缓存的块不再重新加载
						synchronized (eyeCache)
						{
							int size = 0;
							List<EEyeHolder> holders = eyeCache.getHolders();
							// index only advances when a holder is kept; each kept holder removes
							// its key from keys, so keys ends up holding only tiles with no cached
							// holder.
							for (int index = 0; index < ((size = holders.size()));)
							{
								if (index >= 0 && index < size)
								{
									EEyeHolder holder = holders.get(index);
									BlockKey key = holder.getBlock();
									int count = 0;
									boolean same = false;
									while (count < keys.size())
									{
										if (isSameTile(keys.get(count), key))
										{
											same = true;
											break;
										}
										count++;
									}
									if (same)
									{
										keys.remove(count);
									}
									else
									{
										holders.remove(index);
										index--;
									}
									index++;
								}
							}
						}
						if (keys.size() > 0)
						{
							// Loading stays true until the thread ends loadNearbyEEyes, and ready
							// stays false until its result is known.
							searchState.setReady(false);
							(new Thread(new Runnable()
							{
								public void run()
								{
									EEyeGuideManager.this.loadNearbyEEyes();
								}
							})).start();
							started = true;
						}
					}
				}
				// When no thread was started, nothing else would clear the loading flag, so it is
				// cleared here.
				if (!started)
					searchState.setLoading(false);
			}
		}
		// While guiding, the route guide announces the cameras loaded here (getEEyes).
		if (RouteGuideBusiness.isGuiding())
			return;
		if (null != locationInfo && locationInfo.getSpeed() > 0 && locationInfo.getPoint().longitude > 0 && locationInfo.getPoint().latitude > 0)
		{
			boolean changed = false;
			final byte types = locationInfo.getNrc();
			changed = (eyeType != types);
			// eyeType starts at 0, the same as road class 0, so a null thresholds forces the first
			// fill.
			if(null == thresholds){
				thresholds = new EEyeThresholds();
				changed = true;
			}
			if(changed)
			{
				// Class 0 uses wider distances and a larger speedWindow; class 2 and every other
				// class share values except angleTolerance, 20 against 30.
				switch (types)
				{
					case 0:
						thresholds.alertRange = 600;
						thresholds.approachRange = 300;
						thresholds.slowRange = 180;
						thresholds.closeRange = 120;
						thresholds.wideAlertRange = 500;
						thresholds.minAlertDistance = 200;
						thresholds.distanceMargin = 20;
						thresholds.minRange = 5;
						thresholds.speedWindow = 15;
						thresholds.angleTolerance = 20;
						break;
					case 2:
						thresholds.alertRange = 600;
						thresholds.approachRange = 200;
						thresholds.slowRange = 110;
						thresholds.closeRange = 80;
						thresholds.wideAlertRange = 300;
						thresholds.minAlertDistance = 80;
						thresholds.distanceMargin = 20;
						thresholds.minRange = 5;
						thresholds.speedWindow = 11;
						thresholds.angleTolerance = 20;
						break;
					default:
						thresholds.alertRange = 600;
						thresholds.approachRange = 200;
						thresholds.slowRange = 110;
						thresholds.closeRange = 80;
						thresholds.wideAlertRange = 300;
						thresholds.minAlertDistance = 80;
						thresholds.distanceMargin = 20;
						thresholds.minRange = 5;
						thresholds.speedWindow = 11;
						thresholds.angleTolerance = 30;
						break;
				}
				eyeType = types;
			}
			// active is read before picking, so a camera picked in this call is first checked for
			// dropping or announcing on the next fix.
			boolean active = guideState.getActive();
			if(!active){
				// 查找当前最近的电子眼
				EEyeInfo nearest = findNearestEEye(locationInfo);
				if(nearest != null){
					resetPhases();
					guideState.setInfo(nearest);
					guideState.activate();
					// The point is stored separately so distance tracking in dispatchGuide
					// survives a later guideState reset.
					pendingEEyePoint = nearest.getPoint();
				}
			}
			synchronized (guideState)
			{
			if (active && guideState.getActive())
			{
				boolean clean = false;
				EEyeInfo info = guideState.getInfo();
				if(locationInfo == null || info == null)
				{
					clean = false;
				}
				else
				{
					// Every source is dropped once the camera is 1000 or more away; the source
					// rules below only apply nearer.
					clean = ((long)GEOHelper.distance(locationInfo.getPoint(), info.getPoint()) >= 1000);
					if(!clean){
						int located = locationInfo.getBearing();
						// Category 2 is dropped once the eye is no longer ahead of the current
						// heading (in its 180 sector). Category 1 must be no longer ahead and also
						// either be at least 15/sin(angle) away or have the vehicle out of the sector
						// ahead of the eye's reverse direction. The angle is between the eye's
						// direction and the bearing from the eye to the vehicle, so 30° gives
						// 15/0.5 = 30 m. Other categories are dropped only by the 1000 m rule.
						clean = (2 == info.getSource()) ? 
							(!isBearingWithin(locationInfo.getPoint(), located, info.getPoint(), 180)) : 
							((1 == info.getSource()) ? (!isBearingWithin(locationInfo.getPoint(), located, info.getPoint(), 180) && (!((int)GEOHelper.distance(info.getPoint(), locationInfo.getPoint()) < (int)(15 / Math.sin((double) Math.abs((360 - ((int)(Math.atan2((double)(locationInfo.getPoint().latitude - info.getPoint().latitude), (double)(locationInfo.getPoint().longitude - info.getPoint().longitude)) * 180 / Math.PI) + 270) - info.getHeading()) * Math.PI / 180.0)))) 
								|| !isBearingWithin(info.getPoint(), (short) ((info.getHeading() + 180) % 360), locationInfo.getPoint(), 180))) : false);
					}
				}
				// 直接清除
				if(clean){
					resetPhases();
					// Timestamp 3 tells dispatchGuide to drop the camera and, if it was announced,
					// speak the passing message.
					this.guideState.setTimestamp(3);
				}
				// 进行播报
				else if(shouldAnnounce(locationInfo)){
					// Timestamp 1 tells dispatchGuide to speak the phase shouldAnnounce just
					// marked.
					this.guideState.setTimestamp(1);
				}
			}
			}
			// Runs on every qualifying fix, also when nothing was decided, so distance updates
			// keep flowing.
			dispatchGuide(locationInfo);
		}
	}

	/**
	 * Timestamp 1 speaks and moves to 2, timestamp 3 drops the camera, and any other value only
	 * does the distance tracking at the end.
	 */
	private void dispatchGuide(UFOInfo locationInfo)
	{
		synchronized (guideState)
		{
		if (true == guideState.getActive()) // 当前需要被播报或者被丢去的电子眼
		{
			if (1 == guideState.getTimestamp()) // 当前是还没被丢去的电子眼
			{
				EEyeInfo info = guideState.getInfo();
				StringBuffer voiceMessage = new StringBuffer();
				int displayDistance = (int) GEOHelper.distance(info.getPoint(), locationInfo.getPoint());
				// 如果超过设定的报警距离，那么取设定距离
				if (displayDistance > thresholds.alertRange)
				{
					displayDistance = thresholds.alertRange;
				}
				// Every warning starts with the *12 tag and every drop message with *15.
				voiceMessage.append("*12,");
				boolean isJunctionOrBeyond = false;
				// 如果计算出应该立即播报
				if (1 == phaseFlags[0])
				{
					phaseFlags[0] = 2;
					// Rounds the distance expected 4 seconds on to the nearest 10: 450 at speed 20
					// gives 450-80=370, (370+5)/10*10 = 370.
					int distance = ((int) (displayDistance - locationInfo.getSpeed() * 4000 / 1000) + 5) / 10 * 10;
					// 以下生成语音播报的信息
					voiceMessage.append("前方");
					voiceMessage.append(Long.toString(distance));
					voiceMessage.append("米");
					voiceMessage.append("有");
				}
				// 第二次播报
				else if (1 == phaseFlags[1])
				{
					phaseFlags[1] = 2;
					// With class 0 values, 400 says 300 (approachRange), 250 at speed 10 says 210,
					// and 150 speaks no distance and says the camera is about to be passed.
					if (thresholds.slowRange < displayDistance)
					{
						int distance = 0;
						if (thresholds.approachRange < displayDistance)
						{
							distance = thresholds.approachRange;
						}
						else if (thresholds.slowRange < displayDistance)
						{
							distance = (int) (displayDistance - locationInfo.getSpeed() * 4000 / 1000);
							distance = (distance + 5) / 10 * 10;
						}
						// 以下生成语音播报的信息
						voiceMessage.append("前方");
						voiceMessage.append(Long.toString(distance));
						voiceMessage.append("米");
						voiceMessage.append("有");
					}
					else
					{
						// 距离过近，不播报距离
						isJunctionOrBeyond = true;
					}
				}
				// 最后一次播报
				else if (1 == phaseFlags[2])
				{
					phaseFlags[2] = 2;
					// Only types 7 and 8 get a distance in the last phase; other types only hear
					// that the camera is about to be passed.
					if (8 == guideState.getInfo().getType() || 7 == guideState.getInfo().getType())
					{
						int distance = 0;
						if (displayDistance > thresholds.wideAlertRange)
						{
							distance = thresholds.wideAlertRange;
						}
						else
						{
							distance = (int) (displayDistance - locationInfo.getSpeed() * 4000 / 1000);
							// With class 0 values, 450 at speed 15 gives 390 above 200 and is
							// spoken; 250 at speed 15 gives 190, so no distance is spoken.
							if (distance > thresholds.minAlertDistance)
							{
								distance = Math.abs(((distance + 5)) / 10 * 10);
							}
							else
							{
								distance = 0;
							}
						}
						if (distance > 0)
						{
							// 以下生成语音播报的信息
							voiceMessage.append("前方");
							voiceMessage.append(Long.toString(distance));
							voiceMessage.append("米");
							voiceMessage.append("有");
						}
						else
						{
							isJunctionOrBeyond = true;
						}
					}
					else
					{
						// 不播报距离
						isJunctionOrBeyond = true;
					}
				}
				// 生成即将通过文本
				if (isJunctionOrBeyond)
				{
					voiceMessage.append("即将通过");
				}
				// 如果是用户添加的电子眼
				if (2 == info.getSource())
				{
					voiceMessage.append("您添加的");
				}
				// 以下生成语音播报的信息
				switch (info.getType())
				{
					case 0:
					{
						voiceMessage.append("电子眼");
						break;
					}
					case 1:
					case 2:
					case 3:
					{
						voiceMessage.append("闯红灯照相");
						break;
					}
					case 4:
					case 5:
					case 6:
					{
						voiceMessage.append("超速照相");
						// The limit and the speeding notice are only added when a distance was
						// spoken.
						if (!isJunctionOrBeyond)
						{
							voiceMessage.append(",");
							voiceMessage.append("限速");
							voiceMessage.append(Integer.toString(info.getSpeedLimit()));
							voiceMessage.append("公里");
							// Speed times 3.6 is compared with a limit the message speaks in km;
							// 20 gives 72, over a limit of 60.
							if (locationInfo.getSpeed() * 3.6 > info.getSpeedLimit())
							{
								voiceMessage.append(",");
								voiceMessage.append("您已超速");
							}
						}
						break;
					}
					case 7:
					case 8:
					{
						voiceMessage.append("流动测速");
						voiceMessage.append(",");
						voiceMessage.append("请注意车速");
						break;
					}
					case 11:
					case 13:
					case 15:
					{
						voiceMessage.append("违规监控照相");
						break;
					}
				}
				String voiceMessageStr = voiceMessage.toString();
				if (voiceMessageStr.length() > 0)
				{
					// 语音播报开始
					announced = true;
					// The previous message is cancelled by its tag, and the new text itself
					// becomes the tag for the next cancel.
					String tag = guideState.getTag();
					if (tag != null && !"".equals(tag))
					{
						ProviderFactory.getInstance().getVoiceProvider().cancel(tag);
					}
					guideState.setTag(voiceMessageStr);
					// Types that isMonitoredType accepts need voice enabled and no mute; other
					// types only need no mute.
					if (BasicLibrary.isMonitoredType(guideState.getInfo().getType()))
					{
						if (GuideModule.getInstance().isVoiceEnabled() && !ProviderFactory.getInstance().getStatusProvider().isMuted())
						{
							ProviderFactory.getInstance().getVoiceProvider().speak(voiceMessageStr);
						}
					}
					else
					{
						if (!ProviderFactory.getInstance().getStatusProvider().isMuted())
						{
							ProviderFactory.getInstance().getVoiceProvider().speak(voiceMessageStr);
						}
					}
				}
				// 提示电子眼有变化
				synchronized (observers)
				{
					// Observers are notified even when nothing was spoken because of mute.
					Iterator<EEyeNRGuideObserver> iterator = observers.iterator();
					while (iterator.hasNext())
					{
						iterator.next().onEEyeAnnounced(guideState.getInfo());
					}
				}
				// Timestamp 2 keeps the camera quiet until shouldAnnounce marks the next phase.
				guideState.setTimestamp(2);
			}
			else if (3 == guideState.getTimestamp()) // 当前是被丢掉的电子眼
			{
				// The *15 message is only sent for a camera that was announced, but the state is
				// reset either way.
				if (true == announced)
				{
					// 取消之前的播报
					String tag = guideState.getTag();
					if (null != tag)
					{
						ProviderFactory.getInstance().getVoiceProvider().cancel(tag);
					}
					// 产生一条*15播报
					StringBuffer voiceMessage = new StringBuffer();
					voiceMessage.append("*15,");
					guideState.setTag(voiceMessage.toString());
					if (!ProviderFactory.getInstance().getStatusProvider().isMuted())
					{
						ProviderFactory.getInstance().getVoiceProvider().speak(voiceMessage.toString());
					}
					synchronized (observers)
					{
						Iterator<EEyeNRGuideObserver> iterator = observers.iterator();
						while (iterator.hasNext())
						{
							iterator.next().onEEyePassed();
						}
					}
				}
				announced = false;
				guideState.reset();
			}
		}
		}
		if(this.pendingEEyePoint != null){
			// Rounded to the nearest 10: 1234 gives (1234+5)/10*10 = 1230.
			int distance = ((int)GEOHelper.distance(locationInfo.getPoint(), this.pendingEEyePoint) + 5) / 10 * 10;
			// Only a change of 10 or more from the last reported distance produces an event.
			if(distance > 0 && Math.abs(distance - lastAnnouncedDistance) >= 10)
			{
				if(distance > 2000){
					synchronized (observers)
					{
						Iterator<EEyeNRGuideObserver> iterator = observers.iterator();
						while (iterator.hasNext())
						{
							iterator.next().onEEyeCleared();
						}
					}
					pendingEEyePoint = null;
				}
				else if(this.announced){
					lastAnnouncedDistance = distance;
					synchronized (observers)
					{
						Iterator<EEyeNRGuideObserver> iterator = observers.iterator();
						while (iterator.hasNext())
						{
							iterator.next().onDistanceChanged(distance);
						}
					}
				}
			}
		}
	}

	/**
	 * 删除电子眼。 1. 删除 nearbyEyes 或 OtherEyes 中对应的电子眼。<br/>
	 * 2.如果对应的电子眼正在被播报，则结束播报并通知观察者。<br/>
	 * 
	 * @param info
	 *          被删除的电子眼
	 */
	public final void removeEEye(EEyeInfo info)
	{
		if (info != null)
		{
			try
			{
				synchronized (eyeCache)
				{
					EEyeInfo found = null;
					List<EEyeInfo> list = null;
					// Only source 2 (user) and 4 (other) cameras can be removed; other sources
					// return without any change.
					switch (info.getSource())
					{
						case 2:
						{
							list = eyeCache.getNearbyEyes();
							break;
						}
						case 4:
						{
							list = eyeCache.getOtherEyes();
							break;
						}
						default:
						{
							return;
						}
					}
					// 查找需要被删除的id
					id_finder: if (info != null && info.getId() != null && !"".equals(info.getId()))
					{
						Iterator<EEyeInfo> iterator = list.iterator();
						while (iterator.hasNext())
						{
							EEyeInfo item = iterator.next();
							if (item.getId() != null && item.getId().equals(info.getId()))
							{
								found = item;
								break id_finder;
							}
						}
					}
					if (found != null)
					{
						list.remove(found);
						if (guideState != null)
						{
							synchronized (guideState)
							{
								// The tracked camera is matched by id, so only a removal of the
								// camera being guided resets it.
								if (guideState.getInfo() != null && guideState.getInfo().getId() != null && found.getId().equals(guideState.getInfo().getId()))
								{
									announced = false;
									guideState.reset();
									// 通知删除事件
									synchronized (observers)
									{
										Iterator<EEyeNRGuideObserver> iterator = observers.iterator();
										while (iterator.hasNext())
										{
											iterator.next().onEEyeCleared();
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// Exceptions are printed and not rethrown to the caller.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加电子眼。 1. 添加到 nearbyEyes 或 OtherEyes 中。<br/>
	 * 2.如果添加的电子眼与正在播报的电子眼坐标相同，则结束播报。<br/>
	 * 3.通知观察者。<br/>
	 * 
	 * @param info
	 *          电子眼信息
	 */
	public final void addEEye(EEyeInfo info)
	{
		if (info != null)
		{
			try
			{
				synchronized (eyeCache)
				{
					// 加入缓冲列表
					if (info.getSource() == 2)
					{
						eyeCache.getNearbyEyes().add(info.copy());
					}
					else
					{
						eyeCache.getOtherEyes().add(info.copy());
					}
					if (guideState != null)
					{
						synchronized (guideState)
						{
							boolean replaced = false;
							if (guideState.getInfo() != null) // 播报中的电子眼与新加电子眼坐标冲突
							{
								GeoPoint p1 = info.getPoint();
								GeoPoint p2 = guideState.getInfo().getPoint();
								// Only an exact coordinate match with the tracked camera ends its
								// guidance.
								if (p1 != null && p2 != null && p1.longitude == p2.longitude && p1.latitude == p2.latitude)
								{
									announced = false;
									guideState.reset();
									// 通知添加事件
									synchronized (observers)
									{
										Iterator<EEyeNRGuideObserver> iterator = observers.iterator();
										while (iterator.hasNext())
										{
											iterator.next().onEEyeCleared();
										}
									}
									replaced = true;
								}
							}
							// Observers also get onEEyeCleared when nothing is being announced;
							// after a match they got it once above.
							if (!replaced && !announced) // 未在播报时也通知观察者
							{
								synchronized (observers)
								{
									Iterator<EEyeNRGuideObserver> iterator = observers.iterator();
									while (iterator.hasNext())
									{
										iterator.next().onEEyeCleared();
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新电子眼。 1. 替换 nearbyEyes 或 OtherEyes 中对应的电子眼。<br/>
	 * 2.如果该电子眼已经播报完毕，则结束播报并通知观察者。<br/>
	 * 
	 * @param info
	 *          电子眼信息
	 */
	public final void updateEEye(EEyeInfo info)
	{
		if (info != null)
		{
			try
			{
				synchronized (eyeCache)
				{
					List<EEyeInfo> subCache = null;
					// As in removeEEye, only sources 2 and 4 are handled.
					switch (info.getSource())
					{
						case 2:
						{
							subCache = eyeCache.getNearbyEyes();
							break;
						}
						case 4:
						{
							subCache = eyeCache.getOtherEyes();
							break;
						}
						default:
							return;
					}
					EEyeInfo found = null;
					int index = 0;
					boolean replace = false;
					for (index = 0; index < subCache.size(); index++)
					{
						found = subCache.get(index);
						if (found != null && found.getId() != null && found.getId().equals(info.getId()))
						{
							replace = true;
							break;
						}
					}
					if (replace && index < subCache.size())
					{
						// The copy is appended, so the replaced camera moves to the end of its
						// list.
						subCache.remove(index);
						subCache.add(info.copy());
						// 如果电子眼已经被执行播报完毕，则结束播报
						if (guideState != null)
						{
							synchronized (guideState)
							{
								// Only a tracked camera that getFinished reports done is reset;
								// one still being guided keeps its old data.
								if (guideState.getFinished() && guideState.getInfo() != null && guideState.getInfo().getId() != null && guideState.getInfo().getId().equals(info.getId()))
								{
									guideState.reset();
									announced = false;
									// 通知观察者
									synchronized (observers)
									{
										Iterator<EEyeNRGuideObserver> iterator = observers.iterator();
										while (iterator.hasNext())
										{
											iterator.next().onEEyeCleared();
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// 根据距离和车速判断是否需要播报，并设置对应的播报阶段
	private boolean shouldAnnounce(UFOInfo locationInfo)
	{
		int displayDistance = (int) GEOHelper.distance(locationInfo.getPoint(), guideState.getInfo().getPoint());  //UFOInfo定位信息， getInfo();获取当前电子眼信息
				
		boolean flag = false;
		// 最后一次播报
		if(phaseFlags[2] == 0)
		{
			if (8 == guideState.getInfo().getType() || 7 == guideState.getInfo().getType())
			{
				// Types 7 and 8 test the distance 4 seconds on against wideAlertRange: class 0,
				// 560 at speed 20 gives 480, at most 500, so the last phase is due.
				displayDistance = (int) (displayDistance - locationInfo.getSpeed() * 4);
				if (displayDistance <= thresholds.wideAlertRange) {
					phaseFlags[2] = 1;
					phaseFlags[1] = 2;
					phaseFlags[0] = 2;
					flag = true;
				}
			}
			else if (displayDistance <= thresholds.closeRange)
			{
				phaseFlags[2] = 1;
				phaseFlags[1] = 2;
				phaseFlags[0] = 2;
				flag = true;
			}
		}
		// Distance 4 seconds on; types 7 and 8 get it subtracted twice, but the block below skips
		// them.
		displayDistance = (int) (displayDistance - locationInfo.getSpeed() * 4);
		if((8 != guideState.getInfo().getType() && 7 != guideState.getInfo().getType()))
		{								
			// 第二次播报
			if (phaseFlags[1] == 0 && (displayDistance <= thresholds.approachRange && displayDistance >= thresholds.slowRange)) {
				phaseFlags[1] = 1;
				phaseFlags[0] = 2;
				flag = true;
			}
			// 如果计算出应该立即播报
			else if (displayDistance > thresholds.approachRange && phaseFlags[0] == 0) {
				EEyeInfo info = guideState.getInfo();
				long distance = displayDistance; 
				int limit = 0;
				// Types 4 to 6 turn the limit into the speed's unit, truncated: 60 gives 16.
				if (4 == info.getType() || 5 == info.getType() || 6 == info.getType()) {
					limit = info.getSpeedLimit();
					limit = (int) (limit / 3.6);
				}
				// Speed 20 with no limit and speedWindow 15 gives (25+10)*15 = 525, so the early
				// warning is due below 525; with limit 16 it gives (5+18)*15 = 345.
				if (((locationInfo.getSpeed() - limit) * 1.25 + Math.abs(limit + locationInfo.getSpeed()) / 2f)
						* thresholds.speedWindow > distance) {
					phaseFlags[0] = 1;
					phaseFlags[1] = 2;
					flag = true;
				}
			}
		}
		// A camera no longer ahead cancels the call: the first entry marked 1 goes back to 0,
		// while entries set to 2 in this call stay 2.
		if(flag && !isEEyeAhead(locationInfo, guideState.getInfo())){
			flag = false;
			for(int i = 0; i < phaseFlags.length; i++){
				if(phaseFlags[i] == 1){
					phaseFlags[i] = 0;
					break;
				}
			}
		}
		return flag;
	}
	
	private void resetPhases(){
		phaseFlags[0] = 0;
		phaseFlags[1] = 0;
		phaseFlags[2] = 0;
	}

	/**
	 * The cameras to look at: the user's and those of the tiles loaded around the car.
	 */
	public final List<EEyeInfo> getEEyes()
	{
		// A new list, so callers can change it freely; other-list cameras are not included.
		List<EEyeInfo> eyes = new ArrayList<EEyeInfo>();
		synchronized (eyeCache)
		{
			eyes.addAll(eyeCache.getNearbyEyes());
			for (EEyeHolder holder : eyeCache.getHolders())
				eyes.addAll(holder.getEeyeList());
		}
		return eyes;
	}

	/**
	 * 设置周边电子眼和全路线电子眼列表，参数为null时保留原有列表。
	 * 
	 * @param nearbyEyes
	 *          周边电子眼信息
	 * @param otherEyes
	 *          全路线电子眼信息
	 */
	public final void updateEEyeLists(List<EEyeInfo> nearbyEyes, List<EEyeInfo> otherEyes)
	{
		try
		{
			synchronized (eyeCache)
			{
				// A null argument keeps the existing list.
				if (nearbyEyes != null)
					eyeCache.setNearbyEyes(nearbyEyes);
				if (otherEyes != null)
					eyeCache.setOtherEyes(otherEyes);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	 /**
	  * Runs on the thread updateLocation starts and must end by clearing the loading flag; keys
	  * are copied so the searchState lock is held only briefly.
	  */
	 final boolean loadNearbyEEyes() {
		 EEyeBuffer buffer = new EEyeBuffer();
		 ArrayList<BlockKey> keys = new ArrayList<BlockKey>();
		 synchronized (searchState)
		 {
			 ArrayList<BlockKey> cached = searchState.getBlockKeys();
			 for (int count = 0; count < cached.size(); count++)
			 {
				 if (count < cached.size()) {
					 BlockKey key = cached.get(count);
					 BlockKey copy = new BlockKey();
					 copy.setBlockId(key.getBlockId());
					 copy.setBlockType(key.getBlockType());
					 keys.add(copy);
				 }
			 }
		 }
		 // 加载缓存的数据
		 for (EEyePacket packet : EEyeCache.loadFromCache(keys))
		 {
			 EEyeHolder holder = EEyeParser.toEEyeHolder(packet);
			 synchronized (eyeCache)
			 {
				 eyeCache.getHolders().add(holder);
			 }
		 }
		 boolean result = false;
		 if (keys.size() > 0) 
		 {
			 // A successful fetch with no data or a zero header count leaves result true.
			 result = EEyeCache.fetchFromServer(keys, buffer);
			 if (result) 
			 {
				 if (null != buffer.getData() && buffer.getData().length > 0) {
					 int count = EEyeParser.readHeader(buffer);
					 if (count > 0) 
					 {
						 ArrayList<EEyePacket> cachable = new ArrayList<EEyePacket>();
						 for (int i = 0; i < count; i++) {
							 EEyePacket packet = EEyeParser.parsePacket(buffer);
							 if (null != packet) 
							 {
								 // Packets with no cameras make no holder but still go to
								 // saveToCache below.
								 if (packet.getCount() > 0) // 无电子眼不缓存
								 {
									 EEyeHolder holder = EEyeParser.toEEyeHolder(packet);
									 synchronized (eyeCache)
									 {
										 eyeCache.getHolders().add(holder);
									 }
								 }
								 cachable.add(packet);
							 }
						 }
						 if (cachable.size() > 0) {
							 EEyeCache.saveToCache(cachable);
						 }
						 else {
							 // When no packet parsed, result is false, so ready stays false and
							 // updateLocation retries after a 500 move.
							 result = false;
						 }
					 }
				 }
			 }
		 }
		 else
		 {
			 // Nothing left to fetch counts as success.
			 result = true;
		 }
		 synchronized (eyeCache)
		 {
			 if (eyeCache.getHolders().size() > 0)
			 {
				 eyeCache.finish();
			 }
		 }
		 synchronized (searchState) 
		 {
			 searchState.setReady(result);
			 searchState.setLoading(false);
		 }
		 return result;
	 }

	 /**
	  * Builds a square of range on each side of center, with the longitude span depending on
	  * latitude; a null center gives null.
	  */
	 private static GeoRect buildSearchRect(GeoPoint center, int range) {
		 GeoRect rect = new GeoRect();
		 if (null == center) {
			 rect = null;
		 }
		 else {
			 int longitudeRange = BasicLibrary.longitudeSpan(range, center.latitude);
			 int latitudeRange = BasicLibrary.latitudeSpan((long) range);
			 rect.getMin().longitude = center.longitude - longitudeRange;
			 rect.getMin().latitude = center.latitude - latitudeRange;
			 rect.getMax().longitude = center.longitude + longitudeRange;
			 rect.getMax().latitude = center.latitude + latitudeRange;
		 }
		 return rect;
	 }

	 // 计算矩形覆盖的数据块，最多4块
	 private static ArrayList<BlockKey> tilesCovering(GeoRect rect) {
		 ArrayList<BlockKey> tiles = new ArrayList<BlockKey>();
		 // Tiles exist only when the minimum corner has longitude at least 184320000 and latitude
		 // at least 0; otherwise the list is empty.
		 if (rect.getMin().longitude >= 184320000 && rect.getMin().latitude >= 0) {
			 // Column index from longitude, row index from latitude: longitude 185472000 gives
			 // (185472000-184320000)/1152000 = 1.
			 int East = (rect.getMin().longitude - 184320000) / 1152000;
			 int East0 = (rect.getMax().longitude - 184320000) / 1152000;
			 int North = (rect.getMin().latitude + 0) / 768000;
			 int North0 = (rect.getMax().latitude + 0) / 768000;
			 int count = 0;
			 for (int north = North; north <= North0; north++) {
				 for (int east = East; east <= East0; east++) {
					 BlockKey key = new BlockKey();
					 key.setBlockId(east);
					 key.setBlockType(north);
					 tiles.add(key);
					 // Tiles are added row by row and the count stops at 4, so any further covered
					 // tiles are dropped.
					 if (++count >= 4) {
						 break;
					 }
				 }
				 if (count >= 4) {
					 break;
				 }
			 }
		 }
		 return tiles;
	 }

	 private static boolean isSameTile(BlockKey k1, BlockKey k2) {
		 return k1.getBlockId() == k2.getBlockId() && k1.getBlockType() == k2.getBlockType();
	 }

	private EEyeInfo findNearestEEye(UFOInfo info)
	{
		// Search reach grows with speed: class 0 at speed 20 gives 600+20+80 = 700.
		int range = (int) (thresholds.alertRange + thresholds.distanceMargin + 4000 * info.getSpeed() / 1000);
		GeoRect rect = buildSearchRect(info.getPoint(), range);
		if (null == rect) {
			return null;
		}
		ArrayList<BlockKey> keys = tilesCovering(rect);
		if (keys.size() <= 0) {
			return null;
		}
		EEyeInfo replaced = new EEyeInfo();
		EEyeInfo temp = new EEyeInfo();
		// tempDist 0 means none found yet; an accepted camera is at least minRange away, so 0
		// never stands for a real distance.
		int tempDist = 0;
		// 只检索个类别中的一般电子眼
		synchronized (eyeCache)
		{
			// User cameras are searched without the tile filter.
			for (EEyeInfo item : eyeCache.getNearbyEyes())
			{
				if (true == isEEyeAhead(info, item))
				{
					int distance = (int) GEOHelper.distance(info.getPoint(), item.getPoint());
					if (distance < tempDist || 0 == tempDist)
					{
						temp = item;
						tempDist = distance;
					}
				}
			}
		}
		synchronized (eyeCache)
		{
			List<EEyeHolder> holders = eyeCache.getHolders();
			for (int index = 0, size = holders.size(); index < size; index++) {
				boolean matched = false;
				for (int count = 0; count < keys.size(); count++) {
					// Only holders of tiles around the current position are searched.
					if (isSameTile(holders.get(index).getBlock(), keys.get(count))) {
						matched = true;
						break;
					}
				}
				if (!matched) {
					continue;
				}
				for (int innerIndex = 0, innerSize = holders.get(index).getEeyeList().size(); innerIndex < innerSize; innerIndex++) {
					EEyeInfo base = holders.get(index).getEeyeList().get(innerIndex);
					boolean isTail = false;
					for (Iterator<EEyeInfo> iterator = eyeCache.getOtherEyes().iterator(); iterator.hasNext();) {
						EEyeInfo item = iterator.next();
						int diffX = Math.abs(item.getPoint().longitude - base.getPoint().longitude);
						int diffY = Math.abs(item.getPoint().latitude - base.getPoint().latitude);
						// A tile camera within 50 coordinate units on both axes of any other-list
						// camera is skipped.
						if (diffX <= 50 && diffY <= 50) {
							isTail = true;
							break;
						}
					}
					if (true != isTail) {
						if (true == isEEyeAhead(info, base)) {
							int distance = (int) GEOHelper.distance(info.getPoint(), base.getPoint());
							if (distance < tempDist || 0 == tempDist)
							{
								tempDist = distance;
								temp = base;
							}
						}
					}
				}
			}
		}
		// A copy is returned, so later edits to the cached camera do not change the tracked one.
		return (0 == tempDist) ? null : temp.copy();
	}

	private boolean isEEyeAhead(UFOInfo info, EEyeInfo eInfo) {
		if (null == info || null == eInfo) {
			return false;
		}
		int distance = (int) GEOHelper.distance(info.getPoint(), eInfo.getPoint());
		// An eye is ahead only if it is between minRange and alertRange away, lies in the sector
		// angleTolerance wide about the heading, and faces within that sector too.
		if (thresholds.minRange > distance || thresholds.alertRange < distance) {
			return false;
		}
		// The first test checks that the camera lies in the sector about the vehicle bearing, the
		// second that the camera's heading is near that bearing.
		boolean isRawAhead = isBearingWithin(info.getPoint(), info.getBearing(), eInfo.getPoint(), thresholds.angleTolerance);
		boolean isAdjusted = BasicLibrary.isAngleWithin(eInfo.getHeading(), info.getBearing(), thresholds.angleTolerance);
		return isRawAhead && isAdjusted;
	}

	private static boolean isBearingWithin(GeoPoint source, int display, GeoPoint target, int tolorance) {
		if (null == source || null == target) {
			return false;
		}
		// Treats the coordinate differences as plane x and y; 360 minus angle is the bearing
		// clockwise from north: a target due north gives atan2 90, angle 360, bearing 0, and due
		// east gives 90.
		int angle = (int) (Math.atan2((double) (target.latitude - source.latitude), (double) (target.longitude - source.longitude)) * 180 / Math.PI) + 270;
		return BasicLibrary.isAngleWithin(display, 360 - angle, tolorance);
	}
}
