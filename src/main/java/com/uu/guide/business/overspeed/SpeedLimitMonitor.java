/*
 * Speaks an over-speed prompt and notifies observers when the vehicle exceeds a configured limit
 * for its road class. checkSpeed takes each position sample, picks the limit from PromptSpeed by
 * road level, and converts speed to km/h. The first prompt and the onOverspeed callbacks come on
 * the sixth over-limit sample in a row. After that first prompt, a repeat needs a dip below the
 * limit, more than repeatIntervalMs since the last prompt, and another such streak. The first
 * below-limit sample after a prompt calls onSpeedRestored once, and nothing is checked until
 * setEnabled(true).
 */
package com.uu.guide.business.overspeed;

import com.uu.common.hardware.ProviderFactory;
import com.uu.guide.bean.UFOInfo;

import java.util.ArrayList;
import java.util.List;

public class SpeedLimitMonitor {
    /**
     * Gate for checkSpeed; false by default, so samples are ignored until setEnabled(true).
     */
    private boolean enabled = false;
    /**
     * Set once the first prompt for the current limit has been spoken; cleared when the limit
     * changes or the monitor is enabled again.
     */
    private boolean alerted;
    /**
     * True from a prompt until the next below-limit sample, so onSpeedRestored fires once per
     * over-speed episode.
     */
    private boolean overspeedActive;
    /**
     * Set by any below-limit sample; a repeat prompt requires it, so speed must have dipped below
     * the threshold since the last prompt.
     */
    private boolean belowLimit;
    /**
     * -1 matches no configured limit, so the first sample with a nonzero limit resets the streak
     * state.
     */
    private int lastLimit = -1;
    /**
     * Over-limit streak; a prompt fires when a triggered sample finds it already at 5.
     */
    private int overspeedCount;
    /**
     * Extra km/h added to the limit before triggering; 0 means the limit itself triggers.
     */
    private int speedTolerance = 0;

    private long lastPromptTime;
    private long repeatIntervalMs = 30000;
    private boolean promptReady = true;

    /**
     * Guarded by its own monitor; callbacks run while that lock is held.
     */
    private List<OSGuideObserver> observers = new ArrayList<>();

    /**
     * Per-road-class limits in km/h; setPromptSpeed copies values into this instance rather than
     * replacing it.
     */
    private PromptSpeed promptSpeed = new PromptSpeed();

    public final void addObserver(OSGuideObserver o) {
        synchronized (observers) {
            // Duplicates are rejected through contains, which compares with equals.
            if (!observers.contains(o))
                observers.add(o);
        }
    }

    public final void removeObserver(OSGuideObserver o) {
        synchronized (observers) {
            observers.remove(o);
        }
    }

    /**
     * Null info or a speed of zero or less returns without touching state, so such samples neither
     * extend nor break a streak. Exceptions from the voice provider or an observer are caught and
     * printed, keeping whatever state was already updated.
     */
    public final void checkSpeed(UFOInfo info) {
        if (info != null) {
            float speed = info.getSpeed();
            if (speed > 0) {
                byte roadLevel = info.getNrc();
                try {
                    if (enabled) {
                        int limit;
                        // Road level 0 uses the express limit, 1 the national and provincial
                        // limit, 2 the city limit, and any other value the other-road limit.
                        switch (roadLevel) {
                            case 0:
                                limit = promptSpeed.expressRoadSpeed;
                                break;
                            case 1:
                                limit = promptSpeed.nationAndProvinceRoadSpeed;
                                break;
                            case 2:
                                limit = promptSpeed.cityRoadSpeed;
                                break;
                            default:
                                limit = promptSpeed.otherRoadSpeed;
                        }
                        // A limit of 0 turns checking off for that road class: no prompt, no
                        // restore callback, and the streak is left as it was.
                        if (limit != 0) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("您已超过提醒速度");
                            buffer.append("限速");
                            buffer.append(Integer.toString(limit));
                            buffer.append("公里");
                            // A different limit restarts the streak and allows a fresh first
                            // prompt.
                            if (lastLimit != limit) {
                                overspeedCount = 0;
                                alerted = false;
                            }

                            // speed is in m/s, limits are in km/h
                            boolean triggered;
                            // Example: 30 m/s is 108 km/h; with limit 100 and tolerance 0 it
                            // triggers, while tolerance 10 raises the threshold to 110 and it does
                            // not.
                            if (speedTolerance == 0){
                                float kmph = speed * 3.6F;
                                triggered = kmph >= limit;
                            }else {
                                float kmph = speed * 3.6F;
                                triggered = kmph >= limit + speedTolerance;
                            }

                            if (triggered) {
                                long current = System.currentTimeMillis();
                                long elapsed = current - lastPromptTime;

                                if (!alerted) {
                                    // Trace: five triggered samples raise the count from 0 to 5,
                                    // and the sixth sees 5 and speaks.
                                    if (overspeedCount == 5) {
                                        alerted = true;
                                        belowLimit = false;
                                        ProviderFactory.getInstance().getVoiceProvider().speak(buffer.toString());
                                        lastPromptTime = current;
                                        synchronized (observers) {
                                            for (OSGuideObserver o : observers)
                                                o.onOverspeed();
                                        }
                                        overspeedActive = true;
                                    } else {
                                        overspeedCount++;
                                    }
                                }

                                // The count stays at 5 after the first prompt until a below-limit
                                // sample clears it; after that, only samples more than
                                // repeatIntervalMs past the last prompt build a new streak.
                                if (alerted && elapsed > repeatIntervalMs && belowLimit) {
                                    if (overspeedCount == 5) {
                                        // Cleared so the next repeat again needs a dip below the
                                        // threshold first.
                                        belowLimit = false;
                                        ProviderFactory.getInstance().getVoiceProvider().speak(buffer.toString());
                                        lastPromptTime = current;
                                        synchronized (observers) {
                                            for (OSGuideObserver o : observers)
                                                o.onOverspeed();
                                        }
                                        overspeedActive = true;
                                    } else {
                                        overspeedCount++;
                                    }
                                }
                            } else {
                                if (overspeedActive) {
                                    overspeedActive = false;
                                    synchronized (observers) {
                                        for (OSGuideObserver o : observers)
                                            o.onSpeedRestored();
                                    }
                                }
                                // A single below-limit sample resets the streak, so prompts need
                                // consecutive over-limit samples.
                                belowLimit = true;
                                overspeedCount = 0;
                            }
                        }
                        // Recorded even when the limit is 0, so returning to a class with a
                        // nonzero limit counts as a change.
                        lastLimit = limit;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null argument leaves the current limits unchanged.
     */
    public final void setPromptSpeed(PromptSpeed limits) {
        PromptSpeed cur = promptSpeed;
        if (limits != null) {
            cur.expressRoadSpeed = limits.expressRoadSpeed;
            cur.nationAndProvinceRoadSpeed = limits.nationAndProvinceRoadSpeed;
            cur.cityRoadSpeed = limits.cityRoadSpeed;
            cur.otherRoadSpeed = limits.otherRoadSpeed;
        }
    }

    /**
     * Enabling clears alerted so a first prompt can fire again; the streak count and other flags
     * are kept.
     */
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            this.enabled = true;
            this.alerted = false;
        } else {
            this.enabled = false;
        }
    }
}
