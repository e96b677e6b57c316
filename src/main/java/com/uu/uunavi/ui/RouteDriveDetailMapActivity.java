/*
 * Shows a driving route on a map, with a popup bar listing its turn-by-turn steps and centering
 * the map on each step as it is selected. onCreate sets up RouteDriveDetailMapHelper's layers,
 * route and navigation points, then installs a PopupAdapter over the helper's DriveRouteDetailInfo
 * content. The helper is registered as a route observer from onResume to onPause, redraws the
 * route once the map loads, and clears its points, layers and resources in onDestroy.
 */
package com.uu.uunavi.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.RouteGuideBusiness;
import com.uu.guide.bean.DriveRouteDetailInfo;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.RouteDriveDetailMapHelper;
import com.uu.uunavi.ui.widget.popup.PopupAdapter;
import com.uu.uunavi.ui.widget.popup.PopupContent;

/**驾车细节地图触发*/
public class RouteDriveDetailMapActivity extends MapActivity {

	RouteDriveDetailMapHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_route_drive_detail_map);
		helper = new RouteDriveDetailMapHelper(this);


		// 标题栏后退按钮
		ImageButton backHomeBtn = (ImageButton) findViewById(R.id.common_title_back);
		backHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView pageTitle = (TextView) findViewById(R.id.common_title_name);
		pageTitle.setText(R.string.map);

		helper.initMapView();
		helper.initRouteLayer();
		helper.initDetailLayer();
		helper.initLocationLayer();
		helper.initPopupLayer();
		helper.showRoute();
		// 初始化导航点
		helper.initNaviPoints();
		helper.initListeners();

		// Final so the anonymous PopupAdapter can read it; the item views and locatePoint both
		// index into this same content.
		final PopupContent<DriveRouteDetailInfo> content = helper.getPopupContent();

		setPopupAdapter(new PopupAdapter(content) {
			@Override
			public final View createItemView(int index) {
				View view = LayoutInflater.from(RouteDriveDetailMapActivity.this)
						.inflate(R.layout.popup_route_detail_item_layout,
								null);
				// For an index at or past the content's count, the inflated row is returned empty
				// instead of reading a missing item.
				if (index < content.getCount()) {
					DriveRouteDetailInfo detailData = content.getItem(index);
					ImageView icon = (ImageView) view.findViewById(R.id.popup_route_detail_icon);
					// The icon comes from the step's turn type through the helper, and the road
					// name fills the text.
					icon.setBackgroundResource(RouteDriveDetailMapHelper
						.getTurnIconResId(detailData.getTurnType()));
					TextView name = (TextView) view.findViewById(R.id.popup_route_detail_name);
					name.setText(detailData.getRoadName());
				}
				return view;
			}

			@Override
			public final void onItemSelected(int index) {
				super.onItemSelected(index);
				// The map is centered on the step first, then the helper marks that step as
				// selected.
				locatePoint(index);
				helper.selectDetail(index);
			}
		}, helper.getPopupPosition());
		showPopupBar();

		// 生成起始点位图层
		helper.createStartEndLayer();
		// 隐藏地图比例尺
		getMapView().setScaleVisible(false);
		// 关闭缩放放大按钮
		getMapView().setZoomControlsVisible(false);

		setToolbarVisible(false);

		// 切换为竖屏
		if (helper.getRouteState().getScreenMode() == 21) {
			// Portrait is forced only when the route state's screen mode equals 21.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setLocationButtonVisible(false);
	}

	@Override
	public final void onMapLoaded() {
		super.onMapLoaded();
		// The route is redrawn once the map has finished loading.
		helper.refreshRoute();
	}

	@Override
	protected final void onMapCreated() {
	}

	@Override
	protected void onResume() {
		// The zoom offset is reapplied on every resume, and the helper is added as a route
		// observer here and removed in onPause, so it gets route updates only while this screen is
		// in the foreground.
		super.onResume();
		// 调整地图缩放等级
		getMapController().getMapView().offsetLevel(200F);
		// 启用路线更新观察者
		RouteGuideBusiness.addRouteObserver(helper);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止路线更新观察者服务
		RouteGuideBusiness.removeRouteObserver(helper);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// 重置分段路线详情数据
		super.onDestroy();
		// Cleanup runs after super.onDestroy: detail data is reset, then navigation points and
		// layers are removed, then resources are released.
		helper.resetDetailData();
		helper.removeNaviPoints();
		helper.removeLayers();
		helper.releaseResources();
	}

	/**
	 * 定位到id所对应的点
	 */
	public final void locatePoint(int id) {
		// id must be a valid index into the popup content; that step's position becomes the new
		// map center.
		GeoPoint position = helper.getPopupContent()
				.getItem(id).getPosition();
		getMapController().getMapView().setCenter(position);
	}
}
