package com.uu.view.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDispatcher {

	/** 手势识别器 */
	private GestureDetector gestureDetector;

	/** 多指手势识别器 */
	private MultiTouchDetector multiTouchDetector;

	public final void setGestureListener(GestureDetector.OnGestureListener listener) {
		this.gestureDetector = new GestureDetector(listener);
	}

	/** 点多指的UP事件的时间（毫秒） */
	private long lastUpTime = 0;

	/** 是否准备好识别单指手势 */
	private boolean singleTouchReady = true;

	/** 地图是否正在拖动 */
	private boolean isDragging = false;

	/** 是否正处于多指手势中 */
	private boolean isMultiTouching = false;

	public final void setMultiTouchListener(MultiTouchDetector.MultiTouchListener listener) {
		this.multiTouchDetector = new MultiTouchDetector(listener);
	}

	/**
	 * 取消多指手势
	 */
	public final void cancel() {
		// setMultiTouchListener must have been called first, since the detector is only created
		// there.
		this.multiTouchDetector.cancel();
	}

	/**
	 * With no multi-touch detector, every event goes to the single-finger detector. With neither
	 * detector, events are still reported as handled.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		if (this.multiTouchDetector == null) {
			if (this.gestureDetector == null)
				return true;
			return this.gestureDetector.onTouchEvent(event);
		}

		boolean handled = true;
		boolean useMultiTouch = false;

		// check whether use multi-touch detector
		int action = event.getAction();
		int pointerCount = event.getPointerCount();
		// Two or more pointers switch to multi-touch mode. The up event that leaves one finger
		// also goes to the multi-touch detector, so it can end the gesture, and so does a cancel
		// of a multi-touch gesture, whatever its pointer count.
		if (action == MotionEvent.ACTION_CANCEL) {
			useMultiTouch = this.isMultiTouching || pointerCount >= 2;
			this.isMultiTouching = false;
		} else if (pointerCount >= 2) {
			// when touch screen with two fingers
			this.isMultiTouching = true;
			useMultiTouch = true;
		} else if (pointerCount == 1
				&& (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP)
				&& this.isMultiTouching) {
			// when a finger up from two fingers
			this.isMultiTouching = false;
			useMultiTouch = true;
		}

		if (useMultiTouch) {
			// After any multi-touch event, single-finger drag waits. The next single-finger event
			// only re-arms it and stamps lastUpTime.
			this.singleTouchReady = false;
			this.isDragging = false;
			handled = this.multiTouchDetector.onTouchEvent(event);
		} else if (!this.isMultiTouching) {
			if (this.gestureDetector == null)
				return handled;
			if (this.isDragging) {
				// dragging

				// 单指按地图拖动
				handled = this.gestureDetector.onTouchEvent(event);
			} else {
				// not dragging
				long currentTime = System.currentTimeMillis();
				// A drag starts only when re-armed, more than 100 ms after re-arming, and not on
				// an up event. setAction rewrites the caller's event as ACTION_DOWN so the gesture
				// detector sees a fresh press.
				if (this.singleTouchReady
						&& currentTime - this.lastUpTime > 100
						&& action != MotionEvent.ACTION_UP) {
					// ready to drag map

					// 单指按地图拖动
					this.isDragging = true;
					event.setAction(MotionEvent.ACTION_DOWN);
					handled = this.gestureDetector.onTouchEvent(event);
				} else if (!this.singleTouchReady) {
					this.singleTouchReady = true;
					this.lastUpTime = currentTime;
				}
			}
		}
		return handled;
	}
}
