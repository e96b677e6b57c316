/*
 * Lists the user's common places and lets them be added, re-picked, renamed or deleted. onCreate
 * builds a RouteCommonUsePlaceHelper and feeds its place list to a RouteCommonUsePlaceAdapter. The
 * add button and the "re-select location" entry of the edit dialog both open
 * RouteSelectPoiActivity, passing the helper's route start and end info, and onResume reloads the
 * list and add-button state when that screen returns. The three inner dialogs are non-static so
 * they can reach the activity's helper, adapter and add button. The edit dialog chains into the
 * rename or delete dialog, which write through RouteCommonUsePlaceHelper's static methods and then
 * refresh the list.
 */
package com.uu.uunavi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.commonplace.NaviCommonPlaceManager;
import com.uu.uunavi.biz.route.commonplace.NaviPlace;
import com.uu.uunavi.ui.adapter.RouteCommonUsePlaceAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.RouteCommonUsePlaceHelper;
import com.uu.uunavi.ui.vo.route.RouteCommonUsePlaceVO;
import com.uu.uunavi.util.UICommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地点设置和管理界面
 */
public class RouteCommonUsePlaceActivity extends BaseActivity {

	/**
	 * 处理业务逻辑
	 */
	private RouteCommonUsePlaceHelper helper;
	/**
	 * Fed from helper.getPlaces(); any change to the places must be followed by setPlaces and
	 * notifyDataSetChanged, as onResume and the dialogs do.
	 */
	private RouteCommonUsePlaceAdapter adapter;
	private ListView listView;
	/**
	 * Its enabled state is recomputed from helper.canAddPlace() in onResume and after a successful
	 * delete.
	 */
	private Button addButton;

	// 添加常用地点按钮
	private View.OnClickListener addPlaceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the POI picker in add mode; parentAction 0 here, versus 1 plus a
			// parentDataIndex in the edit dialog, is what separates adding from re-selecting an
			// existing place.
			Intent intent = new Intent(RouteCommonUsePlaceActivity.this,
					RouteSelectPoiActivity.class);

			intent.putExtra("parentSourceType", 12);

			intent.putExtra("parentAction", 0);

			// placeType is read from a static field on NaviCommonPlaceManager, so it carries
			// whatever value is held there at click time.
			intent.putExtra("placeType", NaviCommonPlaceManager.placeType);

			// The route's start and end names and coordinates travel with the intent; the same six
			// extras are sent when re-selecting from the edit dialog.
			RouteCommonUsePlaceVO placeInfo = helper.getCommonUsePlaceVO();

			intent.putExtra("startName", placeInfo.getStartName());
			intent.putExtra("startLat", placeInfo.getStartLat());
			intent.putExtra("startLon", placeInfo.getStartLon());

