/*
 * Feeds two-finger gesture callbacks into the map's controller. onScaleBegin records the starting
 * span and level and suspends dragging. Each onScale sets a level scaled by the span ratio and
 * clamped to the map's limits. onGestureEnd then restores dragging.
 */
package com.uu.view;

import com.uu.view.datamanage.LevelManage;
import com.uu.view.gesture.MultiTouchDetector;

public class MultiGestureListener implements MultiTouchDetector.MultiTouchListener {
	float startSpan;
	double startLevel;
	boolean dragWasEnabled = false;
	private MapView mapView;

	public MultiGestureListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onScale(float span) {
		// The ratio is start span over current span. For example, 200/400 halves the converted
		// start level, so spreading the fingers lowers this value.
		double level = (double) this.startSpan / span
				* LevelManage.toLevel(this.startLevel);
		if (level < MapView.getMinLevel()) {
			level = MapView.getMinLevel();
		} else if (level > MapView.getMaxLevel()) {
			level = MapView.getMaxLevel();
		}
		// After clamping, a value equal to the current level skips the controller call entirely.
		if (this.mapView.status.level == level) {
			return;
		}
		try {
			this.mapView.getController().setLevel(level);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScaleBegin(float span) {
		// 缩放期间暂停拖动，结束后恢复
		if (this.mapView.dragEnabled) {
			// This flag is only ever set to true, so onGestureEnd re-enables dragging only if it
			// was on before the scale began.
			this.dragWasEnabled = this.mapView.dragEnabled;
			this.mapView.dragEnabled = false;
		}
		this.startSpan = span;
		this.startLevel = LevelManage.fromLevel(this.mapView.getController().getLevel());
	}

	@Override
	public void onGestureEnd() {
		if (this.dragWasEnabled) {
			this.mapView.dragEnabled = true;
			this.dragWasEnabled = false;
		}
	}

	@Override
	public final void onTap() {
		if (this.mapView.multiTapEnabled) {
			try {
				this.mapView.getController().onMultiTap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
