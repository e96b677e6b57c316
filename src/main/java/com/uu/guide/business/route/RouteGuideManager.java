/*
 * Runs route guidance on one background worker that reacts to bit flags raised through
 * FlagTracker. onLocationChanged stores the newest location under a lock and raises bit 0x10. The
 * worker turns it into a UFOInfo, gives the route shape to RouteMatchModule once per route, and
 * advances RouteTracker. It then hands the location to RouteTaskManager and EEyeAlertGuide and
 * decides between arrival, rerouting and normal guidance. Other bits start a calculation, check
 * the route state, stop, reset or end the worker. startRoute must succeed and set running before
 * getRouteRect returns anything; stopRoute and resetState undo it.
 */
package com.uu.guide.business.route;

import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.hardware.ProviderFactory;
import com.uu.common.log.SimpleLog;
import com.uu.guide.bean.DriveAllRouteInfo;
import com.uu.guide.bean.DriveRoute;
import com.uu.guide.bean.EEyeInfo;
import com.uu.guide.bean.LinkInfo;
import com.uu.guide.bean.RestGuideRouteRect;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.state.FlagTracker;
import com.uu.rm.RouteMatchModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 导航管理
 */
public class RouteGuideManager implements LocationListener{
	private static RouteGuideManager instance;
	private static boolean debugEnabled = false;
	  /**
	   * Route index accepted by startRoute (-1 to 5) or set by setRouteIndex; a reroute passes it
	   * to enqueueFromLocation.
	   */
	  int routeIndex;
	  DriveRouteManager modeController;
	  RouteTracker guideState;
	  DriveRouteStore routeProvider;
	  RouteTaskManager taskManager;
	  EEyeAlertGuide eEyeDispatcher;
	  private ReentrantLock locationLock = new ReentrantLock();
	  /**
	   * One reused Location that each new location is copied into, so only the newest survives
	   * until the worker reads it.
	   */
	  private Location lastLocation;
	  /**
	   * True between a successful startRoute or resume and the next stop, reset, start or 0x01
	   * calculation bit; startRoute refuses while it is true and getRouteRect returns null while
	   * it is false.
	   */
	  boolean running;
	private Thread thread;
	/**
	 * Whether the current route's shape has been given to RouteMatchModule; resetState clears the
	 * module's route only when this is set.
	 */
	boolean routeMatched;
	/**
	 * Keeps a second replan from being requested while one is pending; cleared when a location is
	 * handled as on route, or by clearRerouting, start and resetState.
	 */
	boolean rerouting;

	private boolean unusedFlag = false;

	public synchronized static RouteGuideManager getInstance(){
		if(instance==null){
			instance = new RouteGuideManager();
		}
		return instance;
	}

	public RouteGuideManager() {
		this.eEyeDispatcher = new EEyeAlertGuide();
		this.modeController = DriveRouteManager.getInstance();
		this.guideState = RouteTracker.getInstance();
		this.taskManager = RouteTaskManager.getInstance();
		this.routeProvider = DriveRouteStore.getInstance();
	}

