/*
 * Classifies a device's motion as walking, stopped or one of four driving states from a stream of
 * GPS fixes. processLocation drops inaccurate fixes and implausible acceleration spikes, appends
 * each kept fix to a bounded history and rearms a 4-second watchdog timer. It then scores the
 * states in a fixed order and switches to the first whose score reaches scoreThreshold. Each state
 * keeps a candidate start point, and its score is built from the history points after that point.
 * A switch clears all candidates, shrinks the history to the newest point and resets the scores in
 * BehaviorStatus. A one-second GPS listener starts when speed drops or fixes stop arriving, and it
 * feeds its converted fixes back into processLocation.
 */
package com.uu.rm.behavior;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;
import com.uu.rm.log.LogReceiver;
import com.uu.rm.routematch.MatchingModle;
import com.uu.rm.routematch.RoadMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BehaviorDetector {
    /**
     * The detector starts in stopStatus, which is why stopScore starts at 100 in BehaviorStatus.
     */
    public enum MotionState {
        walk,
        carNormal,
        stopStatus,
        carSpeedUp,
        carSpeedDown,
        carLowSpeed
    }

    /**
     * Shared as a mutable public field; processLocation overwrites its speed, acceleration and
     * per-state scores as fixes are accepted.
     */
    public BehaviorStatus status = new BehaviorStatus();

    /**
     * Set from outside and read only to skip the walk check when its extras carry a construct byte
     * equal to 2.
     */
    private Location lastLocation;
    private MotionState state = MotionState.stopStatus;
    /**
     * Previous accepted point; the acceleration filter, the distance and the elapsed time of the
     * next point are all taken against it.
     */
    private LocationInt lastPoint = null;
    /**
     * Accepted points, oldest first, capped at maxHistorySize (100) by dropping the oldest;
     * resetCandidates cuts it back to the newest point after each state switch.
     */
    private List<LocationInt> history = new ArrayList<LocationInt>();
    /**
     * Notified only when the detector switches into stopStatus, and they receive
     * RoadMatcher.lastLocation.
     */
    private List<LocationListener> listeners = new ArrayList<LocationListener>();

    /**
     * Non-null while the one-second GPS listener is registered; changed under this object's lock
     * in startOneSecondListener, removeOneSecondListener and processLocation.
     */
    private LocationListener gpsListener = null;
    public static BehaviorDetector instance;
    private LocationManager locationManager = null;
    private Thresholds thresholds = new Thresholds();

    /**
     * Candidate start points, one per state; a state's score sums the history entries newer than
     * its candidate, and with a null candidate no score is built for that state on this fix.
     */
    private LocationInt walkStartPoint = null;
    private LocationInt speedUpStartPoint = null;
    private LocationInt speedDownStartPoint = null;
    private LocationInt lowSpeedStartPoint = null;
    private LocationInt normalStartPoint = null;
    private LocationInt stopStartPoint = null;
    /**
     * Where the last stop was detected; the low-speed and walk scores add 20 once the newest point
     * is more than 30 from it by GEOHelper.distance while still in stopStatus.
     */
    private LocationInt lastStopPoint = null;

    /**
     * Runs the watchdog task that processLocation cancels and reschedules on each accepted fix.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Obtains the system LocationManager and creates the watchdog timer; no GPS listener is
     * registered until startOneSecondListener runs.
     */
    public BehaviorDetector(Context context) {
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        this.timer = new Timer("BehaviorStatusTimer");
        this.status.context = context;
    }

    /**
     * A listener already present is not added again, so each is called at most once per switch
     * into stopStatus.
     */
    public final void addListener(LocationListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(LocationListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    public final MotionState getState() {
        return this.state;
    }

    public final void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * True when the one-second listener is not registered, and also whenever LogReceiver.running
     * is set, whatever the listener's state.
     */
    public final boolean isGpsIdle() {
        return this.gpsListener == null || LogReceiver.running;
    }

    /**
     * Unregisters the one-second listener and cancels the watchdog task, so the timer cannot
     * restart the listener until the next accepted fix reschedules the task; does nothing when no
     * listener is registered.
     */
    public final synchronized void removeOneSecondListener() {
        if (this.gpsListener != null) {
            Log.d("sunmap", "删除1秒一个位置监听器");
            if (this.locationManager != null) {
                this.locationManager.removeUpdates(this.gpsListener);
                this.gpsListener = null;
            }
            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }
        }
    }

    /**
     * The first check whose score reaches scoreThreshold switches the state, and the checks after
     * it are skipped for this fix.
     */
    public final void processLocation(final Location location) {
        int n;
        // Recording happens before filtering, so rejected fixes are written too.
        if (this.status.recording) {
            this.status.recorder.writeDecrypt(location, location);
        }
        // A fix with accuracy worse than 100 is dropped; n stays 0 and nothing below runs for it.
        if (location.getAccuracy() > 100.0f) {
            n = 0;
        } else {
            LocationInt li = new LocationInt();
            li.fromLocation(location);
            boolean flag = true;
            if (this.lastPoint != null) {
                // Speed change per second: the millisecond difference is divided out after scaling
                // by 1000, so 2 to 4 over 1000 ms gives 2.0; beyond 10 in either direction the fix
                // is treated as a spike and rejected.
                double accel = (double)(li.speed - lastPoint.speed) * 1000.0 / (double)(li.time - lastPoint.time);
                if (Math.abs(accel) > 10.0) {
                    flag = false;
                } else if (li.speed == -1.0f) {
                    if (this.lastPoint.speed <= this.thresholds.carSpeedHigh) {
                        li.speed = 0.0f;
                    } else {
                        flag = false;
                    }
                }
                if (flag) {
                    // flagsRaw and receivedAt are reused to carry the distance and the elapsed
                    // time from the previous point.
                    li.flagsRaw = (int)GEOHelper.distance(li.longitudeRaw, li.latitudeRaw, this.lastPoint.longitudeRaw, this.lastPoint.latitudeRaw);
                    li.receivedAt = li.time - this.lastPoint.time;
                }
            }
            if (flag) {
                this.history.add(li);
                // Only one entry is added per call, so removing a single oldest entry keeps the
                // size at maxHistorySize.
                if (this.history.size() > this.thresholds.maxHistorySize) {
                    this.history.remove(0);
                }
                // Takes the Location's own speed, not the adjusted li.speed.
                this.status.speed = location.getSpeed();
                this.status.updateCount += 1;

                // The first accepted fix has no predecessor, so acceleration keeps its previous
                // value.
                if (this.lastPoint != null) {
                    this.status.acceleration = (li.speed - lastPoint.speed) * 1000.0f / (li.time - lastPoint.time);
                }
                this.lastPoint = li;
                n = 1;
            } else {
                n = 0;
            }
        }
        if (n != 0) {
            try {
                // Cancelling and rescheduling on every accepted fix means the 4-second repeating
                // task fires only after 4 s without an accepted fix, and then starts the
                // one-second listener.
                if (this.timerTask != null) {
                    this.timerTask.cancel();
                    this.timerTask = null;
                }
                final TimerTask tmp = new TimerTask() {
                    @Override
                    public void run() {
                        BehaviorDetector.this.startOneSecondListener();
                    }
                };
                this.timerTask = tmp;
                this.timer.schedule(this.timerTask, (long)4000, (long)4000);
                // startOneSecondListener can also run on the timer thread, so gpsListener is
                // changed under the same lock.
                synchronized (this) {
                    // At or above gpsRestartSpeed (6) the listener is removed, but the watchdog
                    // stays armed and can start it again.
                    if (location.getSpeed() < this.thresholds.gpsRestartSpeed) {// 启动1秒一个位置监听器
                        startOneSecondListener();
                    } else if (this.gpsListener != null) {
                        Log.d("sunmap", "删除1秒一个位置监听器");
                        if (this.locationManager != null) {
                            this.locationManager.removeUpdates(this.gpsListener);
                            this.gpsListener = null;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception in listener handling is logged so that state detection still runs
                // for this fix.
                Log.e("sunmap", Log.getStackTraceString(e));
            }

            int updatedScore = 0;
            boolean motionChecker = false;

            if (this.state != MotionState.carSpeedUp) {  // 检查速度上升状态
                // A candidate starts at the older of the two newest points when their acceleration
                // exceeds accelUpperLimit (0.8) and that point's speed exceeds minAccelSpeed (2).
                if (this.speedUpStartPoint == null) {
                    n = this.history.size();
                    if (n > 1) {
                        LocationInt li1 = this.history.get(n - 2);
                        LocationInt li2 = this.history.get(n - 1);

                        float secDiff = (li2.time - li1.time) / (float)1000.0;
                        float newAccel = (li2.speed - li1.speed) / secDiff;
                        // 检查是否达到速度上升状态的关键点
                        if (newAccel > this.thresholds.accelUpperLimit &&
                                li1.speed > this.thresholds.minAccelSpeed) {
                            this.speedUpStartPoint = li1;
                        }
                    }
                }

                int secDiff;  // 变量复用
                if (this.speedUpStartPoint != null) {
                    LocationInt li1, li2;
                    float newAccel;
                    secDiff = this.history.size() - 1;
                    // Walks back from the newest pair until the newer point is the candidate,
                    // adding acceleration times 100, clamped to ±40, per pair. For example, a
                    // candidate just set gives one pair: at 1.0 it scores 100, clamped to 40,
                    // below 75, so the candidate stays; a second such pair brings the total to 80
                    // and the state switches.
                    while (secDiff > 0) {
                        li1 = this.history.get(secDiff - 1);
                        li2 = this.history.get(secDiff);
                        if (li2.equals(this.speedUpStartPoint)) {
                            break;
                        }

                        float secDiff1 = (li2.time - li1.time) / (float)1000.0;
                        newAccel = (li2.speed - li1.speed) / secDiff1;
                        int changeScore = (int)(newAccel * 100.0f);
                        if (changeScore > 40) {
                            changeScore = 40;
                        }
                        if (changeScore < -40) {
                            changeScore = -40;
                        }
                        updatedScore += changeScore;
                        secDiff--;
                    }
                }
                // Reaching scoreThreshold (75) selects the state; a negative score drops the
                // candidate so that a new one can be chosen on a later fix.
                if (updatedScore >= this.thresholds.scoreThreshold) {
                    this.speedUpStartPoint = null;
                    motionChecker = true;
                } else if (updatedScore < 0) {
                    this.speedUpStartPoint = null;
                }
                this.status.carSpeedUpScore = updatedScore;
            }
            // resetCandidates needs a non-empty history, which holds here because the fix was just
            // added.
            if (motionChecker) {  // 根据分值切换至速度上升状态
                this.state = MotionState.carSpeedUp;
                this.resetCandidates();
                this.status.resetScores(this.state);
            } else {
                updatedScore = 0;
                motionChecker = false;

                // Pairs qualify when the older speed is at least accelCheckMinSpeed (6.111111) and
                // the acceleration lies strictly between -1.6 and 1.6, twice the limits.
                if (this.state != MotionState.carNormal) {  // 检查匀速状态
                    if (this.normalStartPoint == null) {
                        n = this.history.size();
                        if (n > 1) {
                            LocationInt li1 = this.history.get(n - 2);
                            LocationInt li2 = this.history.get(n - 1);

                            float secDiff = (li2.time - li1.time) / (float)1000.0;
                            float newAccel = (li2.speed - li1.speed) / secDiff;
                            if (li1.speed >= this.thresholds.accelCheckMinSpeed &&
                                    newAccel < this.thresholds.accelUpperLimit * 2 && newAccel > this.thresholds.accelLowerLimit * 2) {
                                this.normalStartPoint = li1;
                            }
                        }
                    }

                    int secDiff;
                    if (this.normalStartPoint != null) {
                        LocationInt li1, li2;
                        float newAccel;
                        secDiff = this.history.size() - 1;
                        while (secDiff > 0) {
                            li1 = this.history.get(secDiff - 1);
                            li2 = this.history.get(secDiff);
                            if (li2.equals(this.normalStartPoint)) {
                                break;
                            }

                            float newSec = (li2.time - li1.time) / (float)1000.0;
                            newAccel = (li2.speed - li1.speed) / newSec;
                            // A qualifying pair adds 30 and any other pair subtracts 30, so three
                            // qualifying pairs give 90 and switch, while a failing first pair
                            // gives -30 and drops the candidate.
                            updatedScore += li1.speed >= this.thresholds.accelCheckMinSpeed && newAccel < this.thresholds.accelUpperLimit * 2 && newAccel > this.thresholds.accelLowerLimit * 2 ? 30 : -30;
                            secDiff--;
                        }
                        if (updatedScore >= this.thresholds.scoreThreshold) {
                            this.normalStartPoint = null;
                            motionChecker = true;
                        } else if (updatedScore < 0) {
                            this.normalStartPoint = null;
                        }
                        // Unlike the speed-up check, carNormalScore is only written when a
                        // candidate exists.
                        this.status.carNormalScore = updatedScore;
                    }
                }
                if (motionChecker) {// 根据分值切换至匀速状态
                    this.state = MotionState.carNormal;
                    this.resetCandidates();
                    this.status.resetScores(this.state);
                } else {
                    updatedScore = 0;
                    motionChecker = false;

                    // A candidate starts at the older point of the newest pair when the
                    // acceleration is below accelLowerLimit (-0.8) and the newer speed still
                    // exceeds minAccelSpeed (2).
                    if (this.state != MotionState.carSpeedDown) {  // 检查速度下降状态
                        if (this.speedDownStartPoint == null) {
                            n = this.history.size();
                            if (n > 1) {
                                LocationInt li1 = this.history.get(n - 2);
                                LocationInt li2 = this.history.get(n - 1);

                                float secDiff = (li2.time - li1.time) / (float)1000.0;
                                float newAccel = (li2.speed - li1.speed) / secDiff;
                                if (newAccel < this.thresholds.accelLowerLimit &&
                                        li2.speed > this.thresholds.minAccelSpeed) {
                                    this.speedDownStartPoint = li1;
                                }
                            }
                        }

                        int secDiff;
                        if (this.speedDownStartPoint != null) {
                            LocationInt li1, li2;
                            secDiff = this.history.size() - 1;
                            while (secDiff > 0) {
                                li1 = this.history.get(secDiff - 1);
                                li2 = this.history.get(secDiff);
                                if (li2.equals(this.speedDownStartPoint)) {
                                    break;
                                }
                                float newSec = (li2.time - li1.time) / (float)1000.0;
                                int newAccel = (int)((li2.speed - li1.speed) / newSec * 100.0f);

                                if (newAccel > 40) {
                                    newAccel = 40;
                                }
                                if (newAccel < -40) {
                                    newAccel = -40;
                                }
                                // Subtracting the clamped value turns deceleration into a positive
                                // score: -0.5 gives -50, clamped to -40, which adds 40, so two
                                // such pairs reach 80.
                                updatedScore -= newAccel;
                                secDiff--;
                            }
                        }
                        if (updatedScore >= this.thresholds.scoreThreshold) {
                            this.speedDownStartPoint = null;
                            motionChecker = true;
                        } else if (updatedScore < 0) {
                            this.speedDownStartPoint = null;
                        }
                        this.status.carSpeedDownScore = updatedScore;
                    }
                    if (motionChecker) {  // 根据分值切换至速度下降状态
                        this.state = MotionState.carSpeedDown;
                        this.resetCandidates();
                        this.status.resetScores(this.state);
                    } else {
                        updatedScore = 0;
                        motionChecker = false;

                        // The newest point becomes the candidate when its speed is above
                        // walkMaxSpeed (0.8) and at most carSpeedHigh (6.111111).
                        if (this.state != MotionState.carLowSpeed) {  // 检查低速行驶状态
                            if (this.lowSpeedStartPoint == null) {
                                n = this.history.size();
                                if (n > 0) {
                                    LocationInt li = this.history.get(n - 1);

                                    if (li.speed <= this.thresholds.carSpeedHigh &&
                                            li.speed > this.thresholds.walkMaxSpeed) {
                                        this.lowSpeedStartPoint = li;
                                    }
                                }
                            }

                            if (this.lowSpeedStartPoint != null) {
                                LocationInt sp;
                                n = this.history.size() - 1;
                                // Scores every point newer than the candidate; a candidate set on
                                // this fix is the newest point, so the loop stops at once and only
                                // the distance bonus can apply.
                                while (n >= 0) {
                                    sp = this.history.get(n);
                                    if (sp.equals(this.lowSpeedStartPoint)) {
                                        break;
                                    }

                                    // From stopStatus, two points at 4 score 40 each, 80 in all,
                                    // which is enough to switch.
                                    if (sp.speed < this.thresholds.minWalkSpeed) {
                                        updatedScore -= 10;
                                    } else if (sp.speed < this.thresholds.minAccelSpeed) {
                                        updatedScore += this.state == MotionState.walk ? 0 : 2;
                                    } else if (sp.speed < this.thresholds.walkCarSpeed) {
                                        updatedScore += this.state == MotionState.walk ? 3 : 15;
                                    } else if (sp.speed < this.thresholds.mediumSpeed) {
                                        updatedScore += 40;
                                    } else {
                                        // A point at or above mediumSpeed sets the score to 100
                                        // instead of adding to it, but older points visited after
                                        // it still adjust that value.
                                        updatedScore = 100;
                                    }

                                    n--;
                                }
                                if (this.state == MotionState.stopStatus && this.lastStopPoint != null && this.history.size() > 0) {
                                    sp = this.history.get(this.history.size() - 1);
                                    double dist = GEOHelper.distance(this.lastStopPoint.longitudeRaw,
                                            this.lastStopPoint.latitudeRaw, sp.longitudeRaw, sp.latitudeRaw);
                                    if (dist > 30.0 && this.state == MotionState.stopStatus) {
                                        updatedScore += 20;
                                    }
                                }
                            }
                            if (updatedScore >= this.thresholds.scoreThreshold) {
                                this.lowSpeedStartPoint = null;
                                motionChecker = true;
                            } else if (updatedScore < 0) {
                                this.lowSpeedStartPoint = null;
                            }
                            this.status.carLowSpeedScore = updatedScore;
                        }
                        if (motionChecker) {// 根据分值切换到低速行驶状态
                            this.state = MotionState.carLowSpeed;
                            this.resetCandidates();
                            this.status.resetScores(this.state);
                        } else {
                            updatedScore = 0;
                            motionChecker = false;

                            // The newest point becomes the candidate once its speed is below
                            // stopSpeedHigh (0.8).
                            if (this.state != MotionState.stopStatus) { // 检查停车状态
                                if (this.stopStartPoint == null) {
                                    n = this.history.size();
                                    if (n > 0) {
                                        LocationInt li = this.history.get(n - 1);
                                        if (li.speed < this.thresholds.stopSpeedHigh) {
                                            this.stopStartPoint = li;
                                        }
                                    }
                                }


                                if (this.stopStartPoint != null) {
                                    LocationInt sp;

                                    n = this.history.size() - 1;
                                    while (n >= 0) {
                                        sp = this.history.get(n);
                                        if (sp.equals(this.stopStartPoint)) {
                                            break;
                                        }

                                        // Points below stopSpeedLow (0.5) add 30, points below 0.8
                                        // add 10 and faster points subtract 30, so three points
                                        // under 0.5 give 90 and switch.
                                        if (sp.speed < this.thresholds.stopSpeedLow) {
                                            updatedScore += 30;
                                        } else if (sp.speed < this.thresholds.stopSpeedHigh) {
                                            updatedScore += 10;
                                        } else {
                                            updatedScore -= 30;
                                        }

                                        n--;
                                    }
                                }


                                // The candidate is kept here because the switch below copies it
                                // into lastStopPoint before resetCandidates clears it.
                                if (updatedScore >= this.thresholds.scoreThreshold) {
                                    motionChecker = true;
                                } else if (updatedScore < 0) {
                                    this.stopStartPoint = null;
                                }
                                this.status.stopScore = updatedScore;
                            }
                            if (motionChecker) {// 根据分值切换到停车状态
                                this.state = MotionState.stopStatus;
                                // This must come before resetCandidates, which nulls
                                // stopStartPoint.
                                this.lastStopPoint = this.stopStartPoint;
                                this.resetCandidates();
                                // On entering stopStatus, RoadMatcher's last location is given
                                // speed 0; in bus mode its extras are replaced by a bundle with
                                // onRoad false, and every registered listener then receives it.
                                if (RoadMatcher.lastLocation != null) {
                                    RoadMatcher.lastLocation.setSpeed(0.0f);

                                    if (RoadMatcher.currentMode.equals(MatchingModle.bus)) {
                                        RoadMatcher.lastLocation.getExtras().clear();
                                        Bundle bnd = new Bundle();
                                        bnd.putBoolean("onRoad", false);
                                        RoadMatcher.lastLocation.setExtras(bnd);
                                    }
                                    for (LocationListener listener : this.listeners) {
                                        listener.onLocationChanged(RoadMatcher.lastLocation);
                                    }
                                }
                                this.status.resetScores(this.state);
                            } else {
                                // Bundle.getByte returns 0 for a missing key, so only an explicit
                                // construct value of 2 in lastLocation's extras skips the walk
                                // check.
                                if (this.state != MotionState.walk) {
                                    boolean passMatcher = true;
                                    if (lastLocation != null) {
                                        Bundle ext = lastLocation.getExtras();
                                        if (ext != null && ext.getByte("construct") == 2) {
                                            passMatcher = false;
                                        }
                                    }
                                    if (passMatcher) {
                                        updatedScore = this.computeWalkScore();
                                        if (updatedScore >= this.thresholds.scoreThreshold) {
                                            this.walkStartPoint = null;
                                            motionChecker = true;
                                        } else if (updatedScore < 0) {
                                            this.walkStartPoint = null;
                                        }
                                        this.status.walkScore = updatedScore;
                                    }
                                }
                                if (motionChecker) { // 根据分数切换为走路状态
                                    this.state = MotionState.walk;
                                    this.resetCandidates();
                                    this.status.resetScores(this.state);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears every candidate start point and keeps only the newest history point, so the new
     * state's rivals are scored from fresh data; it requires a non-empty history.
     */
    private void resetCandidates() {
        this.walkStartPoint = null;
        this.speedUpStartPoint = null;
        this.speedDownStartPoint = null;
        this.lowSpeedStartPoint = null;
        this.normalStartPoint = null;
        this.stopStartPoint = null;
        LocationInt latest = this.history.get(this.history.size() - 1);
        this.history.clear();
        this.history.add(latest);
    }

    /**
     * Registers the one-second GPS listener at most once; while it is registered, later calls only
     * log. Reached from the watchdog on the timer thread and from processLocation under this lock.
     */
    final synchronized void startOneSecondListener() {
        Log.d("sunmap", "判断是否需要启动1秒一个位置监听器");
        if (this.gpsListener == null) {
            Log.d("sunmap", "启动1秒一个位置监听器");
            this.gpsListener = new LocationListener() {
                @Override
                public void onStatusChanged(String str, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String str) {

                }

                @Override
                public void onProviderDisabled(String str) {

                }

                @Override
                public void onLocationChanged(Location location) {
                    LocationInt li = new LocationInt(location);
                    // 换算到解密接口使用的单位，解密后再换算回来
                    int[] lonLatRaw = GEOHelper.decrypt((int)(li.longitudeRaw / 2560.0 * 1024.0), (int)
                            (li.latitudeRaw / 2560.0 * 1024.0));
                    // Each int cast truncates, so the round trip through the decrypt units can
                    // lose a fraction of a raw unit.
                    li.longitudeRaw = (int)(lonLatRaw[0] * 2560.0 / 1024.0);
                    li.latitudeRaw = (int)(lonLatRaw[1] * 2560.0 / 1024.0);

                    // These fixes go through the same filters as any other, and when accepted they
                    // rearm the watchdog.
                    processLocation(li.toLocation());
                }
            };
            if (this.locationManager != null) {
                // Updates are requested with zero minimum time and distance and are delivered on
                // the main looper's thread.
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
            }
        }
    }

    /**
     * Walk score over the history points newer than walkStartPoint; the newest point becomes the
     * candidate when its speed is in [minWalkSpeed 0.5, carSpeedLow 2).
     */
    private int computeWalkScore() {
        int scoreRes = 0;
        if (this.walkStartPoint == null) {
            int n = this.history.size();
            if (n > 0) {
                LocationInt li = this.history.get(n - 1);
                if (li.speed >= this.thresholds.minWalkSpeed && li.speed < this.thresholds.carSpeedLow) {
                    this.walkStartPoint = li;
                }
            }
        }
        if (this.walkStartPoint != null) {
            int n = this.history.size() - 1;
            while (n >= 0) {
                LocationInt sp = this.history.get(n);
                if (sp.equals(this.walkStartPoint)) {
                    break;
                }
                // Per point: below 0.5 subtracts 10, below 0.8 adds 1, below 2 adds 15 from
                // stopStatus and 2 otherwise, below 3 adds about 1, and below 5 subtracts 40. From
                // stopStatus, five points at 1.5 give 75 and switch to walk.
                if (sp.speed < this.thresholds.minWalkSpeed) {
                    scoreRes -= 10;
                } else if (sp.speed < this.thresholds.walkMaxSpeed) {
                    ++scoreRes;
                } else if (sp.speed < this.thresholds.carSpeedLow) {
                    scoreRes += this.state == MotionState.stopStatus ? 15 : 2;
                } else if (sp.speed < this.thresholds.carSpeedMid) {
                    // Compound assignment casts back to int, truncating toward zero, so this adds
                    // 1 when the running score is zero or more.
                    scoreRes += 1.5;
                } else if (sp.speed < this.thresholds.slowSpeedMax) {
                    scoreRes -= 40;
                } else {
                    // A point at or above slowSpeedMax (5) ends scoring with 0, which neither
                    // switches the state nor clears the candidate.
                    return 0;
                }
                --n;
            }
            // Adds the same 20-point bonus as the low-speed check once the newest point is more
            // than 30 from the last stop point.
            if (this.state == MotionState.stopStatus && this.lastStopPoint != null && this.history.size() > 0) {
                LocationInt sp = this.history.get(this.history.size() - 1);

                double dist = GEOHelper.distance(this.lastStopPoint.longitudeRaw,
                        this.lastStopPoint.latitudeRaw, sp.longitudeRaw, sp.latitudeRaw);
                if (dist > 30.0 && this.state == MotionState.stopStatus) {
                    scoreRes += 20;
                }
            }
        }

        return scoreRes;
    }
}
