package com.uu.common.thread.cthread.runnable;

/**
 * Work that must not wait behind other queued work; ThreadModule starts it at once.
 */
public abstract class EmergencyRunnable implements Runnable {
}
