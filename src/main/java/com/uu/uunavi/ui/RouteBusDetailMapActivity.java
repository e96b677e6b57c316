/*
 * Shows one bus or subway route plan on a map, with a title, time and distance, walking distance,
 * and map layers for the route, buses, walks, stations, start and end, and prompts. onCreate
 * depends on the base class calling createMapHelper during super.onCreate, because that is the
 * only place mapHelper is assigned. The detail VO decides what opens first: a popup strip of route
 * sections, the view of one section, a single station or walk section, or the full-route bottom
 * list. Inner dialogs handle clearing the route, recalculating it, and deleting a mark point
 * chosen from a popup.
 */
package com.uu.uunavi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.account.AccountModule;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.map.layer.LayerType;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.biz.route.bo.BusRouteDetailInfo;
import com.uu.uunavi.biz.route.bo.BusStation;
import com.uu.uunavi.biz.route.bus.BusRouteManager;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.base.INormalPopupActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.MapHelper;
import com.uu.uunavi.ui.helper.RouteBusDetailMapHelper;
import com.uu.uunavi.ui.vo.route.RouteBusDetailMapVO;
import com.uu.uunavi.ui.widget.popup.PopupAdapter;
import com.uu.uunavi.ui.widget.popup.PopupContent;
import com.uu.uunavi.ui.widget.popup.view.MapPopup;
import com.uu.uunavi.ui.widget.popup.view.NormalPopup;
import com.uu.uunavi.ui.widget.popup.view.RouteBusDetailWalkPopup;
import com.uu.uunavi.util.UICommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交详情页面
 * 
 */
public class RouteBusDetailMapActivity extends MapActivity implements INormalPopupActivity{

	/**
	 * Feeds the route-section popup strip built in onCreate; it is handed to showPopup with the
	 * section index to select first.
	 */
	private PopupAdapter popupAdapter;

	/**
	 * Assigned only in createMapHelper; every lifecycle method and dialog here reaches the route
	 * data and map layers through this helper.
	 */
	private RouteBusDetailMapHelper mapHelper;
	
	private TextView titleView; // 标题
	private TextView timeAndDistanceView; // 时间，距离
	private TextView walkDistanceView; // 步行距离
	private TextView calcTextView; // 重新算
	private RelativeLayout bottomLayout;  // 底部全路程列表

