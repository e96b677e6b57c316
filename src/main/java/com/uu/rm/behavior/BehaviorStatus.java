/*
 * Holds the public, mutable readings and per-state scores that BehaviorDetector rewrites on
 * accepted fixes, plus the recorder and the recording flag it checks before filtering each fix.
 */
package com.uu.rm.behavior;

import android.content.Context;

import com.uu.rm.log.MatchLogWriter;

public class BehaviorStatus {
    public float speed = 0f;
    public int updateCount = 0;
    public MatchLogWriter recorder = null;
    public boolean recording;
    public Context context = null;

    /**
     * Speed change per second between the last two accepted fixes; the first accepted fix leaves
     * it unchanged.
     */
    public float acceleration = 0;

    public int walkScore = 0;
    public int carNormalScore = 0;
    /**
     * Starts at 100 because the detector starts in stopStatus.
     */
    public int stopScore = 100;
    public int carSpeedUpScore = 0;
    public int carSpeedDownScore = 0;
    public int carLowSpeedScore = 0;

    /**
     * Zeros every score except the one for the state just entered, so after a switch only that
     * state keeps its value; a null state matches no branch and changes nothing.
     */
    public final void resetScores(BehaviorDetector.MotionState currentState) {
        if (currentState == BehaviorDetector.MotionState.carSpeedUp) {
            this.walkScore = 0;
            this.carNormalScore = 0;
            this.stopScore = 0;
            this.carSpeedDownScore = 0;
            this.carLowSpeedScore = 0;
        } else if (currentState == BehaviorDetector.MotionState.carNormal) {
            this.walkScore = 0;
            this.stopScore = 0;
            this.carSpeedUpScore = 0;
            this.carSpeedDownScore = 0;
            this.carLowSpeedScore = 0;
        } else if (currentState == BehaviorDetector.MotionState.carSpeedDown) {
            this.walkScore = 0;
            this.carNormalScore = 0;
            this.stopScore = 0;
            this.carSpeedUpScore = 0;
            this.carLowSpeedScore = 0;
        } else if (currentState == BehaviorDetector.MotionState.carLowSpeed) {
            this.walkScore = 0;
            this.carNormalScore = 0;
            this.stopScore = 0;
            this.carSpeedUpScore = 0;
            this.carSpeedDownScore = 0;
        } else if (currentState == BehaviorDetector.MotionState.stopStatus) {
            this.walkScore = 0;
            this.carNormalScore = 0;
            this.carSpeedUpScore = 0;
            this.carSpeedDownScore = 0;
            this.carLowSpeedScore = 0;
        } else if (currentState == BehaviorDetector.MotionState.walk) {
            this.carNormalScore = 0;
            this.stopScore = 0;
            this.carSpeedUpScore = 0;
            this.carSpeedDownScore = 0;
            this.carLowSpeedScore = 0;
        }
    }
}
