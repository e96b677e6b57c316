/*
 * Settings menu that sends each tapped entry to its own screen and shows a new-version dot. The
 * title back button and the four entries all use this activity as their click listener, and
 * onClick tells them apart by view id. The dot is turned on in onResume when VersionManager
 * reports a new version. It is also updated through a HelpInfoListener that is registered with
 * HelpManager in onCreate and removed in onDestroy.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.setting.HelpInfoListener;
import com.uu.uunavi.biz.mine.setting.HelpManager;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.ui.base.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	ImageView sysNewsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_layout);
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.setting_title);
		TextView tvTitle=(TextView) rl.findViewById(R.id.common_title_name);
		tvTitle.setText("设置");
		// Every tappable view shares this activity as listener, so a new entry also needs a
		// matching case in onClick.
		rl.findViewById(R.id.common_title_back).setOnClickListener(this);
		((TextView)findViewById(R.id.app_setting_volume_layout)).setOnClickListener(this);
		((TextView)findViewById(R.id.app_setting_map_layout)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.app_setting_help_layout)).setOnClickListener(this);
		((TextView)findViewById(R.id.setting_individuality_customization_layout)).setOnClickListener(this);
		
		sysNewsView = (ImageView) findViewById(R.id.setting_sysNews);
		// The same listener instance is removed in onDestroy, so HelpManager stops calling into
		// this screen once it is gone.
		HelpManager.getInstance().addListener(helpInfoListener);
	}

	public void onClick(View v) {
		int id = v.getId();
		// A fresh Intent is built on every click; the back case leaves it unused.
		Intent intent = new Intent();
		switch (id) {
		case R.id.common_title_back: {
			finish();
			break;
		}
		case R.id.app_setting_map_layout: {
			intent.setClass(this, SettingMapActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.app_setting_volume_layout: {
			intent.setClass(this, SettingVolumeActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_individuality_customization_layout: {
			//个性化定制
			intent.setClass(this, CustomSettingActivity.class);
			startActivity(intent);
			break;
		}
		
		case R.id.app_setting_help_layout: {
			intent.setClass(this, AboutUUActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(VersionManager.getInstance().hasNewVersion())
		{
			// onResume only turns the dot on. Only onNewsStateChanged can hide it again.
			sysNewsView.setVisibility(View.VISIBLE);
		}
	}
	private HelpInfoListener helpInfoListener= new HelpInfoListener() {
		// Help content changes do not affect this screen; only the news state is acted on.
		public final void onHelpInfoChanged() {
		}
		public final void onNewsStateChanged() {
			final SettingActivity activity=SettingActivity.this;
			try{
				// runOnUiThread runs the block at once on the UI thread or posts it there, so the
				// view is only touched from the UI thread.
				activity.runOnUiThread(new Runnable(){
					public void run() {
						if(VersionManager.getInstance().hasNewVersion()){
							sysNewsView.setVisibility(View.VISIBLE);
						}else{
							sysNewsView.setVisibility(View.GONE);
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	protected void onDestroy() {
		super.onDestroy();
		HelpManager.getInstance().removeListener(helpInfoListener);
	}
	
}