	/**
	 * Starts the worker thread once; later calls only clear the state flags. All state flags are
	 * cleared first so the worker starts with nothing matched and no reroute pending.
	 */
	public final void start(){
		this.running = false;
		this.rerouting = false;
		this.routeMatched = false;
		if (this.thread == null) {
			this.thread = new Thread(new Runnable() {
				@Override
				public void run() {
					UFOInfo info = null;
					int flags;
					while (true) {
						// Passes whose state is not done loop again without handling any bit.
						FlagTracker.FlagState state = FlagTracker.awaitState();
						if (!state.isDone()) {
							continue;
						}
						// Bits are handled in a fixed order within one pass: 0x01, 0x200, 0x10,
						// 0x1000, 0x2000, then the exit bit, so flags 0x10000010 still process the
						// location before the loop ends. info is built once per pass and is null
						// until a location has arrived.
						flags = state.getValue();
						info = buildUfoInfo();
						// 开始计算
						if ((flags & 0x01) == 0x01) {
							// Cleared before the calculation so startRoute, which refuses while
							// running, can load the new result.
							running = false;
							modeController.startCalculation();
						}
						// 检查路线状态
						if ((flags & 0x200) == 0x200) {
							DriveRouteManager.getInstance().checkRouteState();
						}
						// 路网定位点更新事件
						locationUpdate:
						if ((flags & 0x10) == 0x10) {
							if (info != null && info.getPoint() != null) {
								if (modeController.isCalculating()) {
									DriveRoute route = routeProvider.getCurrentRoute();
									// While a calculation runs, guidance continues only if the
									// current route reports getCalcType() == 1 (a partial plan). Otherwise the rest of this
									// fix's handling is skipped.
									if (null == route || route.getCalcType() != 1) {
										break locationUpdate;
									}
								} else if (!routeMatched) {
									// Matching runs once per route: with no route or an empty
									// shape list, routeMatched stays false and the next location
									// tries again.
									boolean matched = false;
									DriveRoute route = routeProvider.getCurrentRoute();
									if (null != route) {
										final ArrayList<GeoPoint> geoRoute = route.getShapePoints();
										if (null != geoRoute) {
											final int len = geoRoute.size();
											if (len > 0) {
												final ArrayList<Point> pts = new ArrayList<Point>(len);
												for (int i = 0; i < len; ++i) {
													// Point x takes the longitude and y the latitude,
													// the same order getRouteRect uses for its corners.
													pts.add(new Point(geoRoute.get(i).longitude, geoRoute.get(i).latitude));
												}
												RouteMatchModule.getInstance().setRoute(pts);
												matched = true;
											}
										}
									}
									routeMatched = matched;
								}

								// 当前路线处理
								if (!guideState.isTurnAhead()) {
									guideState.update(info);
									// 接近目的地时通知观察者
									if (guideState.isNearDestination()) {
										RouteGuideNotifier.getInstance().notifyRouteChanged(SimpleGuideProxy.getCurrent().getProxy());
									}

									if (guideState.isTurnAhead()) {
										taskManager.update(info);
										DriveAllRouteInfo routeInfo = routeProvider.getCurrentRoute().getAllRouteInfo();
										ProviderFactory.getInstance().getVoiceProvider().speak("*13," + routeInfo.getArrivalVoiceText());
										RouteGuideNotifier.getInstance().notifyArrived();
									} else if (guideState.isRouteEnded()) {
										// A reroute is wanted only when no calculation runs and
										// either the tracker is finished (as setRouteIndex makes
										// it) or the location is road-matched (match type 1) with
										// nrc other than 7; it goes ahead only with network state
										// 2 and no roaming, otherwise observers get
										// notifyRerouted(false, false).
										boolean reroute = false;
										if (modeController.isCalculating()) {
											// 计算中不重新规划
										} else if (guideState.isFinished() || ((info.getMatchType() == 1)
												&& (info.getNrc() != 7))) {
											if (2 == ProviderFactory.getInstance().getNetworkProvider().getNetworkState()
													&& !ProviderFactory.getInstance().getNetworkProvider().isRoaming()) {
												reroute = true;
											} else {
												RouteGuideNotifier.getInstance()
														.notifyRerouted(false, false);
											}
										}

										// A reroute already pending falls to the else branch, so
										// end flags are cleared and tasks keep running instead of
										// a second replan.
										if (reroute && !rerouting) {
											resetState();
											// Set after resetState, because resetState clears it.
											rerouting = true;
											modeController.requestReplan();
											modeController.resetRetries();
											RouteGuideNotifier.getInstance().notifyRerouteStarted();
											DriveRouteManager.getInstance()
													.enqueueFromLocation(routeIndex);

										} else {
											guideState.clearEndFlags();
											taskManager.update(info);
											eEyeDispatcher.handleUFOInfo(info);
										}
									} else {
										// An ordinary on-route location ends any pending reroute,
										// so leaving the route later can start a new one.
										rerouting = false;
										taskManager.update(info);
										eEyeDispatcher.handleUFOInfo(info);
									}
								}
							}
						}

						// 停止结束
						if ((flags & 0x1000) == 0x1000) {
							stopRoute();
							RouteGuideNotifier.getInstance().notifyRouteRefresh();
						}

						// clear
						if ((flags & 0x2000) == 0x2000) {
							resetState();
						}

						// The thread field is never cleared, so after this exit a later start()
						// only resets the flags and starts no new worker.
						if ((flags & 0x10000000) == 0x10000000) {
							break;
						}
					}
					SimpleLog.log("uueeye", "rg 线程退出");
				}
			});
			this.thread.setName("RGThread");
			this.thread.setDaemon(true);
			this.thread.start();
		}
	}

