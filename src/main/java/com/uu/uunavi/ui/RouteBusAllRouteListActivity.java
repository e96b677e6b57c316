/*
 * Lists bus transfer plans between a start and an end point, sortable by three options, with
 * RouteBusAllRouteListHelper holding the sort type, the route data and network requests. Choosing
 * a different sort option either shows routes that BusRouteManager already holds for that type or
 * starts a request with a cancellable progress dialog. refreshRouteList is the public path that
 * rebinds the adapter and the tab highlight from the helper's current routes, and initAppIfNeeded
 * colours the tab matching the sort type. The helper listens only between onResume and onPause,
 * and the sort type is stored through BusRouteManager each time the activity stops. A list item
 * opens the detail screen and the title button opens the map.
 */
package com.uu.uunavi.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.biz.route.bus.BusRouteManager;
import com.uu.uunavi.ui.adapter.RouteBusAllRouteListAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.RouteBusAllRouteListHelper;
import com.uu.uunavi.ui.vo.route.RouteBusAllRouteListVO;

/**换乘方案列表*/
public class RouteBusAllRouteListActivity extends BaseActivity{
	private RouteBusAllRouteListAdapter routeListAdapter;
	private LinearLayout lessWalkLayout;
	private LinearLayout lessTravelLayout;
	private LinearLayout lessTimeLayout;
	private TextView lessWalkText;
	private TextView lessTravelText;
	private TextView lessTimeText;
	private View lessWalkLine;
	private View lessTravelLine;
	private View lessTimeLine;
	