			intent.putExtra("endName", placeInfo.getEndName());
			intent.putExtra("endLat", placeInfo.getEndLat());
			intent.putExtra("endLon", placeInfo.getEndLon());

			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_common_use_place);

		// The helper must exist and have its data loaded before the adapter is built, since the
		// adapter receives both the helper and its place list.
		helper = new RouteCommonUsePlaceHelper(this);
		helper.initData();

		TextView titleName = (TextView) findViewById(R.id.common_title_name);
		titleName.setText(R.string.add_common_use_place_title);

		findViewById(R.id.common_title_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		ImageButton rightBackBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
		rightBackBtn.setVisibility(View.VISIBLE);
		rightBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				backToMain();
			}
		});

		// ListView持有绑定的数据源
		listView = (ListView) findViewById(R.id.common_use_place_listview);

		// ListView持有Adapter
		adapter = new RouteCommonUsePlaceAdapter(this, helper);
		adapter.setPlaces(helper.getPlaces());
		listView.setAdapter(adapter);

		addButton = (Button) findViewById(R.id.add_often_use_place);
		addButton.setOnClickListener(addPlaceClickListener);

		// Called last, once the list view, adapter and add button are all in place.
		helper.afterViewsCreated();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activity重新激活后刷新常用地点列表和添加按钮状态
		adapter.setPlaces(helper.getPlaces());
		// onResume also runs right after onCreate, so this is where the add button first gets its
		// enabled state; it also picks up places added or changed in RouteSelectPoiActivity.
		adapter.notifyDataSetChanged();
		addButton.setEnabled(helper.canAddPlace());
	}

	/**
	 * 刷新常用地点列表
	 */
	public final void initAppIfNeeded() {

		// Unlike onResume this leaves the add button's enabled state unchanged; the rename dialog
		// calls it after a save or a cancel.
		adapter.setPlaces(helper.getPlaces());
		adapter.notifyDataSetChanged();
	}

	public final RouteCommonUsePlaceHelper getHelper() {
		return helper;
	}


	/**
	 * 常用地点设置->修改和删除选择的弹出框类
	 */
	public class CommonUsePlaceSettingEditDialog extends Dialog {
		/**
		 * Menu for one place; index is the place's list position and is sent to the picker as
		 * parentDataIndex when re-selecting.
		 */
		private Context context;
		private ListView listView;
		private NaviPlace place;
		private int index;

		public CommonUsePlaceSettingEditDialog(Context context, NaviPlace place,
				int index) {
			super(context, R.style.Dialog);
			this.context = context;
			this.place = place;
			this.index = index;
			setCanceledOnTouchOutside(true);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_common_use_place_edit);
			TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
			dialogTitle.setText("选择操作");

			listView = (ListView) findViewById(R.id.listView);
			// The item order is fixed: 0 re-select location, 1 rename, 2 delete; the switch in
			// itemClickListener depends on this order.
			List<String> list = new ArrayList<String>();
			list.add("重选位置");
			list.add("修改名称");
			list.add("删除");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					R.layout.common_use_place_list_item, R.id.itemtext, list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
			int heightOffset = (int) context.getResources().getDimension(
					R.dimen.dialog_top_title_height);
			// Sizes the list to its items, offset by the dialog title height.
			UICommonUtil.adjustListViewHeight(context, listView, heightOffset);
		}

		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The follow-up activity or dialog is started before this menu dismisses itself; a
				// position outside 0 to 2 just closes the menu.
				switch (position) {
				case 0:

					Intent intent = new Intent(RouteCommonUsePlaceActivity.this,
							RouteSelectPoiActivity.class);

					intent.putExtra("parentSourceType", 12);

					intent.putExtra("parentAction", 1);

					// Tells the picker which existing entry to overwrite.
					intent.putExtra("parentDataIndex", index);

					RouteCommonUsePlaceVO placeInfo = helper.getCommonUsePlaceVO();

					intent.putExtra("startName", placeInfo.getStartName());
					intent.putExtra("startLat", placeInfo.getStartLat());
					intent.putExtra("startLon", placeInfo.getStartLon());

					intent.putExtra("endName", placeInfo.getEndName());
					intent.putExtra("endLat", placeInfo.getEndLat());
					intent.putExtra("endLon", placeInfo.getEndLon());

					startActivity(intent);

					break;
				case 1:
					// The rename and delete dialogs receive the same NaviPlace object, so their
					// edits act on the instance shown in the list.
					new CommonUsePlaceSettingModifyDialog(context, place)
							.show();
					break;
				case 2:
					new CommonUsePlaceSettingDeteleDialog(context, place)
							.show();
					break;
				}
				dismiss();
			}
		};
	}

	/**
	 * 常用地点设置->删除地点弹出框类
	 */
	public class CommonUsePlaceSettingDeteleDialog extends Dialog {

		private Context context;
		private NaviPlace place;

		public CommonUsePlaceSettingDeteleDialog(Context context, NaviPlace place) {
			super(context, R.style.Dialog);
			this.context = context;
			this.place = place;

			setCanceledOnTouchOutside(true);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dual_button_msg_dialog);

			TextView title = (TextView) findViewById(R.id.dual_button_msg_title);
			title.setText("提示");

			// The message text is moved to the left with a 15dp left margin by replacing its
			// layout params; the dp value is converted to pixels with the activity's display
			// metrics.
			TextView contentText = (TextView) findViewById(R.id.dual_button_msg_description1);
			RelativeLayout.LayoutParams contentTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			contentTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			int margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 15,
					RouteCommonUsePlaceActivity.this.getResources()
							.getDisplayMetrics());
			contentTextParams.setMargins(margin, 0, 0, 0);
			contentText.setLayoutParams(contentTextParams);
			contentText.setText("确定删除？");
			UICommonUtil.adaptTextSize(context, contentText);

			Button updateBtn = (Button) findViewById(R.id.dual_button_msg_updateBtn);
			updateBtn.setText("确定");

			Button cancelBtn = (Button) findViewById(R.id.dual_button_msg_cancelBtn);
			cancelBtn.setText("取消");

			// 点击事件响应
			updateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// On success the list and add button are refreshed and the dialog closes; on
					// failure a retry message shows and the early return keeps the dialog open so
					// the user can retry or cancel.
					if (RouteCommonUsePlaceHelper.removePlace(place)) {
						// adapter and addButton here are the activity's fields, since this dialog
						// declares neither.
						adapter.setPlaces(helper.getPlaces());
						adapter.notifyDataSetChanged();
						addButton.setEnabled(helper.canAddPlace());
					} else {
						helper.showMessage(context, "操作出现问题,请重试");
						return;
					}
					dismiss();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}

	}

	/**
	 * 常用地点设置->修改地点弹出框类
	 */
	public class CommonUsePlaceSettingModifyDialog extends Dialog {

		private Context context;
		private EditText editText;
		private NaviPlace place;

		public CommonUsePlaceSettingModifyDialog(Context context,
				NaviPlace place) {
			super(context, R.style.Dialog);
			this.context = context;
			// The layout is set in the constructor, so the views already exist when onCreate looks
			// them up.
			setContentView(R.layout.dialog_common_use_place_modify);
			this.place = place;
			setCanceledOnTouchOutside(true);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText("编辑名称");

			editText = (EditText) findViewById(R.id.content_edit);
			// The cursor is put at the end of the existing name; the null check guards length()
			// for places without a name.
			editText.setText(place.getName());
			if (place.getName() != null) {
				editText.setSelection(place.getName().length());
			}
			// Input is capped at 5 characters, matching the hint text.
			editText.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(5) });// 限制输入
			editText.setHint("例如:小猪家(最多五个字)");

			TextView content = (TextView) findViewById(R.id.content_text_view);
			content.setText("地点:" + place.getAddress());
			content.setVisibility(View.VISIBLE);

			Button sureBtn = (Button) findViewById(R.id.sureBtn);
			Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
			cancelBtn.setText("以后再说");

			// 取消按钮
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					// Refreshes the list even though nothing was saved.
					initAppIfNeeded();
				}
			});

			// 保存按钮
			sureBtn.setOnClickListener(sureClickListener);

		}

		@Override
		public void show() {
			// The soft input mode is set after super.show(), once the window exists, so the
			// keyboard opens with the dialog.
			super.show();
			// 显示时弹出软键盘
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		@Override
		public void dismiss() {
			// 关闭时隐藏此界面的软键盘
			InputMethodManager input = (InputMethodManager) RouteCommonUsePlaceActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the edit field's window token before closing; both buttons
			// and an outside-touch cancel close through this method.
			input.hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			super.dismiss();
		}

		private View.OnClickListener sureClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nameString = RouteCommonUsePlaceHelper
						.getInputText(editText);
				// Null or empty input keeps the dialog open with a "name cannot be empty" message.
				if (nameString == null || nameString.length() == 0) {
					helper.showMessage(context, "名称不能为空");
					return;
				} else {
					// An unchanged name skips the update and just closes the dialog.
					if (!nameString.equals(place.getName())) {
						String oldName = place.getName();
						// The new name is set on the shared place before updatePlace; on failure
						// the old name is restored so the listed object matches what is stored,
						// and the dialog stays open.
						place.setName(nameString);
						if (RouteCommonUsePlaceHelper.updatePlace(place)) {
							initAppIfNeeded();
						} else {
							place.setName(oldName);
							helper.showMessage(context, "操作出现问题,请重试");
							return;
						}
					}
				}
				dismiss();
			}
		};
	}

}
