/*
 * Map settings screen with a day/night pair that acts like radio buttons, four layer checkboxes,
 * and a track-recording switch. onCreate reads each setting from UserSettingManager into an int
 * field, checks the boxes to match, and only then attaches the layer listeners. Layer boxes show
 * or hide their layer as soon as they are toggled. initAppIfNeeded, run on the back key, the title
 * back button and the home button, saves every value that differs from its start value. It also
 * applies the day/night mode and starts or stops track recording.
 */
package com.uu.uunavi.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.guide.track.TrackNode;
import com.uu.uunavi.biz.map.MapSettingManager;
import com.uu.uunavi.biz.map.layer.LayerType;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.ui.base.BaseActivity;

/**
 * 地图设置类
 */
public class SettingMapActivity extends BaseActivity implements View.OnClickListener {
	// 定义地图场景，白天，夜间
	private int mapColor;
	private CheckBox dayColorCheck;
	private CheckBox nightColorCheck;
	private CheckBox markPointBox;
	/**
	 * markPoint, historyDest, aroundEeye, aroundGas and trackNode hold the values read at start,
	 * where 1 means on; initAppIfNeeded compares the boxes against them.
	 */
	private int markPoint;
	private CheckBox historyDestBox;
	private int historyDest;
	private CheckBox aroundEeyeBox;
	private int aroundEeye;
	private CheckBox aroundGasBox;
	private int aroundGas;
	private CheckBox trackNodeBox;
	private int trackNode;

