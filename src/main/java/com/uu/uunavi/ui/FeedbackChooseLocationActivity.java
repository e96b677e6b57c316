/*
 * A map screen for picking a location to attach to feedback. It turns on tap selection and 2D
 * mode, and turns off follow mode on each resume. When a position is chosen through the popup
 * interface, it writes longitude, latitude, address and name into the launching intent and
 * finishes with RESULT_OK. setBottomTipVisible hops to the UI thread, so other threads can call
 * it.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.base.ISelectPositionPopupActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.FeedbackChooseLocationHelper;
import com.uu.uunavi.ui.helper.MapHelper;

public class FeedbackChooseLocationActivity extends MapActivity implements ISelectPositionPopupActivity {

	/**
	 * This helper is created with the activity itself and is handed to MapActivity through
	 * getMapHelper.
	 */
	private FeedbackChooseLocationHelper chooseLocationHelper = new FeedbackChooseLocationHelper(this);
	
	private TextView bottomTipText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback_choose_location);
		
		((ImageButton) findViewById(R.id.common_title_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView) findViewById(R.id.common_title_name)).setText("选择位置");
		ImageButton okButton = (ImageButton) findViewById(R.id.common_title_right_btn);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmSelection();
			}
		});
		
		bottomTipText = (TextView) findViewById(R.id.bottom_tip_text);
		bottomTipText.setVisibility(View.VISIBLE);

		setSelectPositionEnabled(true);
		// Both settings are applied once in onCreate, after position selection is switched on.
		getMapSettings().setTapSelectEnabled(true);
		getMapSettings().set2DMode(true);
	}

	@Override
	protected final MapHelper getMapHelper() {
		return chooseLocationHelper;
	}

	@Override
	protected final void onMapViewReady() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Follow mode is switched off on every resume, not only at creation, and only after the
		// base class has done its own resume work.
		setFollowMode(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public final void onPositionSelected(NormalContentAdapter mAdapter, Object itemTag) {
		// 回传数据
		Intent intent = getIntent();
		// The extras are written into the intent that started this screen, so the caller gets its
		// own original extras back along with the four location values.
		intent.putExtra("locationLon", mAdapter.getGeoPoint(itemTag).longitude);
		intent.putExtra("locationLat", mAdapter.getGeoPoint(itemTag).latitude);
		intent.putExtra("locationAddress", mAdapter.getAddress(itemTag));
		intent.putExtra("locationName", mAdapter.getName(itemTag));
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public final void setBottomTipVisible(final boolean visible){
		// Posting through runOnUiThread lets callers that are not on the UI thread change the
		// tip's visibility.
		this.runOnUiThread(new Runnable() {
			public void run() {
				bottomTipText.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}
}