	  /**
	   * Accepts route -1 through 5 only when not running; startRoute(6) returns false without
	   * touching anything. The store switches first so the tracker and refreshRoute read the newly
	   * selected route. If no route is current after switching, it returns false although the
	   * switch and reloads already ran.
	   */
	  public final boolean startRoute(int route)
	  {
		  boolean result = true;
	    if ((this.running) || (route < -1) || (route > 5)) {
	      result = false;
	    } else {
	      this.routeProvider.switchMode(route);
	      this.guideState.loadRoute();
	      this.taskManager.refreshRoute();
	      DriveRoute r = this.routeProvider.getCurrentRoute();
	      if (null != r) {
	        DriveAllRouteInfo ainfo = r.getAllRouteInfo();
	        ProviderFactory.getInstance().getVoiceProvider().speak("*13," + ainfo.getStartVoiceText());
	        this.running = true;
	        this.routeIndex = route;
	      } else {
	        result = false;
	      }
	    }
	    return result;
	  }

	  /**
	   * Unlike resetState, also empties DriveRouteStore and clears the matching route whether or
	   * not routeMatched was set.
	   */
	  public final void stopRoute()
	  {
	    this.running = false;
	    resetState();
	    this.routeProvider.clearAll();
	    // road matching no longer prefers the route nor predicts positions along it, and the
	    // cameras given for it are dropped
	    RouteMatchModule.getInstance().setRoute(null);
	    setEEyeInfos(new ArrayList<EEyeInfo>());
	  }

	  public final boolean isRunning()
	  {
	    return this.running;
	  }

	  public static boolean isRouteReady() {
	    return RouteTracker.getInstance().isOnRoute();
	  }
	  /**
	   * Sets running without loading a route, so startRoute refuses until a stop or reset.
	   */
	  public final void resume() {
	    this.running = true;
	  }

	  public final void clearRerouting()
	  {
	    this.rerouting = false;
	  }

	  public final void resetState() {
	    this.running = false;
	    this.rerouting = false;
	    this.taskManager.reset();
	    this.guideState.reset();
	    SimpleGuideProxy.reset();
	    if (this.routeMatched) {
	      RouteMatchModule.getInstance().setRoute((List) null);
	      this.routeMatched = false;
	    }
	  }

	  /**
	   * Copies the location under the lock so the caller's object is not kept, then raises bit 16
	   * (0x10), the worker's location bit; several updates before the worker runs are handled as
	   * one.
	   */
	  @Override
	  public void onLocationChanged(Location place)
	  {
	    try {
	      this.locationLock.lock();
	      if (this.lastLocation == null)
	        this.lastLocation = new Location(place);
	      else {
	        this.lastLocation.set(place);
	      }
	      FlagTracker.addFlags(16);
	    } finally {
	      this.locationLock.unlock();
	    }
	  }

	@Override
	public void onStatusChanged(String provider, int state, Bundle extras) {}

	  @Override
	  public void onProviderEnabled(String provider) {
	  }
	@Override
	public void onProviderDisabled(String provider) {
	}

	  /**
	   * Copies the stored location under the lock and parses the copy outside it; returns null
	   * before the first location.
	   */
	  public final UFOInfo buildUfoInfo()
	  {
	    Location loc = null;
	    try {
	      this.locationLock.lock();
	      if (this.lastLocation != null)
	        loc = new Location(this.lastLocation);
	    } finally {
	      this.locationLock.unlock();
	    }
	    if (loc == null) {
	      return null;
	    }
	    UFOInfo result = new UFOInfo();
	    // Bearing and speed are set only when present; the int cast truncates a bearing of 359.7
	    // to 359.
	    if (loc.hasBearing())
	      result.setBearing((int)loc.getBearing());
	    if (loc.hasSpeed()) {
	      result.setSpeed(loc.getSpeed());
	    }
	    // Degrees are multiplied by 3600 and 2560 and truncated: longitude 116.5 becomes
	    // 1,073,664,000, and 180 degrees (1,658,880,000) still fits in an int. GeoPoint takes
	    // latitude first.
	    result.setPoint(new GeoPoint((int)(loc.getLatitude() * 3600.0D * 2560.0D), (int)(loc.getLongitude() * 3600.0D * 2560.0D)));
	    result.setProvider(loc.getProvider());
	    Bundle b = loc.getExtras();
	    if (b != null) {
	      // Classification in setMatchType(...): 1 when on road with the extra fields, 2 when not on
	      // road and the speed is positive, 0 otherwise, and 3 when the fix carries no extras. Missing
	      // bytes default to nrc 6, fow 0 and construct 0.
	      if (b.getBoolean("onRoad", false)) {
	        result.setModel(b.getString("modle"));
	        result.setMatchType(1);
	        result.setNrc(b.getByte("nrc", (byte) 6).byteValue());
	        result.setFow(b.getByte("fow", (byte) 0).byteValue());
	        result.setConstruct(b.getByte("construct", (byte) 0).byteValue());
	        boolean routeprepared = b.getBoolean("routeprepared", false);
	        result.setRoutePrepared(routeprepared);
	      } else if (result.getSpeed() > 0.0F) {
	        result.setMatchType(2);
	      } else {
	        result.setMatchType(0);
	      }
	    }else {
			result.setMatchType(3);
		}
	    return result;
	  }

