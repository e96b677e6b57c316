package com.uu.view.gesture;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

/**
 * This class implements a detector for multi-touch gestures, which has support
 * to detect swipe, rotate and scale.
 */
public class MultiTouchDetector {
	private MultiTouchListener listener = null;

	private int gestureMode = 0;

	// start point and last point of different fingers
	private PointF startFirst = new PointF();
	private PointF startSecond = new PointF();
	private PointF lastFirst = new PointF();
	private PointF lastSecond = new PointF();

	// record the start time of event 'down' to detect tap
	private Long downTIme = null;

	// support swipe, rotate or scale at the same time
	private int allowedModes = GM_NONE;
	private static final int GM_SCALE = 0x01;
	private static final int GM_ROTATE = 0x02;
	private static final int GM_SWIPE = 0x04;
	private static final int GM_NONE = 0x0;

	public interface MultiTouchListener {
		/** scale event with different span of two fingers */
		void onScale(float span);

		/** start a new scale event */
		void onScaleBegin(float span);

		/** finish a gesture event */
		void onGestureEnd();

		/** a tap event detected */
		void onTap();
	}

	MultiTouchDetector(MultiTouchListener listener) {
		this.listener = listener;
		// Only scaling is allowed, so the rotate and swipe branches below never fire unless
		// allowedModes changes.
		this.allowedModes = GM_SCALE;
	}

	/** cancel gesture */
	public final void cancel() {
		endGesture();
	}

	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (listener != null) {
			int action = event.getAction();

			// CANCEL event ends the current gesture without a tap
			if (action == MotionEvent.ACTION_CANCEL) {
				this.downTIme = null;
				endGesture();
				return true;
			}

			// UP event or POINTER_UP event happen while
			// only one finger left on screen
			if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
				if (event.getPointerCount() == 1) {
					endGesture();
					return true;
				}
			}

			// Index 1 must exist. Events reaching this point need at least two pointers, or
			// getX(1) fails.
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);

			// A first down while idle records both start and last points, plus the down time used
			// for tap detection.
			if (this.gestureMode == GM_NONE
					&& (action == MotionEvent.ACTION_DOWN
					|| (action & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN)) {
				savePoints(x1, y1, x2, y2, this.startFirst, this.startSecond);
				savePoints(x1, y1, x2, y2, this.lastFirst, this.lastSecond);

				this.downTIme = System.currentTimeMillis();
				return true;
			}

			if (action != MotionEvent.ACTION_MOVE)
				return false;

			// A move under 8 px on every coordinate is ignored. The last points are not updated
			// then, so slow drift accumulates until one coordinate passes 8.
			float startspan = 8.0F;
			boolean eventValid = false;
			if ((Math.abs((this.lastFirst.x - x1)) > startspan)
					|| (Math.abs((this.lastFirst.y - y1)) > startspan)
					|| (Math.abs((this.lastSecond.x - x2)) > startspan)
					|| (Math.abs((this.lastSecond.y - y2)) > startspan)) {
				eventValid = true;
			}
			if (!eventValid)
				return false;

			switch (this.gestureMode) {
			case GM_NONE:
				// test scale
				if ((allowedModes & GM_SCALE) != GM_NONE) {
					float len = distance(x1, y1, x2, y2);
					float len1 = distance(this.startFirst.x, this.startFirst.y,
							this.startSecond.x, this.startSecond.y);
					// Scale begins when the finger distance differs from the start distance by
					// more than 20 px. For example, a start of 200 and a current distance of 225
					// begins a scale with span 225. Start points are reset to this position.
					if (Math.abs((len - len1)) > 20.0F) {
						savePoints(x1, y1, x2, y2, this.startFirst,
								this.startSecond);
						savePoints(x1, y1, x2, y2, this.lastFirst,
								this.lastSecond);
						this.gestureMode = GM_SCALE;
						listener.onScaleBegin(len);
						break;
					}
				}
				// test rotate
				if ((allowedModes & GM_ROTATE) != GM_NONE) {
					// The threshold is in radians, compared between the current and starting
					// finger-vector angles.
					if (Math.abs(angle(x1, y1, x2, y2)
							- angle(this.startFirst.x, this.startFirst.y,
									this.startSecond.x, this.startSecond.y)) > 0.08726639F) {
						savePoints(x1, y1, x2, y2, this.startFirst,
								this.startSecond);
						savePoints(x1, y1, x2, y2, this.lastFirst,
								this.lastSecond);
						this.gestureMode = GM_ROTATE;
						break;
					}
				}
				// test swipe
				if ((allowedModes & GM_SWIPE) != GM_NONE) {
					float len1 = y1 - this.startFirst.y;
					float len2 = y2 - this.startSecond.y;
					// Both fingers must move vertically in the same direction (positive product),
					// and the smaller move must exceed 12 px.
					if (len1 * len2 > 0 && Math.abs(Math.min(Math.abs(len1), Math.abs(len2))) > 12.0F) {
						savePoints(x1, y1, x2, y2, this.startFirst,
								this.startSecond);
						savePoints(x1, y1, x2, y2, this.lastFirst,
								this.lastSecond);
						this.gestureMode = GM_SWIPE;
					}
				}

				break;

			case GM_SCALE:
				// Reports the absolute span, not a delta; the listener relates it to the span
				// given to onScaleBegin.
				listener.onScale(distance(x1, y1, x2, y2));
				savePoints(x1, y1, x2, y2, this.lastFirst, this.lastSecond);
				break;

			case GM_ROTATE:
				angle(x1, y1, x2, y2);
				savePoints(x1, y1, x2, y2, this.lastFirst, this.lastSecond);
				break;

			case GM_SWIPE:
				float dy1 = y1 - this.lastFirst.y;
				float dy2 = y2 - this.lastSecond.y;
				Math.abs(dy1);
				Math.abs(dy2);
				savePoints(x1, y1, x2, y2, this.lastFirst, this.lastSecond);
				break;
			}
			handled = true;
		}

		return handled;
	}

	/** end the current gesture */
	private void endGesture() {
		// Only the end of a scale notifies the listener; rotate and swipe just reset the mode.
		switch (gestureMode) {
		case GM_SCALE:
			gestureMode = GM_NONE;
			listener.onGestureEnd();
			break;
		case GM_ROTATE:
			gestureMode = GM_NONE;
			break;
		case GM_SWIPE:
			gestureMode = GM_NONE;
			break;

		default:
			// test tap
			if (this.downTIme == null)
				return;
			// With no active mode, a down released within 180 ms is a tap. Clearing downTIme means
			// one down yields at most one tap.
			if (System.currentTimeMillis() - this.downTIme < 180L)
				listener.onTap();
			this.downTIme = null;
			break;
		}
	}

	/**
	 * 保存两个点的坐标
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param firstpt
	 * @param secondpt
	 */
	private static void savePoints(float x1, float y1, float x2, float y2,
			PointF firstpt, PointF secondpt) {
		firstpt.x = x1;
		firstpt.y = y1;
		secondpt.x = x2;
		secondpt.y = y2;
	}

	/**
	 * 计算两个点的距离
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	private static float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return FloatMath.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 计算向量与弧度
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	private static float angle(float x1, float y1, float x2, float y2) {
		// atan2 receives dx first, so the angle is measured from the y axis. Only differences
		// between angles are used.
		return (float) Math.atan2(x2 - x1, y2 - y1);
	}
}
