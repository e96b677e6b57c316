/*
 * Map screen that displays the user's mark points and lets one be deleted. onCreate drives
 * MarkPointMapHelper in a fixed order (init map view, load points, show them), and onDestroy
 * releases it. Choosing a point in a popup opens SelectOptionDialog, whose only option opens
 * DeleteDialog. Confirming deletes through the cloud service when the account is logged in and not
 * offline, and locally otherwise. The deleteDialogShowing flag is shared by both dialogs so that
 * at most one delete dialog is open at a time.
 */
package com.uu.uunavi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.account.AccountModule;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.base.INormalPopupActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.MapHelper;
import com.uu.uunavi.ui.helper.MarkPointMapHelper;
import com.uu.uunavi.util.UICommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MarkPointOnMapActivity extends MapActivity implements
		INormalPopupActivity {
	/** 标记点操作类 */
	private MarkPointMapHelper markPointMapHelper = new MarkPointMapHelper(this);
	/* 是否有delete操作的对话框 */
	private boolean deleteDialogShowing;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_point_map);
		((TextView) findViewById(R.id.common_title_name)).setText("地图");
		((ImageButton) findViewById(R.id.common_title_back))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MarkPointOnMapActivity.this.finish();
					}
				});
		ImageButton btn = (ImageButton) findViewById(R.id.common_title_right_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMain();
			}
		});
		// The map view must be initialised before points are loaded and drawn onto it.
		markPointMapHelper.initMapView();
		markPointMapHelper.initMarkPoints();
		markPointMapHelper.showMarkPoints();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume turns the inherited map layer off again.
		setMapLayerVisible(false);
	}

	/*
	 * @see com.uu.uunavi.ui.base.MapActivity#getMapHelper()
	 */
	@Override
	protected final MapHelper getMapHelper() {
		// The base MapActivity works through this helper, the same instance built at field
		// initialisation.
		return markPointMapHelper;
	}

	@Override
	protected final void onMapReady() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper only after the base class has torn down.
		markPointMapHelper.release();
	}

	/*
	 * 选择操作类型
	 */
	@Override
	public final void onPopupItemClick(NormalContentAdapter adapter, Object obj) {
		// The popup item object is cast to UserMarkPointInfoBo, so any other type passed here
		// throws ClassCastException.
		new SelectOptionDialog(this, (UserMarkPointInfoBo) obj).show();
	}

	/**
	 * Confirmation dialog for deleting one mark point. While it is open, deleteDialogShowing stays
	 * true, and dismiss resets it to false.
	 */
	class DeleteDialog extends Dialog {
		protected Context context;
		private UserMarkPointInfoBo markPoint;

		public DeleteDialog(Context context, UserMarkPointInfoBo markPoint) {
			super(context, R.style.DeleteDialog);
			this.context = context;
			this.markPoint = markPoint;
			setCanceledOnTouchOutside(true);
		}

		/**
		 * Standard Android on create method that gets called when the activity
		 * initialized.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.common_dialog_textview);
			deleteDialogShowing = true;
			TextView tView = ((TextView) findViewById(R.id.contentTip));
			tView.setText(R.string.sure_delete_data);
			
			UICommonUtil.adaptTextSize(context, tView);
			Button sureBtn = (Button) findViewById(R.id.sureBtn);
			Button cancelBtn = (Button) findViewById(R.id.cancelBtn);

			sureBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The status is set on the object before either delete call, so it is changed
					// even if the deletion then fails.
					markPoint.setStatus(8);
					String uid = AccountModule.getInstance()
							.getUid();
					int loginState = AccountModule.getInstance()
							.getLoginState();

					// The cloud path is taken only when the uid is non-empty and the login state
					// is not offline; a missing uid or an offline state falls back to a local
					// delete.
					if(((!TextUtils.isEmpty(uid)) && (AccountModule.LOGIN_STATE_OFFLINE != loginState))) {
						if (CloudMarkPointService.deleteCloudMarkPoint(markPoint)) {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									markPointMapHelper.removeMarkPoint((markPoint));
									Toast.makeText(context,
											R.string.deleteSuccess,
											Toast.LENGTH_SHORT).show();
								}
							});
							// Sync starts only after a successful cloud delete; a failure just
							// shows the toast.
							CloudDataSynServer.getInstance().startSync();
						}
						else {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(context,
											R.string.deleteFaild,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						if (CloudMarkPointService.deleteLocalMarkPoint(markPoint)) {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									markPointMapHelper.removeMarkPoint((markPoint));
									Toast.makeText(context,
											R.string.deleteSuccess,
											Toast.LENGTH_SHORT).show();
								}
							});
							CloudDataSynServer.getInstance().startSync();
						}
						else {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(context,
											R.string.deleteFaild,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					// The dialog closes whatever the outcome, which also clears
					// deleteDialogShowing.
					dismiss();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		@Override
		public void dismiss() {
			super.dismiss();
			// The flag is cleared after the dialog is dismissed, so a later Delete choice can open
			// a new dialog.
			deleteDialogShowing = false;
		}
	}


	/**
	 * Action picker for one mark point. Its list holds only Delete, so position 0 is the only case
	 * handled.
	 */
	class SelectOptionDialog extends Dialog {
		private Activity ownerActivity;
		private ListView optionListView;
		private ArrayAdapter<String> optionAdapter;
		private UserMarkPointInfoBo markPoint;

		public SelectOptionDialog(Activity ownerActivity, UserMarkPointInfoBo markPoint) {
			super(ownerActivity, R.style.DeleteDialog);
			setCanceledOnTouchOutside(true);
			this.ownerActivity = ownerActivity;
			this.markPoint = markPoint;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.common_dialog_listview);
			((TextView) findViewById(R.id.dialogTitle)).setText(ownerActivity
					.getResources().getString(R.string.select_option));

			optionListView = (ListView) findViewById(R.id.listView);

			List<String> list = new ArrayList<String>();
			String temp = "";
			list.clear();
			temp = ownerActivity.getResources().getString(R.string.delete);
			list.add(temp);

			// The adapter is null on first creation; later the existing adapter is only notified.
			if (optionAdapter == null) {
				optionAdapter = new ArrayAdapter<String>(ownerActivity,
						R.layout.common_dialog_listview_item_textview,
						R.id.itemtext, list);
				optionListView.setAdapter(optionAdapter);
			} else {
				optionAdapter.notifyDataSetChanged();
			}

			optionListView.setOnItemClickListener(itemClickListener);

			// Sizes the list to its items, using the dialog title height as an offset.
			UICommonUtil.adjustListViewHeight(
					ownerActivity,
					optionListView,
					(int) ownerActivity.getResources().getDimension(
							R.dimen.dialog_top_title_height));
		}

		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					// Skips opening a second delete dialog while one is already showing; setting
					// the flag before show() blocks a repeated tap.
					if (deleteDialogShowing == false) {
						deleteDialogShowing = true;
						new DeleteDialog(ownerActivity, markPoint).show();
					}
					break;
				}
				// The picker closes after every item tap, handled or not.
				dismiss();
			}
		};
	}

}
