/*
 * Lists the system notices kept by SystemMsgHelper. On each onResume the helper reloads the
 * messages and refreshes its views, and then the helper's message list is bound to a
 * SimpleModeAdapter. Item clicks, long clicks and the clear button are passed to the helper, and
 * the helper in turn calls setContentVisible to switch between the list and the empty-state
 * layout.
 */
package com.uu.uunavi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.SystemMsgHelper;

/**
 * 系统通告的界面
 */
public class SystemMsgActivity extends BaseActivity implements View.OnClickListener {
	private ListView msgListView;
	private RelativeLayout emptyLayout;
	private SystemMsgHelper msgHelper;
	private SimpleModeAdapter adapter;
	private TextView clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_layout);
		msgHelper = new SystemMsgHelper(SystemMsgActivity.this);
		msgHelper.init();

		// 标题栏
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView tv = (TextView) titleLayout
				.findViewById(R.id.common_title_name);
		tv.setText(com.uu.uunavi.R.string.menu_help_system_msg);

		ImageButton backBtn = (ImageButton) titleLayout
				.findViewById(R.id.common_title_back);
		clearButton = (TextView) titleLayout
				.findViewById(R.id.common_title_right_textview);
		clearButton.setText("清空");
		backBtn.setOnClickListener(SystemMsgActivity.this);
		clearButton.setOnClickListener(SystemMsgActivity.this);
		// view初始化
		msgListView = (ListView) findViewById(R.id.sysMsgListview);
		// Both list listeners forward only the position, leaving the lookup of the message to the
		// helper.
		msgListView.setOnItemClickListener(itemClickListener);
		msgListView.setOnItemLongClickListener(itemLongClickListener);
		msgListView.setHeaderDividersEnabled(false);
		msgListView.setFooterDividersEnabled(false);
		emptyLayout = (RelativeLayout) findViewById(R.id.no_result_msg_layout);

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			msgHelper.handleItemClick(position);
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			msgHelper.handleItemLongClick(position);
			// Returning true consumes the long press, so no ordinary click fires after it.
			return true;
		}

	};

	/**
	 * 是否展示内容页面。内容页面有item标题以及清空按钮
	 * 
	 * @param visible 是否展示内容页面
	 */
	public final void setContentVisible(final boolean visible) {
		// Posted to the UI thread so the helper may call this from any thread. The clear button is
		// hidden along with the list when the empty layout shows.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (visible) {
					emptyLayout.setVisibility(View.GONE);
					msgListView.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					msgListView.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);

				}
			}
		});

	}

	public final void initAppIfNeeded() {
		// The adapter is built on the first resume only; later resumes just notify the existing
		// adapter of changes.
		if (adapter == null) {

			adapter = new SimpleModeAdapter(this, msgHelper.getMessages());
			msgListView.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.common_title_back:
			finish();
			break;

		case R.id.common_title_right_textview:
			msgHelper.clearMessages();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The helper is released before the base class tears the activity down.
		msgHelper.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages are loaded before the views and the adapter are refreshed, so the refresh shows
		// the new data.
		msgHelper.loadMessages();
		msgHelper.updateViews();
		initAppIfNeeded();
	}

}
