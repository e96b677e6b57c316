/*
 * Shows the list of cities whose traffic violations are checked for one plate, with
 * QueryTrafficViolationHelper holding the data while this activity only binds views and forwards
 * events to it. onCreate builds the helper, wires the title, list and add-city controls, calls
 * helper.initData() and then initAppIfNeeded to bind the helper's violation list. showPlateList
 * and updateEmptyState switch between the empty bottom layout and the list, and showPlateList also
 * asks the helper to query every city it is given. Tapping an item opens
 * QueryTrafficViolationsResultActivity with the city name, the plate and that city's serialized
 * result.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.ViolationAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.QueryTrafficViolationHelper;
import com.uu.uunavi.ui.preferences.ViolationInfoBottomLayout;
import com.uu.uunavi.ui.view.ListViewAddFooter;

import java.util.ArrayList;

public class QueryTrafficViolationActivity extends BaseActivity {
	/**
	 * Created in onCreate before any listener is set, because every listener below dereferences
	 * it.
	 */
	private QueryTrafficViolationHelper helper = null;
	private ViolationAdapter adapter;
	private LinearLayout bottomLayout;
	private ListViewAddFooter listView;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.violation_info_layout);
		helper = new QueryTrafficViolationHelper(this);
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.violation_title_layout);
		ImageButton violation_title_back=(ImageButton)rl.findViewById(R.id.common_title_back);
		violation_title_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
				
			}
		});
		TextView tv=(TextView)rl.findViewById(R.id.common_title_name);
		// The plate comes from a static helper getter, so it is read from the helper class rather
		// than from this instance.
		tv.setText(QueryTrafficViolationHelper.getTitlePlate());
		listView = (ListViewAddFooter)findViewById(R.id.violation_infos_listview);
		bottomLayout = (LinearLayout)findViewById(R.id.violation_bottom_layout);
		TextView selectCity = (TextView)findViewById(R.id.violation_add_city);
		selectCity.setOnClickListener(addCityClickListener);
		listView.setDrawingCacheEnabled(false);
		listView.setScrollingCacheEnabled(false);
		listView.setOnAddCityListener(addCityListener);
		// initAppIfNeeded runs after initData, so the first adapter is built from whatever list
		// the helper holds at that point.
		this.helper.initData();
		initAppIfNeeded();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Release is static on the helper and runs after super.onDestroy; the footer is reset
		// afterwards, so listView must still be non-null here.
		QueryTrafficViolationHelper.release();
		listView.resetFooter();
	}
	/**
	 * 初始化或刷新违章列表
	 */
	public final void initAppIfNeeded(){
		// runOnUiThread runs the block at once on the UI thread and posts it from any other
		// thread, so this method can be called from background work. The first call creates the
		// adapter with adapterListener, and later calls only swap in the helper's current list.
		this.runOnUiThread(new Runnable(){
			public void run() {
				if(adapter == null){
					adapter = new ViolationAdapter(helper.getViolationList(),adapterListener);
					listView.setAdapter(adapter);
				}else{
					adapter.setList(helper.getViolationList());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK reaches the helper; any other code or result,
		// including a cancel, is ignored.
		switch(requestCode){
		case 0:
			switch(resultCode){
			case RESULT_OK:
				helper.onAddCityResult();
				break;
			}
			break;
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		if(adapter != null){
			// Refreshes the list each time the screen is paused, and only once an adapter exists.
			adapter.notifyDataSetChanged();
		}
	}

	/**违章adapter监听*/
	private ViolationAdapter.ViolationAdapterListener adapterListener = new ViolationAdapter.ViolationAdapterListener() {
		@Override
		public final void onUpdateClick(String cityCode) {//点击更新监听
			helper.updateCity(cityCode);
		}
		@Override
		public final void onItemClick(String cityName) {//点击查看条目监听
			// Extras are "cityName", "titlePlate" and a Bundle holding "violation", the helper's
			// serialized result for that city, which the result screen reads back by the same
			// keys.
			Intent in = new Intent();
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			in.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			in.putExtra("cityName", cityName);
			in.putExtra("titlePlate", QueryTrafficViolationHelper.getTitlePlate());
			Bundle b = new Bundle();
			b.putSerializable("violation",QueryTrafficViolationHelper.getViolationResult(cityName));
			in.putExtras(b);
			in.setClass(QueryTrafficViolationActivity.this, QueryTrafficViolationsResultActivity.class);
			QueryTrafficViolationActivity.this.startActivity(in);
		}
	};
	/**增加城市监听*/
	private ViolationInfoBottomLayout.OnAddCityListener addCityListener = new ViolationInfoBottomLayout.OnAddCityListener() {
		@Override
		public final void onAddCity() {//点击增加城市
			helper.addCity();
		}
	};
	private View.OnClickListener addCityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {//点击增加城市
			helper.addCity();
		}
	};
	
	/**
	 * A null or empty array shows the bottom layout and hides the list. For three cities the list
	 * is shown, setFooterState(3) sizes the footer and the helper queries all three.
	 */
	public final void showPlateList(String[] cities) {
		if(cities == null||cities.length==0){
			bottomLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setFooterState(cities.length);
			helper.queryCities(cities);
		}
	}

	/**
	 * Only the bottom layout is toggled here; the list's visibility is left as it was.
	 */
	public final void updateEmptyState(ArrayList<String> list) {
		if(list.size() == 0){
			bottomLayout.setVisibility(View.VISIBLE);
		}else{
			bottomLayout.setVisibility(View.GONE);
		}
	}
}