	// 原始的地图场景设置值
	private int originalMapColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_map);
		((TextView) findViewById(R.id.common_title_name)).setText("地图");
		findViewById(R.id.common_title_back).setOnClickListener(this);
		ImageButton bt = (ImageButton) findViewById(R.id.common_title_right_btn);
		bt.setImageResource(R.drawable.home);
		bt.setVisibility(View.VISIBLE);
		bt.setOnClickListener(this);
		dayColorCheck = (CheckBox) findViewById(R.id.setting_day_color_check);
		dayColorCheck.setTag(0);
		dayColorCheck.setOnCheckedChangeListener(mapColorChangeListener);
		nightColorCheck = (CheckBox) findViewById(R.id.setting_night_color_check);
		nightColorCheck.setOnCheckedChangeListener(mapColorChangeListener);
		nightColorCheck.setTag(1);
		markPointBox = (CheckBox) findViewById(R.id.setting_map_mark_point_box);
		markPointBox.setTag(LayerType.MARK_POINT);
		historyDestBox = (CheckBox) findViewById(R.id.setting_map_check_point_box);
		historyDestBox.setTag(LayerType.HISTORY_DEST);
		aroundEeyeBox = (CheckBox) findViewById(R.id.setting_around_eeye_box);
		aroundEeyeBox.setTag(LayerType.EEYE);
		aroundGasBox = (CheckBox) findViewById(R.id.setting_around_gas_station_box);
		aroundGasBox.setTag(LayerType.GASSTATTION);
		// The track box gets no tag and no listener; it is toggled through myTrackLayout and only
		// acted on in initAppIfNeeded.
		trackNodeBox = (CheckBox) findViewById(R.id.setting_mark_my_track_box);
		LinearLayout myTrackLayout = (LinearLayout) findViewById(R.id.mark_my_track_layout);
		myTrackLayout.setOnClickListener(this);

		// 获取地图场景的设置值
		originalMapColor = UserSettingManager.getIntSetting("map_color");
		// mapColor starts equal to the stored value, so initAppIfNeeded sees no change unless the
		// user switches mode.
		mapColor = originalMapColor;
		
		// Only 1 counts as night; 0 or any other stored value checks the day box.
		// mapColorChangeListener is already attached, so this check also saves map_color again and
		// makes the checked box unclickable.
		boolean isNightMode = UserSettingManager.getIntSetting("map_color") == 1;
		if(isNightMode){
			nightColorCheck.setChecked(true);
		}else{
			dayColorCheck.setChecked(true);
		}

		markPoint = UserSettingManager.getIntSetting("mark_point");
		// As with map_color, a stored 1 means on and any other value leaves the box unchecked.
		if (1 == markPoint) {
			markPointBox.setChecked(true);
		} else {
			markPointBox.setChecked(false);
		}
		
		historyDest = UserSettingManager.getIntSetting("histroy_dest");
		if (1 == historyDest) {
			historyDestBox.setChecked(true);
		} else {
			historyDestBox.setChecked(false);
		}
		
		aroundEeye = UserSettingManager.getIntSetting("around_eeye");
		if (1 == aroundEeye) {
			aroundEeyeBox.setChecked(true);
		} else {
			aroundEeyeBox.setChecked(false);
		}
		
		aroundGas = UserSettingManager.getIntSetting("around_gas");
		if (1 == aroundGas) {
			aroundGasBox.setChecked(true);
		} else {
			aroundGasBox.setChecked(false);
		}

		trackNode = UserSettingManager.getIntSetting("track_node");
		if (1 == trackNode) {
			trackNodeBox.setChecked(true);
		} else {
			trackNodeBox.setChecked(false);
		}

		// These listeners are attached after the initial setChecked calls, so loading the screen
		// does not show or hide any layer.
		markPointBox.setOnCheckedChangeListener(layerChangeListener);
		aroundEeyeBox.setOnCheckedChangeListener(layerChangeListener);
		historyDestBox.setOnCheckedChangeListener(layerChangeListener);
		aroundGasBox.setOnCheckedChangeListener(layerChangeListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initAppIfNeeded() {
		// Example: starting at 0 and choosing night makes mapColor 1, so map_color is saved as 1
		// and setDayMode(false) is called.
		if (originalMapColor != mapColor) { // 设置的地图的场景和原始的场景不同，则重新设置地图场景
			UserSettingManager.saveIntSetting("map_color", mapColor);
			// 设置新的地图场景
			switch (mapColor) {
			case 0:
				MapSettingManager.getInstance().setDayMode(true); // 日间场景
				break;
			case 1:
				MapSettingManager.getInstance().setDayMode(false); // 夜间场景
				break;
			default:
				MapSettingManager.getInstance().setDayMode(true); // 日间场景
				break;
			}
		}
		// Each box becomes 1 or 0 and is saved only when it differs from its start value. The
		// layer boxes already changed the map through layerChangeListener, so for them this step
		// only persists the choice.
		int temp = markPointBox.isChecked() ? 1 : 0;
		if (markPoint != temp) {
			UserSettingManager.saveIntSetting("mark_point", temp);
		}
		
		temp = historyDestBox.isChecked() ? 1 : 0;
		if (historyDest != temp) {
			UserSettingManager.saveIntSetting("histroy_dest", temp);
		}
		
		temp = aroundEeyeBox.isChecked() ? 1 : 0;
		if (aroundEeye != temp) {
			UserSettingManager.saveIntSetting("around_eeye", temp);
		}
		
		temp = aroundGasBox.isChecked() ? 1 : 0;
		if (aroundGas != temp) {
			UserSettingManager.saveIntSetting("around_gas", temp);
		}
		
		temp = trackNodeBox.isChecked() ? 1 : 0;
		// Only the track setting has side effects here: turning it on starts recording and shows
		// the TRACK_NODE layer, and turning it off does the reverse.
		if (trackNode != temp) {
			UserSettingManager.saveIntSetting("track_node", temp);
            if (temp == 1) {
            	TrackNode.getInstance().startRecord();
                MapLayerManager.getInstance().showLayer(LayerType.TRACK_NODE);
			} else {
			    TrackNode.getInstance().stopRecord();
			    MapLayerManager.getInstance().hideLayer(LayerType.TRACK_NODE);
			}
		}
	}

	/**
	 * Settings are saved before super handles the back key as usual; leaving the screen by other
	 * routes skips initAppIfNeeded.
	 */
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕捉返回键，当返回时根据地图方式是否改变调用 initAppIfNeeded()
			initAppIfNeeded();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.common_title_back:
			initAppIfNeeded();
			finish();
			break;
		case R.id.common_title_right_btn:
			initAppIfNeeded();
			backToMain();
			break;
		case R.id.mark_my_track_layout: {
			if (!trackNodeBox.isChecked()) { // 选中记录轨迹
                selectTrackNode();
			} else {
				trackNodeBox.setChecked(false);
			}
			break;
		}
		}
	}

	private void selectTrackNode() {
		 trackNodeBox.setChecked(true);
	}

	private CompoundButton.OnCheckedChangeListener layerChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Untagged boxes give null and are ignored; the day and night boxes carry Integer tags
			// but use a different listener.
			LayerType layerType = (LayerType) buttonView.getTag();
			if(layerType != null ){
				if(isChecked){
					MapLayerManager.getInstance().showLayer(layerType);
				}else{
					MapLayerManager.getInstance().hideLayer(layerType);
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mapColorChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.setting_day_color_check:
				// Checking one box unchecks the other and makes the checked box unclickable, so
				// exactly one stays selected. The uncheck event this causes arrives with isChecked
				// false and does nothing. map_color is saved at once, but the map mode itself only
				// changes in initAppIfNeeded.
				if (isChecked) {
					UserSettingManager.saveIntSetting("map_color", 0);
					nightColorCheck.setChecked(false);
					nightColorCheck.setClickable(true);
					buttonView.setClickable(false);
					mapColor = 0;
				}
				break;
			case R.id.setting_night_color_check:
				if (isChecked) {
					UserSettingManager.saveIntSetting("map_color", 1);
					dayColorCheck.setChecked(false);
					dayColorCheck.setClickable(true);
					buttonView.setClickable(false);
					mapColor = 1;
				}
				break;
			default:
				break;
			}
		}
	};
}
