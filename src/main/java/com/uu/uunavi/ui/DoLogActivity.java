/*
 * A debug-switch screen that keeps each setting in a public static flag, so the chosen state lasts
 * as long as the process rather than the activity. onCreate copies the flags into the checkboxes
 * and then attaches one listener per setting to both the box and the row around it. Each listener
 * flips its flag, makes its box show the new value, and in most cases passes the change on to
 * DologHelper, DoLogVo or MapView. Data prefetch has one master switch and two sub-switches, MM
 * and VIEW. Turning the master off forces both sub flags off and disables their rows.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.DologHelper;
import com.uu.uunavi.ui.vo.DoLogVo;
import com.uu.view.MapView;

public class DoLogActivity extends BaseActivity {

	// 各调试开关状态
	public static boolean recordGpsEnabled = false;
	/**
	 * These flags are read in onCreate and written by the listeners below, so closing and
	 * reopening this screen shows the last state chosen in this process.
	 */
	public static boolean startPhoneLogEnabled = false;
	public static boolean replayLogEnabled = false;
	// data is fetched ahead from the start, both kinds
	public static boolean mmDataPrefetchEnabled = true;
	public static boolean viewDataPrefetchEnabled = true;
	public static boolean dataPrefetchEnabled = true;
	public static boolean diagnoseInfoEnabled = false;
	/**
	 * This is an instance field, not a static one, so every new screen starts with clear-map-data
	 * unchecked, which matches the setChecked(false) in onCreate.
	 */
	private boolean clearMapDataChecked = false;

	private CheckBox clearMapDataBox;//清除地图数据
	private CheckBox recordGpsBox;
	private CheckBox replayLogBox;
	private CheckBox startPhoneLogBox;
	private CheckBox mmDataBox;
	private CheckBox viewDataBox;
	private CheckBox diagnoseInfoBox;
	private CheckBox dataPrefetchBox;

	private Button openServerIpConfigButton;//打开服务器IP设置界面
	private Button batchAddServerLogButton;//批量添加服务器Log按钮

	private DologHelper logHelper;

	/**
	 * The steps run in this order: look up the views, set each box from its static flag, then
	 * register the listeners. A box and its row share one listener, so tapping either one runs the
	 * same toggle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_form);

		logHelper = new DologHelper(this);

		clearMapDataBox = (CheckBox) findViewById(R.id.clear_map_data);
		recordGpsBox = (CheckBox) findViewById(R.id.start_record_gps);
		replayLogBox = (CheckBox) findViewById(R.id.replay_log);
		startPhoneLogBox = (CheckBox) findViewById(R.id.start_phone_log);
		mmDataBox = (CheckBox) findViewById(R.id.mm_data);
		viewDataBox = (CheckBox) findViewById(R.id.view_data);
		dataPrefetchBox = (CheckBox) findViewById(R.id.start_data_prefrech);
		diagnoseInfoBox = (CheckBox) findViewById(R.id.diagnose_info);

		clearMapDataBox.setChecked(false);
		if (recordGpsEnabled) {
			recordGpsBox.setChecked(true);
		} else {
			recordGpsBox.setChecked(false);
		}
		openServerIpConfigButton = (Button) findViewById(R.id.open_server_ip_config);
		batchAddServerLogButton = (Button) findViewById(R.id.batch_add_server_log_btn);

		if (startPhoneLogEnabled) {
			startPhoneLogBox.setChecked(true);
		} else {
			startPhoneLogBox.setChecked(false);
		}

		if (replayLogEnabled) {
			replayLogBox.setChecked(true);
		} else {
			replayLogBox.setChecked(false);
		}
		
		if (diagnoseInfoEnabled) {
			diagnoseInfoBox.setChecked(true);
		} else {
			diagnoseInfoBox.setChecked(false);
		}

		LinearLayout mmDataLayout = (LinearLayout) findViewById(R.id.mm_data_layout);
		LinearLayout viewDataLayout = (LinearLayout) findViewById(R.id.view_data_layout);

		if (dataPrefetchEnabled) {
			dataPrefetchBox.setChecked(true);
			mmDataBox.setEnabled(true);
			viewDataBox.setEnabled(true);
			mmDataLayout.setEnabled(true);
			viewDataLayout.setEnabled(true);
			mmDataBox.setChecked(mmDataPrefetchEnabled);
			viewDataBox.setChecked(viewDataPrefetchEnabled);
		} else {
			// If the master prefetch switch is off when the screen opens, both sub flags are set
			// to false too, so a sub-option is never left on under a master that is off. Their
			// boxes and rows are disabled so they cannot be tapped.
			dataPrefetchBox.setChecked(false);
			mmDataPrefetchEnabled = false;
			viewDataPrefetchEnabled = false;
			mmDataBox.setEnabled(mmDataPrefetchEnabled);
			viewDataBox.setEnabled(viewDataPrefetchEnabled);
			mmDataLayout.setEnabled(mmDataPrefetchEnabled);
			viewDataLayout.setEnabled(viewDataPrefetchEnabled);
		}

		/*
		 * 清除地图数据
		 */
		clearMapDataBox.setOnClickListener(clearMapDataListener);
		findViewById(R.id.clear_map_data_layout).setOnClickListener(clearMapDataListener);

		/*
		 * 记录GPS信号
		 */
		recordGpsBox.setOnClickListener(recordGpsListener);
		findViewById(R.id.start_record_gps_layout).setOnClickListener(recordGpsListener);

		/*
		 * 回放LOG
		 */
		replayLogBox.setOnClickListener(replayLogListener);
		findViewById(R.id.replay_log_layout).setOnClickListener(replayLogListener);

		/*
		 * 日志LOG(拨打电话)
		 */
		startPhoneLogBox.setOnClickListener(startPhoneLogListener);
		findViewById(R.id.start_phone_log_layout).setOnClickListener(startPhoneLogListener);

		/*
		 * 数据预取
		 */
		mmDataBox.setOnClickListener(dataPrefetchListener);
		mmDataLayout.setOnClickListener(dataPrefetchListener);
		viewDataBox.setOnClickListener(dataPrefetchListener);
		viewDataLayout.setOnClickListener(dataPrefetchListener);
		dataPrefetchBox.setOnClickListener(dataPrefetchListener);
		findViewById(R.id.start_data_prefrech_layout).setOnClickListener(dataPrefetchListener);

		/*
		 * 打开服务器IP设置界面
		 */
		openServerIpConfigButton.setOnClickListener(openServerIpListener);
		/*
		 * 批量添加服务器LOG日志
		 */
		batchAddServerLogButton.setOnClickListener(batchAddServerLogListener);
		
		/*
		 * 诊断信息显示
		 */
		diagnoseInfoBox.setOnClickListener(diagnoseInfoListener);
		findViewById(R.id.diagnose_info_layout).setOnClickListener(diagnoseInfoListener);

	}

	/**
	 * 清除地图数据监听
	 */
	private View.OnClickListener clearMapDataListener = new View.OnClickListener() {

			// The instance flag alternates on each tap. The first tap checks the box and calls
			// clearMapData, the second only unchecks it, and the third clears again. A tap on the
			// box toggles it before this runs while a tap on the row does not, so the explicit
			// setChecked makes both paths end up showing the flag.
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.clear_map_data_layout:
				case R.id.clear_map_data:
					clearMapDataChecked = !clearMapDataChecked;
					clearMapDataBox.setChecked(clearMapDataChecked);
					if (clearMapDataChecked) {
						logHelper.clearMapData();
					}
					break;
				default:
					break;
				}
			}
		};

	/**
	 * 记录GPS监听
	 */
	private View.OnClickListener recordGpsListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The flag comes from the helper's return value instead of being flipped here, so
				// the box shows whatever state the helper reports after the toggle.
				recordGpsEnabled = logHelper.toggleRecordGps();
				recordGpsBox.setChecked(recordGpsEnabled);
			}
		};

	/**
	 * 回放LOG监听
	 */
	private View.OnClickListener replayLogListener = new View.OnClickListener() {
			public void onClick(View v) {
				replayLogEnabled = logHelper.toggleReplayLog();
				replayLogBox.setChecked(replayLogEnabled);
			}
		};

	/**
	 * 拨打电话LOG监听
	 */
	private View.OnClickListener startPhoneLogListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Only the static flag and the box change here. This handler notifies no other
				// object.
				startPhoneLogEnabled = !startPhoneLogEnabled;
				startPhoneLogBox.setChecked(startPhoneLogEnabled);
			}
		};

	/**
	 * 数据预取监听
	 */
	private View.OnClickListener dataPrefetchListener = new View.OnClickListener() {

			// A tap on the master switch or either sub-switch lands here, and the view id chooses
			// which setting changes. A box and its row share a case.
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.start_data_prefrech_layout:
				case R.id.start_data_prefrech:/* 数据预取 */
					// Example, starting with all three flags true: a master tap sets master, MM
					// and VIEW to false and disables the sub rows. A second master tap re-enables
					// the rows, but MM and VIEW stay false, so both boxes show unchecked until
					// each is tapped again.
					dataPrefetchEnabled = !dataPrefetchEnabled;
					dataPrefetchBox.setChecked(dataPrefetchEnabled);

					LinearLayout mmDataLayout = (LinearLayout) findViewById(R.id.mm_data_layout);
					LinearLayout viewDataLayout = (LinearLayout) findViewById(R.id.view_data_layout);

					if (dataPrefetchEnabled) {
						dataPrefetchBox.setChecked(true);
						mmDataBox.setEnabled(true);
						viewDataBox.setEnabled(true);
						mmDataLayout.setEnabled(true);
						viewDataLayout.setEnabled(true);
						mmDataBox.setChecked(mmDataPrefetchEnabled);
						viewDataBox.setChecked(viewDataPrefetchEnabled);
					} else {
						dataPrefetchBox.setChecked(false);
						mmDataBox.setChecked(false);
						viewDataBox.setChecked(false);						
						mmDataPrefetchEnabled = false;
						viewDataPrefetchEnabled = false;
						mmDataBox.setEnabled(mmDataPrefetchEnabled);
						viewDataBox.setEnabled(viewDataPrefetchEnabled);
						mmDataLayout.setEnabled(mmDataPrefetchEnabled);
						viewDataLayout.setEnabled(viewDataPrefetchEnabled);
					}
					// DoLogVo is updated master first, clearing both prefetch types when the
					// master is off, and then each type is set from its own flag. After the master
					// is turned off, both types therefore end up disabled.
					if (dataPrefetchEnabled) {
						DoLogVo.setDataPrefetchEnabled(true);
					} else {
						DoLogVo.setDataPrefetchEnabled(false);
						DoLogVo.clearDataPrefetch(DoLogVo.DataprefetchType.MM);
						DoLogVo.clearDataPrefetch(DoLogVo.DataprefetchType.VIEW);
					}
					if (mmDataPrefetchEnabled) {
						DoLogVo.enableDataPrefetch(DoLogVo.DataprefetchType.MM);
					} else {
						DoLogVo.disableDataPrefetch(DoLogVo.DataprefetchType.MM);
					}
					if (viewDataPrefetchEnabled) {
						DoLogVo.enableDataPrefetch(DoLogVo.DataprefetchType.VIEW);
					} else {
						DoLogVo.disableDataPrefetch(DoLogVo.DataprefetchType.VIEW);
					}

					break;
				case R.id.mm_data_layout:
				case R.id.mm_data:
					// A sub-switch changes only its own type in DoLogVo. It can be reached only
					// while the master is on, because its box and row are disabled otherwise.
					mmDataPrefetchEnabled = !mmDataPrefetchEnabled;
					mmDataBox.setChecked(mmDataPrefetchEnabled);
					if (mmDataPrefetchEnabled) {
						DoLogVo.enableDataPrefetch(DoLogVo.DataprefetchType.MM);
					} else {
						DoLogVo.disableDataPrefetch(DoLogVo.DataprefetchType.MM);
					}
					break;
				case R.id.view_data_layout:
				case R.id.view_data:

					viewDataPrefetchEnabled = !viewDataPrefetchEnabled;
					viewDataBox.setChecked(viewDataPrefetchEnabled);
					if (viewDataPrefetchEnabled) {
						DoLogVo.enableDataPrefetch(DoLogVo.DataprefetchType.VIEW);
					} else {
						DoLogVo.disableDataPrefetch(DoLogVo.DataprefetchType.VIEW);
					}
					break;
				default:
					break;
				}
			}
		};

	/**
	 * 设置服务器IP监听
	 */
	private View.OnClickListener openServerIpListener = new View.OnClickListener() {

			public void onClick(View v) {
			}
		};

	/**
	 * 批量添加服务器LOG日志监听
	 */
	private View.OnClickListener batchAddServerLogListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The batch screen is started on top of this one without calling finish, so going
				// back returns here.
				Intent batchLogIntent = new Intent(DoLogActivity.this, BatchAddLogActivity.class);
				startActivity(batchLogIntent);
			}

		};

	/**
	 * 诊断信息显示监听
	 */
	private View.OnClickListener diagnoseInfoListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The new value is pushed through a static setter on MapView as well as stored in
				// the flag, so the map's diagnostic display follows the box.
				diagnoseInfoEnabled = !diagnoseInfoEnabled;
				diagnoseInfoBox.setChecked(diagnoseInfoEnabled);
				MapView.setDiagnoseInfoEnabled(diagnoseInfoEnabled);
			}
		};
}