	/**
	 * Created and initialised in onCreate before the adapter, which reads its route infos.
	 */
	private RouteBusAllRouteListHelper routeListHelper;
	/**
	 * 对排序选项的监听
	 */
	private View.OnClickListener sortOptionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// less_travel maps to 1, less_time to 3, and any other id, including less_walk_layout,
			// to 2; these are the same codes initAppIfNeeded switches on.
			final int type;
			switch (v.getId()) {
			case R.id.less_travel_layout:/* 乘坐较少 */
				type = 1;
				break;
			case R.id.less_time_layout:/* 时间短 */
				type = 3;
				break;
			default:/*默认选择的是步行较少*/
				type = 2;
			}
			// Tapping the option that is already selected does nothing.
			if (routeListHelper.getSortType() != type) {
				//初始化公交换乘排序类型
				routeListHelper.setSortType(type);
				boolean hasLocalData = BusRouteManager
						.getCachedRoutes(routeListHelper.getSortType()) != null;
				if (hasLocalData) {//请求本地的公交数据
					BusAllRouteInfo[] routeDetailList = routeListHelper.getRouteInfos();
					// When the helper has no routes, neither the list nor the tab highlight is
					// updated.
					if(routeDetailList!=null){
						routeListAdapter.setRoutes(routeDetailList);
						routeListAdapter.notifyDataSetChanged();
						initAppIfNeeded();
					}
				} else {//请求网络公交数据
					// When needsRequest rejects the plan count, no request is made and the
					// highlight is left as it was.
					int plans = routeListHelper.getRequestPlans();
					if(RouteBusAllRouteListHelper.needsRequest(plans)){
						routeListHelper.requestRoutes(plans);
						// The dialog is cancellable; cancelling it calls cancelListener, which
						// cancels the request by the helper's current request id.
						RouteBusAllRouteListHelper.showProgressDialog(RouteBusAllRouteListActivity.this, getResources().getString(R.string.pleawse_wait), getResources().getString(R.string.data_downloading), true, cancelListener);
					}
				}
			}
		}
	};


	/**乘车路线列表项点击*/
	private AdapterView.OnItemClickListener routeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position , long id) {
			final Intent iRouteBusDetail = new Intent(RouteBusAllRouteListActivity.this,
					RouteBusDetailListActivity.class);
			// The detail screen gets the start and end names as a two-element array, the tapped
			// position as the route index and the calculation type.
			RouteBusAllRouteListVO vo = routeListHelper.getRouteListVO();
			iRouteBusDetail.putExtra("startAndEndName", new String[]{
				vo.getStartName(), vo.getEndName()
			});					
			iRouteBusDetail.putExtra("selectedBusRouteIndex", position);
			/** 路线计算类型：公交、步行等 */
			iRouteBusDetail.putExtra("calcType", vo.getCalcType());
			startActivity(iRouteBusDetail);
		}
	};
	
	/**显示公交路线地图*/
	private View.OnClickListener showMapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RouteBusAllRouteListActivity.this,RouteBusAllRouteMapActivity.class);
			RouteBusAllRouteListVO vo = routeListHelper.getRouteListVO();
			intent.putExtra("startAndEndName", new String []{vo.getStartName(), vo.getEndName()});
			// The calculation type is read through a second getRouteListVO call rather than from
			// vo.
			intent.putExtra("calcType", routeListHelper.getRouteListVO().getCalcType());
			startActivity(intent);
		}
	};
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			routeListHelper.cancelRequest(routeListHelper.getRequestId());
		}
	};
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_bus_all_route_list);
		routeListHelper = new RouteBusAllRouteListHelper(this);
		routeListHelper.init();
		
		TextView busRouteList_titleTv = (TextView) findViewById(R.id.common_title_name);
		busRouteList_titleTv.setText(R.string.route_calc_detail_title);
		findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton showMapBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
		showMapBtn.setVisibility(View.VISIBLE);

		showMapBtn.setImageResource(R.drawable.title_map_normal);
		showMapBtn.setOnClickListener(showMapClickListener);
		
		ListView busRouteListView = (ListView) findViewById(R.id.bus_multy_route_listView);
		routeListAdapter = new RouteBusAllRouteListAdapter(RouteBusAllRouteListActivity.this);
		// When no routes are held yet, the adapter starts empty until a refresh supplies them.
		if (routeListHelper.getRouteInfos() != null) {
			routeListAdapter.setRoutes(routeListHelper.getRouteInfos());
		}
		busRouteListView.setAdapter(routeListAdapter);
		busRouteListView.setOnItemClickListener(routeItemClickListener);
		// 换乘路线选取
		lessWalkText = (TextView) findViewById(R.id.less_walk_textview);
		lessWalkLayout = (LinearLayout) findViewById(R.id.less_walk_layout);
		lessWalkLine = (View) findViewById(R.id.less_walk_line);
		lessWalkLayout.setOnClickListener(sortOptionClickListener);
		lessTravelLayout = (LinearLayout) findViewById(R.id.less_travel_layout);
		lessTravelText = (TextView) findViewById(R.id.less_travel_textview);
		lessTravelLine = (View) findViewById(R.id.less_travel_line);
		lessTravelLayout.setOnClickListener(sortOptionClickListener);
		lessTimeLayout = (LinearLayout) findViewById(R.id.less_time_layout);
		lessTimeText = (TextView) findViewById(R.id.less_time_textview);
		lessTimeLine = (View) findViewById(R.id.less_time_line);
		lessTimeLayout.setOnClickListener(sortOptionClickListener);
		// Sets the initial tab highlight from the sort type the helper was initialised with.
		initAppIfNeeded();
	}
	
	/**
	 * Gives the selected option's underline and text the theme colour and resets the other two; a
	 * sort type outside 1 to 3 leaves all tabs unchanged.
	 */
	public final void initAppIfNeeded(){
		switch (routeListHelper.getSortType()) {
		case 1:
			lessWalkLine.setBackgroundDrawable(null);
			lessTravelLine.setBackgroundColor(getResources().getColor(R.color.theme_color));
			lessTimeLine.setBackgroundDrawable(null);
			lessWalkText.setTextColor(getResources().getColor(R.color.popup_btn_text_color));
			lessTravelText.setTextColor(getResources().getColor(R.color.theme_color));
			lessTimeText.setTextColor(getResources().getColor(R.color.popup_btn_text_color));
			break;
		case 2:
			lessWalkLine.setBackgroundColor(getResources().getColor(R.color.theme_color));
			lessTravelLine.setBackgroundDrawable(null);
			lessTimeLine.setBackgroundDrawable(null);
			lessWalkText.setTextColor(getResources().getColor(R.color.theme_color));
			lessTravelText.setTextColor(getResources().getColor(R.color.popup_btn_text_color));
			lessTimeText.setTextColor(getResources().getColor(R.color.popup_btn_text_color));
			break;
		case 3:
			lessWalkLine.setBackgroundDrawable(null);
			lessTravelLine.setBackgroundDrawable(null);
			lessTimeLine.setBackgroundColor(getResources().getColor(R.color.theme_color));
			lessWalkText.setTextColor(getResources().getColor(R.color.popup_btn_text_color));
			lessTravelText.setTextColor(getResources().getColor(R.color.popup_btn_text_color));
			lessTimeText.setTextColor(getResources().getColor(R.color.theme_color));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopListening in onPause, so the helper listens only while the screen is in
		// the foreground.
		routeListHelper.startListening();
	}
	/**刷新路线列表*/
	public final void refreshRouteList(){
		// Posted to the UI thread so it can be called from other threads; a null route array
		// leaves the list and highlight as they are.
		runOnUiThread(new Runnable(){
			public void run() {
				BusAllRouteInfo[] routeDetailList = routeListHelper.getRouteInfos();
				if(routeDetailList!=null){
					routeListAdapter.setRoutes(routeDetailList);
					routeListAdapter.notifyDataSetChanged();
					initAppIfNeeded();
				}
			}
		});
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		routeListHelper.stopListening();
	}

 
	@Override
	protected void onStop() {
		super.onStop();
		 // The current sort type is handed to BusRouteManager on every stop, including when the
		 // user leaves for the detail or map screen.
		 BusRouteManager.storeSortType(routeListHelper.getSortType());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops listening again here as well as in onPause.
		routeListHelper.stopListening();
	}
}
