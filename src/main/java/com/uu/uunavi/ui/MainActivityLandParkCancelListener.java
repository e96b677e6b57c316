/*
 * Restores the landscape main screen when its park fragment is cancelled. It resets park state,
 * shows the side bar again if it was hidden, and re-enables the map layer and controller before
 * refreshing the map view.
 */
package com.uu.uunavi.ui;

import android.view.View;

import com.uu.uunavi.ui.preferences.MainParkFragmentLand;

class MainActivityLandParkCancelListener implements
		MainParkFragmentLand.OnCancelListener {
	final MainActivity activity;

	MainActivityLandParkCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel() {
		activity.resetParkState();
		if (activity.sideBarHidden) {
			activity.sideBarHidden = false;
			activity.sideBar.setVisibility(View.VISIBLE);
		}
		activity.setMapLayerVisible(true);
		activity.getMapController().setEnabled(true);
		activity.mapView.refresh();
	}

}