	/**
	 * Holds the most recent walk popup so hideWalkPopup can hide it later; it stays null until
	 * showWalkPopup runs.
	 */
	private RouteBusDetailWalkPopup walkPopup;
	/**
	 * Inner helper bound to mapHelper; this is the object createMapHelper returns to the base
	 * class, and it shows station prompts.
	 */
	private RouteBusDetailMapHelper.PromptPopupMapHelper promptPopupHelper;
	
	
	/**
	 * 重新算路监听
	 */
	private View.OnClickListener reRouteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows a confirmation dialog first, so recalculation starts only after the user
			// confirms.
			new ReRouteDialog(RouteBusDetailMapActivity.this).show();	
		}
	};
	
	
	private View.OnClickListener clearRouteListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clearing also needs confirmation; ClearRouteDialog does the clearing and leaves the
			// screen.
			new ClearRouteDialog(RouteBusDetailMapActivity.this).show();
		}
	};

	
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Runs when the user cancels the recalculation progress dialog, and puts the helper
			// back on the calc type it used before that recalculation.
			mapHelper.cancelRecalculate(mapHelper.getPreviousCalcType()); 
		}
	};
	


	/**
	 * MapPopup设置adapter
	 * */
	private NormalContentAdapter<BusStation> stationAdapter = new NormalContentAdapter(){

		// Adapter for station prompts: the name and point come from the BusStation, the address is
		// empty, the icon type is 0, and both the navigation and detail buttons are off.
		@Override
		public String getName(Object item) {
			return ((BusStation)item).getName();
		}

		@Override
		public GeoPoint getGeoPoint(Object item) {
			return ((BusStation)item).getGeoPoint();
		}

		@Override
		public String getAddress(Object item) {
			return "";
		}

		@Override
		public int getIconType(Object item) {
			return 0;
		}

		@Override
		public boolean hasNaviButton() {
			return false;
		}

		@Override
		public int getPopupType() {
			return 4;
		}

		@Override
		public boolean hasDetailButton() {
			return false;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_bus_detail_map);
		titleView = (TextView) this.findViewById(R.id.title_name_textview);
		titleView.setText(R.string.bus_route_title);
		ImageButton backButton = (ImageButton) this.findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RouteBusDetailMapActivity.this.finish();
			}
		});
		
		TextView clearRouteTextView=(TextView) this.findViewById(R.id.clear_route_textview);
		clearRouteTextView.setOnClickListener(clearRouteListener);
		
		
		timeAndDistanceView = (TextView) this.findViewById(R.id.time_and_distance_textview);
		walkDistanceView = (TextView) this.findViewById(R.id.walk_distance_textview);

		// Loads the route data before any VO fields or layers are read below, so this call has to
		// stay ahead of getDetailVO and the add*Layer calls.
		mapHelper.initData();
		mapHelper.initMapView();

		this.bottomLayout = (RelativeLayout) this.findViewById(R.id.route_bus_view_bottom);
		this.calcTextView = (TextView) this.findViewById(R.id.route_bus_view_calc_text);
		this.calcTextView.setOnClickListener(this.reRouteListener);
		RouteBusDetailMapVO vo = mapHelper.getDetailVO();
		titleView.setText(vo.getTitle());
		timeAndDistanceView.setText(vo.getTimeAndDistance());
		walkDistanceView.setText(vo.getWalkDistance());

		// Adds the map layers in a fixed order; onDestroy removes them through the matching remove
		// calls on the helper.
		mapHelper.addRouteLayer();
		mapHelper.addRouteTipLayer();
		mapHelper.addBusLineLayer();
		mapHelper.addWalkLineLayer();
		mapHelper.addStationLayer();
		mapHelper.addStartEndLayer();
		mapHelper.addPromptLayer();

		// Each popup item is one section of the helper's route list, so popup positions are the
		// same as route list indices.
		PopupContent<BusRouteDetailInfo> content = new PopupContent<BusRouteDetailInfo>(mapHelper.getRouteList());
		popupAdapter = new PopupAdapter(content) {
			@Override
			public View createItemView(int position) {
				LayoutInflater inflater = LayoutInflater.from(RouteBusDetailMapActivity.this);
				View v = inflater.inflate(R.layout.popup_single_line, null);
				TextView nameTextView = (TextView) v.findViewById(R.id.paopao_common_name);
				BusRouteDetailInfo item = content.getItem(position);
				nameTextView.setText(item.getName());
				ImageView imageView = (ImageView) v.findViewById(R.id.paopao_route_direction);
				int routeDetailDrawableId = R.drawable.detail_calc_walk;
				// The last position is checked before position 0. A one-item list therefore gets
				// the destination icon. With three items, position 0 gets the start icon, 2 gets
				// the destination icon, and 1 gets an icon from its type. An unknown type falls
				// back to the walk icon.
				if(position == content.getCount() - 1){
					routeDetailDrawableId = R.drawable.detail_calc_dest; //终点
				} else if(position == 0){
					routeDetailDrawableId = R.drawable.detail_calc_start; //起点
				} else {
					if(RouteBusDetailMapHelper.isBus(item.getType())){
						routeDetailDrawableId = R.drawable.detail_calc_bus; //公交
					} else if(RouteBusDetailMapHelper.isSubway(item.getType())){
						routeDetailDrawableId = R.drawable.detail_calc_subway; //地铁
					} else if(RouteBusDetailMapHelper.isWalk(item.getType())){
						routeDetailDrawableId = R.drawable.detail_calc_walk; //步行
					} else {
						routeDetailDrawableId = R.drawable.detail_calc_walk;//其他
					}
				}
				imageView.setImageResource(routeDetailDrawableId);
				return v;

			}

			@Override
			public void onItemSelected(int position) {
				// Selecting a section fits the map to that section's bound and lets the helper
				// highlight it.
				super.onItemSelected(position);
				focusRouteItem(position);
				mapHelper.selectRouteItem(position);
			}
		};
		// Opens the strip on the route index carried by the VO.
		int index = this.mapHelper.getDetailVO().getRouteIndex();
		showPopup(popupAdapter, index);
		
        // Only when the whole route is not being shown does the marker index matter. A value of -1
        // means the whole section, and any other value is a position within that section's
        // stations or walk parts.
        if(!this.mapHelper.getDetailVO().isShowAllRoute()){
			int indexMapMarker = mapHelper.getDetailVO().getMarkerIndex();
			if(indexMapMarker == -1){ //显示某个路段全程
				//调整视野为指定索引的路线全程
				hidePopup();
				// Hides the strip and zooms the map to the bound of the section at the route
				// index.
				zoomToRouteSection(mapHelper.getDetailVO().getRouteIndex());
				
			}else{
				//显示某个站
				List<BusRouteDetailInfo> routeList = mapHelper.getRouteList();
		        int routeIndex = mapHelper.getDetailVO().getRouteIndex();
		        BusRouteDetailInfo busRouteDetailInfo = routeList.get(routeIndex);
		        
		        // A bus index other than -1 picks the station list, and a walk index picks the
		        // walk list. The bus check comes first. If both are -1, nothing is focused.
		        if (busRouteDetailInfo.getBusIndex() != -1) {
		        	//公交
		        	BusStation station = mapHelper.getDetailVO().getStationLists().get(busRouteDetailInfo.getBusIndex()).get(indexMapMarker);
		        	// Station case: stationLists[busIndex][markerIndex]. For example, busIndex 1
		        	// and marker 3 give the fourth station of the second bus leg, which is shown
		        	// as a prompt and focused on the map.
		        	showStationPrompt(station);
		        	mapHelper.focusStation(station);
		        } else if (busRouteDetailInfo.getWalkIndex() != -1) {
		        	//步行
		        	BusRouteDetailInfo walk = mapHelper.getDetailVO().getWalkLists().get(busRouteDetailInfo.getWalkIndex()).get(indexMapMarker);
			        // Walk case: walkLists[walkIndex][markerIndex] gives the walk part that is
			        // shown in a walk popup and focused.
			        showWalkPopup(walk);
		        	mapHelper.focusWalk(walk);
		        }
		
			}
      
        }else{
        	//显示全路程列表
        	showBottomLayout();
        }
        // Drawing the route comes after the popups and view choices above. After that the logo is
        // collapsed, the map widgets are turned on and the toolbar is hidden.
        mapHelper.showRoute();
        // 收缩左上角公司图片
        getMapController().collapseLogo(true);
        getMapWidgets().setEnabled(true);
		setToolbarVisible(false);

	}
	
	
	
	public void showWalkPopup(BusRouteDetailInfo walkInfo) {
 		// Builds the walk popup from the walk section's name and bound. Showing it goes through
 		// the showPopup override, which hides the bottom list.
 		RouteBusDetailWalkPopup.RouteBusDetailWalkPopupBuilder builder = new RouteBusDetailWalkPopup.RouteBusDetailWalkPopupBuilder(this).withDefaults().setName(walkInfo.getName()).setBound(walkInfo.getBound());
 		this.walkPopup = new RouteBusDetailWalkPopup(builder);
 		this.showPopup(walkPopup);
 	}
	
	
	public void showStationPrompt(BusStation busStation){
		// Goes through the prompt helper with stationAdapter, so the popup reads its name and
		// point from the BusStation. The first argument is passed as null.
		this.promptPopupHelper.showPrompt(null, stationAdapter, busStation);
		
	}
	
	public void hideWalkPopup() {
 		// Does nothing if no walk popup has been shown yet or if it is already hidden.
 		if (this.walkPopup != null) {
 			if (this.walkPopup.getVisibility() == View.VISIBLE) {
 				this.walkPopup.setVisibility(View.GONE);
 			}
 		}
 	}
	
	/** 路段点击焦点
	 * @param position
	 */
	public void focusRouteItem(int position){
		// Uses the same route list as the popup strip, so position must be a valid strip index.
		// The view is fitted directly on the map view.
		List<BusRouteDetailInfo> routeList = mapHelper.getRouteList();
		BusRouteDetailInfo busRouteDetailInfo = routeList.get(position);
		getMapController().getMapView().fitBound(busRouteDetailInfo.getBound());
	}
	/** 调整视野为指定索引的路段全程
	 * @param position
	 */
	public void zoomToRouteSection(int position){
		// Same bound lookup as focusRouteItem, but the fit goes through the helper instead of
		// straight to the map view.
		mapHelper.fitBound(mapHelper.getRouteList().get(position).getBound());
	}
	/** 站点点击焦点
	 * @param position
	 */
	public  void focusStopItem(int position){
		// Indexes the VO's stop list, which is a different list from the route list, so position
		// must be within the stop list.
		List<BusRouteDetailInfo> stopList = this.mapHelper.getDetailVO().getStopList();
		BusRouteDetailInfo busRouteDetailInfo = stopList.get(position);
		getMapController().getMapView().fitBound(busRouteDetailInfo.getBound());
	}

   
	/**
	 * 显示操作菜单
	 */
	@Override
	public void onPopupItemClick(NormalContentAdapter adapter, Object messageInfo) {
		// The item's display name is passed on, and later becomes the name of the mark point that
		// DeleteDialog deletes.
		new SelectOptionDialog(this,adapter.getName(messageInfo)).show();
	}

	public void openAllRouteList() {
		Intent intent = new Intent();
		// Passes the calc type, and the start and end names as a two-element array in the order
		// [start, end], to the full route list screen.
		intent.putExtra("calcType", this.mapHelper.getDetailVO().getCalcType());
		intent.putExtra("startAndEndName", new String[] { this.mapHelper.getDetailVO().getStartName(),
				this.mapHelper.getDetailVO().getEndName() });
		// With NEW_TASK and CLEAR_TOP, an existing instance of the list screen in the task is
		// brought forward and the activities above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, RouteBusAllRouteListActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume resets the zoom to level 50 unless the full route is shown, so a zoom the
		// user set is lost after leaving and coming back.
		if(!this.mapHelper.getDetailVO().isShowAllRoute()){
		       // 设置默认缩放级别
			getMapController().getMapView().setZoomLevel(50);
        }
		this.mapHelper.resume();

		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.mapHelper.pause();
	}
	
	
	@Override
	public void onRefreshData() {
		super.onRefreshData();
		this.mapHelper.refresh();
	}
	
	
	@Override
	public void showPopup(MapPopup mapPopup) {
		// The base class shows the popup first. A walk popup then hides the bottom list. A normal
		// popup hides the bottom list and any walk popup. Other popup types change nothing here.
		super.showPopup(mapPopup);
		if(mapPopup instanceof RouteBusDetailWalkPopup){
			hideBottomLayout();
			refreshMapView();
		}
 		else if (mapPopup instanceof NormalPopup) {
 			hideBottomLayout();
 			hideWalkPopup();
 			refreshMapView();
 		}
	}
	
	@Override
	public void resetAfterDelete() {
		// After a mark point is deleted, the map is redrawn, the walk popup is closed and the
		// full-route list comes back.
		super.resetAfterDelete();
		refreshMapView();
		hideWalkPopup();
		showBottomLayout();
	}
	
	
	
	private void showBottomLayout(){
		// Showing the list sets a bottom offset of 55 and hiding it sets 0, so the map controls
		// move with the list. Both paths keep the controls visible.
		this.bottomLayout.setVisibility(View.VISIBLE);
		setControlsVisible(true);
		setBottomOffset(55);
	}
	
	
	public void hideBottomLayout() {
		this.bottomLayout.setVisibility(View.GONE);
		setControlsVisible(true);
		setBottomOffset(0);
	}
	
	@Override
	protected final void setupLayers() {
		// Adds the mark point layer for this activity class, and DeleteDialog refreshes that layer
		// after a delete.
		MapLayerManager.getInstance().addLayer(this.getClass(), LayerType.MARK_POINT);
	}

	@Override
	protected final MapHelper createMapHelper() {
		// The helper has to exist before the inner prompt helper is made from it. The base class
		// gets the prompt helper, while this activity keeps both.
		this.mapHelper=new RouteBusDetailMapHelper(this);
		this.promptPopupHelper = mapHelper.new PromptPopupMapHelper(this);
		return this.promptPopupHelper;
	}

	@Override
	protected void onDestroy() {
		// Removes the helper's route, start and end, bus line, walk line, station and prompt
		// layers once the base class has finished destroying.
		super.onDestroy();
		//释放mapHelper资源  
		this.mapHelper.removeRouteLayers();
		this.mapHelper.removeStartEndLayer();
		this.mapHelper.removeBusLineLayer();
		this.mapHelper.removeWalkLineLayer();
		this.mapHelper.removeStationLayer();
		this.mapHelper.removePromptLayer();
     }
	
	

	
	   class ClearRouteDialog extends Dialog {
	        protected Context context;

	        public ClearRouteDialog(Context context) {
	            super(context, R.style.Dialog);
	            this.context = context;
	        }

	        @Override
	        protected void onCreate(Bundle savedInstanceStat) {
	            super.onCreate(savedInstanceStat);
	            this.setContentView(R.layout.common_dialog_textview);
	            
	            TextView textView= (TextView) this.findViewById(R.id.contentTip);
	            textView.setText(context.getResources().getString(R.string.clearbuswalkroute));
	            
	            UICommonUtil.adaptTextSize(context, textView); //根据高低分辨率手机，文字字体自适应
	            
	            Button button_true = (Button) this.findViewById(R.id.sureBtn);
	            Button button_false = (Button) this.findViewById(R.id.cancelBtn);
	            button_true.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View arg0) {
	                    // Dismisses first, then clears the stored bus route and goes back to the
	                    // main screen, so this screen is not used after the clear.
	                    ClearRouteDialog.this.dismiss();   
	                    BusRouteManager.clearRoute();                        
                        backToMain();
	                }
	            });

	            button_false.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View arg0) {
	                	ClearRouteDialog.this.dismiss();
	                }
	            });
	        }
	    }
	
	
	class ReRouteDialog extends Dialog{
		
		protected Context context;
		
        public ReRouteDialog(Context context) {
            super(context, R.style.Dialog);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceStat) {
            super.onCreate(savedInstanceStat);
            this.setContentView(R.layout.common_dialog_textview);
            
            TextView textView= (TextView) this.findViewById(R.id.contentTip);
            textView.setText(context.getResources().getString(R.string.sureReroute));
            
            UICommonUtil.adaptTextSize(context, textView); //根据高低分辨率手机，文字字体自适应
            
            Button button_true = (Button) this.findViewById(R.id.sureBtn);
            Button button_false = (Button) this.findViewById(R.id.cancelBtn);
                 button_true.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ReRouteDialog.this.dismiss();   
                    // If canRecalculate rejects the current calc type, the click only closes the
                    // dialog and shows no message.
                    int calcType = mapHelper.getCalcType();
                 
                    boolean isCalc = RouteBusDetailMapHelper.canRecalculate(calcType);
                    if(isCalc){
                    	mapHelper.recalculate(calcType);
                    	// The progress dialog is cancelable. Cancelling it runs cancelListener,
                    	// which puts back the previous calc type.
                    	RouteBusDetailMapHelper.showProgressDialog(RouteBusDetailMapActivity.this, getResources().getString(R.string.pleawse_wait),
    					getResources().getString(R.string.data_downloading), true,cancelListener);
                     }
                }
            });

                 button_false.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                	ReRouteDialog.this.dismiss();
                }
            });
        }
	}
	
	
	class SelectOptionDialog extends Dialog {
		private String optionName;
		private Activity activity;
		private ListView optionList;
		private ArrayAdapter<String> optionAdapter;

		public SelectOptionDialog(Activity activity, String optionName) {
			super(activity, R.style.DeleteDialog);
			// Tapping outside closes the dialog without deleting anything.
			this.setCanceledOnTouchOutside(true);
			this.activity = activity;
			this.optionName = optionName;
		}

		@Override
		protected void onCreate(Bundle savedInstanceStat) {
			super.onCreate(savedInstanceStat);
			this.setContentView(R.layout.common_dialog_listview);
			TextView titleTextView = (TextView) SelectOptionDialog.this
					.findViewById(R.id.dialogTitle);
			titleTextView.setText(activity.getResources().getString(
					R.string.select_option));
			optionList = (ListView) findViewById(R.id.listView);
			List<String> items = new ArrayList<String>();
			items.clear();
			// The only option is delete, so any row click opens the delete confirmation.
			items.add(activity.getResources().getString(R.string.delete));
			if (optionAdapter == null) {
				optionAdapter = new ArrayAdapter<String>(activity,
						R.layout.common_dialog_listview_item_textview,
						R.id.itemtext, items);
				optionList.setAdapter(optionAdapter);
			} else {
				optionAdapter.notifyDataSetChanged();
			}
			optionList.setOnItemClickListener(itemClickListener);
			// Sets the list height, taking the dialog title height into account.
			UICommonUtil.adjustListViewHeight(activity, optionList, (int) activity.getResources().getDimension( R.dimen.dialog_top_title_height));
		}

		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Closes the option dialog and then opens a confirmation for the same mark point
				// name.
				SelectOptionDialog.this.dismiss();
				DeleteDialog deleteDialog = new DeleteDialog(activity,
						optionName);
				deleteDialog.show();
			}
		};
	}
	
	
	   class DeleteDialog extends Dialog {
	        protected Context context;
	        private String markPointName;                //收藏点名称

	        public DeleteDialog(Context context, String markPointName) {
	            super(context, R.style.DeleteDialog);
	            this.context = context;
	            this.markPointName = markPointName;
	            this.setCanceledOnTouchOutside(true);
	        }

	        @Override
	        protected void onCreate(Bundle savedInstanceStat) {
	            super.onCreate(savedInstanceStat);
	            this.setContentView(R.layout.common_dialog_textview);
	            TextView contentTextView = (TextView) this.findViewById(R.id.contentTip);
	            contentTextView.setText(R.string.sure_delete_data);
	            
	            //根据高低分辨率手机，文字字体自适应
	            UICommonUtil.adaptTextSize(context, contentTextView);
	            
	            Button button_true = (Button) this.findViewById(R.id.sureBtn);
	            Button button_false = (Button) this.findViewById(R.id.cancelBtn);
	                 button_true.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                    // The mark point is identified only by its name, and status 8 is set
	                    // before it is deleted.
	                    UserMarkPointInfoBo userMarkPointInfoBo = new UserMarkPointInfoBo();
	                    userMarkPointInfoBo.setName(markPointName);
	                    userMarkPointInfoBo.setStatus(8);
	                    String accountName = AccountModule.getInstance().getAccountName();
	                    int accountId = AccountModule.getInstance().getAccountId();
	                    boolean result = false;
	                    // A logged-in user has a non-empty account name and an id other than the
	                    // default, and gets a cloud delete. Anyone else gets a local delete.
	                    if(!TextUtils.isEmpty(accountName)&&AccountModule.DEFAULT_ACCOUNT_ID!=accountId){
	                    	  result = CloudMarkPointService.deleteCloudMarkPoint(userMarkPointInfoBo);
	                    }else{
	                    	result = CloudMarkPointService.deleteLocalMarkPoint(userMarkPointInfoBo);
	                    }
	                    if(result) {
	                        ((Activity)context).runOnUiThread(new Runnable(){    
	                                @Override
	                                public void run() {
	                                    Toast.makeText(context, R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
	                                    resetAfterDelete();
	                                }
	                        });
	                    CloudDataSynServer.getInstance().startSync();
	                    MapLayerManager.getInstance().refreshLayer(LayerType.MARK_POINT);
	                    } else {
	                        ((Activity)context).runOnUiThread(new Runnable(){    
	                                @Override
	                                public void run() {
	                                    Toast.makeText(context, R.string.deleteFaild, Toast.LENGTH_SHORT).show();
	                                }
	                        });
	                       
	                    }
	                    // The dialog is dismissed whether the delete succeeded or failed.
	                    DeleteDialog.this.dismiss(); 
	                }
	            });

	                 button_false.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View arg0) {
	                    DeleteDialog.this.dismiss();
	                }
	            });
	        }
	    }
}