	  /**
	   * Returns null when not running, when there is no route, or when the link or shape list is
	   * missing or empty. During a calculation it returns the route-wide corners from getTopLeft() and getBottomRight() with the
	   * current link position.
	   */
	  public final RestGuideRouteRect getRouteRect() {
	    RestGuideRouteRect result = null;
	    if (!this.running)
	      result = null;
	    else {
	      int startSection = RouteTracker.getInstance().getLinkIndex();
	      int startOffset = RouteTracker.getInstance().getLinkOffset();
	      result = new RestGuideRouteRect();
	      DriveRoute route = DriveRouteStore.getInstance().getCurrentRoute();
	      if (route != null) {
	        if (DriveRouteManager.getInstance().isCalculating())
	        {
	          result.setMin(route.getAllRouteInfo().getTopLeft());
	          result.setMax(route.getAllRouteInfo().getBottomRight());
	          result.setLink(startSection);
	          result.setOffset(startOffset);
	          return result;
	        }
	        // Outside a calculation the bounds cover only the route still ahead, from the
	        // tracker's current link and point offset to the last link.
	        ArrayList<LinkInfo> allLinkInfoList = route.getLinks();
	        ArrayList<GeoPoint> allShapePointList = route.getShapePoints();
	        if ((allLinkInfoList == null) || (allShapePointList == null))
	          return null;
	        int linkListSize = allLinkInfoList.size();
	        if (linkListSize <= 0) {
	          return null;
	        }
	        // A shape index is the link's first point plus the offset; for example, b() = 120
	        // with offset 3 reads point 123.
	        int startIndex = ((LinkInfo)allLinkInfoList.get(startSection)).getShapeStart() + startOffset;
	        int minX = ((GeoPoint)allShapePointList.get(startIndex)).longitude;
	        int minY = ((GeoPoint)allShapePointList.get(startIndex)).latitude;
	        int maxX = ((GeoPoint)allShapePointList.get(startIndex)).longitude;
	        int maxY = ((GeoPoint)allShapePointList.get(startIndex)).latitude;
	        int tempX = 0;
	        int tempY = 0;

	        // Only the first link starts at the offset; pointOffset is reset to 0 after it.
	        // Example: points (lon 10, lat 20) and (lon 12, lat 18) give min (lat 18, lon 10) and
	        // max (lat 20, lon 12).
	        int firstLink = startSection;
	        int pointOffset = startOffset;
	        for (int linkIndex = firstLink; linkIndex < linkListSize; linkIndex++) {//大圆弧没有考虑
	          LinkInfo linkInfo = (LinkInfo)route.getLinks().get(linkIndex);
	          for (int pointIndex = pointOffset; pointIndex < linkInfo.getShapeCount(); pointIndex++) {
	            int tempIndex = linkInfo.getShapeStart() + pointIndex;
	            tempX = ((GeoPoint)allShapePointList.get(tempIndex)).longitude;
	            tempY = ((GeoPoint)allShapePointList.get(tempIndex)).latitude;

	            if (minX > tempX) {
	              minX = ((GeoPoint)allShapePointList.get(tempIndex)).longitude;
	            }

	            if (minY > tempY) {
	              minY = tempY;
	            }

	            if (maxX < tempX) {
	              maxX = ((GeoPoint)allShapePointList.get(tempIndex)).longitude;
	            }

	            if (maxY < tempY)
	              maxY = tempY;
	          }
	          pointOffset = 0;
	        }

	        GeoPoint p1 = new GeoPoint(minY, minX);
	        GeoPoint p2 = new GeoPoint(maxY, maxX);

	        result.setMin(p1);
	        result.setMax(p2);
	        result.setLink(startSection);
	        result.setOffset(startOffset);
	      } else {
	        result = null;
	      }
	    }
	    return result;
	  }
	  /**
	   * Marks the tracker finished and raises the location bit, so the worker re-evaluates on its
	   * next pass without a new location; isFinished() is one of the reroute conditions checked
	   * once the route has ended.
	   */
	  public final void setRouteIndex(int index) {
	    this.routeIndex = index;
	    this.guideState.setFinished();
	    FlagTracker.addFlags(16);
	  }

	  public final void setEEyeInfos(List<EEyeInfo> eEyeInfo) {
	    this.eEyeDispatcher.updateEEyeList(eEyeInfo);
	  }

}
