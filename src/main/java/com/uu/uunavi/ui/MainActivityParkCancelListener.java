/*
 * Restores the main screen when the park fragment is cancelled. It resets park state, clears the
 * hidden side-bar flag and shows the bar again, turns the map layer and controller back on, and
 * refreshes the map view.
 */
package com.uu.uunavi.ui;

import android.view.View;

import com.uu.uunavi.ui.preferences.MainParkFragment;

class MainActivityParkCancelListener implements
        MainParkFragment.OnCancelListener {
    final MainActivity activity;

    MainActivityParkCancelListener(MainActivity activity) {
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
