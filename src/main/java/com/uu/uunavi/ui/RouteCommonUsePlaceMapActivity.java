/*
 * Shows the common places on a map and lets the user delete one from its popup. onCreate wires the
 * title bar, then drives RouteCommonUsePlaceMapHelper in a set order: map view, place layer,
 * location layer and popup, then loading, drawing and centering on the places. Tapping a popup
 * item opens SelectOptionDialog, whose single delete entry opens DeleteDialog. Confirming deletes
 * through NaviCommonPlaceManager, removes the place from the helper's display and starts a cloud
 * sync.
 */
package com.uu.uunavi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.route.commonplace.NaviCommonPlaceManager;
import com.uu.uunavi.biz.route.commonplace.NaviPlace;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.base.INormalPopupActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.RouteCommonUsePlaceMapHelper;
import com.uu.uunavi.util.UICommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地点--地图界面
 */
public class RouteCommonUsePlaceMapActivity extends MapActivity implements
		INormalPopupActivity {

	// page的处理类
	private RouteCommonUsePlaceMapHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_route_common_use_place_map);
		
		// Created after setContentView, because its init calls below work on views from this
		// layout.
		helper = new RouteCommonUsePlaceMapHelper(this);

		// 设置标题栏名称
		TextView titleName = (TextView) findViewById(R.id.common_title_name);
		titleName.setText(R.string.map);

		findViewById(R.id.common_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		// 获取标题栏主页按钮
		ImageButton rightBackBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
		rightBackBtn.setVisibility(View.VISIBLE);
		rightBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				backToMain();
			}
		});
		
		// The layers and popup are set up before the places are loaded and shown, and
		// locateToPlaces runs only after loadPlaces and showPlaces.
		helper.initMapView();
		// 初始化常用位置定位点位图层
		helper.initPlaceLayer();
		helper.initLocationLayer();
		helper.initPopup();
		helper.loadPlaces();
		helper.showPlaces();
		
		helper.locateToPlaces();
		
		// The map's own location button is hidden on this screen.
		setLocationButtonVisible(false);
	}

	@Override
	protected final void onMapCreated() {
	}
	
	@Override
	public final void onPopupItemClick(NormalContentAdapter adapter, Object data) {
		// Popup items must carry NaviPlace data; any other type throws ClassCastException here.
		NaviPlace place = (NaviPlace) data;
		new SelectOptionDialog(this, place).show();
	}
	
	class SelectOptionDialog extends Dialog {
		private Activity activity;
		private NaviPlace place;
		private ListView listView;
		private ArrayAdapter<String> adapter;
		
		public SelectOptionDialog(Activity activity, NaviPlace place) {
			super(activity, R.style.DeleteDialog);	
			this.setCanceledOnTouchOutside(true);
			
			this.activity = activity;
			this.place = place;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.common_dialog_listview);
			
			TextView dialogTitle = (TextView)findViewById(R.id.dialogTitle);
			dialogTitle.setText(activity.getResources().getString(R.string.select_option));

			listView = (ListView) findViewById(R.id.listView);
			List<String> list = new ArrayList<String>();
			list.clear();
			
			// Delete is the only option, so any tap in itemClickListener leads to DeleteDialog
			// whatever the position.
			list.add(activity.getResources().getString(R.string.delete));
			
			// adapter starts out null, so the first onCreate builds it and binds it to the list.
			if (adapter == null) {
				adapter = new ArrayAdapter<String>(activity, R.layout.common_dialog_listview_item_textview, R.id.itemtext,	
						list);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			listView.setOnItemClickListener(itemClickListener);
			int heightOffset = (int) activity.getResources().getDimension(R.dimen.dialog_top_title_height);
			UICommonUtil.adjustListViewHeight(activity, listView, heightOffset);
		}

		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This menu is dismissed before the confirmation opens, so only one dialog is on
				// screen.
				SelectOptionDialog.this.dismiss();
				new DeleteDialog(activity, place).show();
			}
		};
	}
	
	class DeleteDialog extends Dialog{

		private NaviPlace place;

		public DeleteDialog(Context context, NaviPlace place) {
			super(context, R.style.DeleteDialog);
			this.context = context;
			this.place = place;
			setCanceledOnTouchOutside(true);
		}
		
		/**
		 * Set in the constructor; used for the toasts and for text sizing.
		 */
		protected Context context;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.common_dialog_textview);

			TextView contentTip = (TextView) findViewById(R.id.contentTip);
			contentTip.setText(R.string.sure_delete_data);
			UICommonUtil.adaptTextSize(context, contentTip);

			Button sureBtn = (Button) findViewById(R.id.sureBtn);
			Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
			sureBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The place's status is set to 8 before the delete call is made.
					place.setStatus(8);
					// Deletes by type and id; on success the place leaves the helper's display, a
					// success toast shows and a cloud sync starts, and on failure only a failure
					// toast shows. The dialog closes either way.
					if (NaviCommonPlaceManager.getInstance().deletePlace(place.getType(), place.getId())) {
						helper.removePlace(place);
						Toast.makeText(DeleteDialog.this.context, R.string.deleteSuccess,
								Toast.LENGTH_SHORT).show();
						CloudDataSynServer.getInstance().startSync();
					} else {
						Toast.makeText(context, R.string.deleteFaild,
								Toast.LENGTH_SHORT).show();
					}
					dismiss();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public final void closePopup() {
		// Passes straight through to MapActivity.
		super.closePopup();
	}

}
