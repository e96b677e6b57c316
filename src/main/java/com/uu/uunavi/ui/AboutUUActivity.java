/*
 * Shows the about page: WeChat, QQ, Weibo and hotline texts filled from the help info held by
 * HelpInfoManager, plus rows that open sharing, rating, dialing and version info. onCreate
 * registers helpInfoListener with HelpManager and onDestroy removes it; the listener posts its
 * work through runOnUiThread so views are only touched on the UI thread. Both onResume and the
 * listener call refreshHelpInfo. The hotline field keeps the whole semicolon-separated string
 * while the view shows only its first number, and the click handler splits it again to dial
 * directly or offer a choice.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.setting.HelpInfoListener;
import com.uu.uunavi.biz.mine.setting.HelpInfoManager;
import com.uu.uunavi.biz.mine.setting.HelpManager;
import com.uu.uunavi.biz.mine.update.Appraisement;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.AboutUUHelper;
import com.uu.uunavi.ui.vo.HelpVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于优优页面.
 */
public class AboutUUActivity extends BaseActivity implements View.OnClickListener {

	// 评分
	private Appraisement appraisement;

	private TextView weixinInfo;

	private TextView qqInfo;

	private TextView weiboInfo;

	private TextView hotlineNumber;

	private TextView hotlineInterval;

	/**
	 * Whole hotline string as received, numbers separated by ";". While it stays "" the hotline
	 * row does nothing on click and the interval text is never set.
	 */
	private String hotlineNumbers = "";

	ImageView newsBadge;

	private AboutUUHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_uu_layout);

		helper = new AboutUUHelper(this);

		// add listener for register help/system msg info
		HelpManager.getInstance().addListener(helpInfoListener);

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView common_title_name = (TextView) titleLayout
				.findViewById(R.id.common_title_name);
		common_title_name.setText(getString(R.string.about_uu));
		ImageButton common_title_back = (ImageButton) titleLayout
				.findViewById(R.id.common_title_back);
		common_title_back.setOnClickListener(this);

		RelativeLayout youyou_reveal = (RelativeLayout) findViewById(R.id.youyou_hotline);
		youyou_reveal.setOnClickListener(this);
		RelativeLayout recommend_friend = (RelativeLayout) findViewById(R.id.recommend_friend);
		recommend_friend.setOnClickListener(this);

		RelativeLayout youyou_score = (RelativeLayout) findViewById(R.id.youyou_score);
		youyou_score.setOnClickListener(this);

		weixinInfo = (TextView) findViewById(R.id.weixin_info);
		qqInfo = (TextView) findViewById(R.id.qq_info);
		weiboInfo = (TextView) findViewById(R.id.weibo_info);
		hotlineNumber = (TextView) findViewById(R.id.hotline_number);
		hotlineInterval = (TextView) findViewById(R.id.hotline_interval);

		RelativeLayout youyou_vision = (RelativeLayout) findViewById(R.id.youyou_vision);
		youyou_vision.setOnClickListener(this);
		newsBadge = (ImageView) findViewById(R.id.sysNews);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only shows the badge; hiding it is left to onNewsStateChanged, so a badge shown here
		// stays until that callback reports no new version.
		if (VersionManager.getInstance().hasNewVersion()) {
			newsBadge.setVisibility(View.VISIBLE);
		}
		// get new Help&Guides information and update UI
		refreshHelpInfo();
	}

	/**
	 * 帮助信息监听
	 */
	private HelpInfoListener helpInfoListener = new HelpInfoListener() {
		@Override
		public final void onHelpInfoChanged() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshHelpInfo();
				}
			});
		}

		@Override
		public final void onNewsStateChanged() {
			final AboutUUActivity activity = AboutUUActivity.this;
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (VersionManager.getInstance().hasNewVersion()) {
							activity.newsBadge.setVisibility(View.VISIBLE);
						} else {
							activity.newsBadge.setVisibility(View.GONE);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Each view is overwritten only when its new value is non-empty, so an empty value keeps what
	 * was shown before; with no help info (null) nothing changes.
	 */
	protected final void refreshHelpInfo() {
		HelpVo vo = HelpInfoManager.getInstance().getHelpInfo();
		if (vo != null) {
			// 微信信息
			if (!TextUtils.isEmpty(vo.getWeixinInfo())) {
				weixinInfo.setText(vo.getWeixinInfo());
			}
			// QQ信息
			if (!TextUtils.isEmpty(vo.getQqInfo())) {
				qqInfo.setText(vo.getQqInfo());
			}
			// 微博信息
			if (!TextUtils.isEmpty(vo.getWeiboInfo())) {
				weiboInfo.setText(vo.getWeiboInfo());
			}
			// 在线客服热线显示
			if (!TextUtils.isEmpty(vo.getHotlineNumber())) {
				hotlineNumbers = vo.getHotlineNumber();
				// For "a;b" the view shows "a" while hotlineNumbers keeps both for the click
				// handler.
				String[] pairs = hotlineNumbers.split(";");
				hotlineNumber.setText(pairs[0]);
			}
			// The interval is set only once some hotline number has been stored, in this call or
			// an earlier one.
			if (!TextUtils.isEmpty(vo.getHotlineInterval())
					&& ValueUtil.isNotEmpty(hotlineNumbers)) {
				hotlineInterval.setText(vo.getHotlineInterval());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 推荐好友
		case R.id.recommend_friend:
			AboutUUShareDialog dialog = new AboutUUShareDialog(this);
			dialog.show();
			break;
		// 我要打分
		case R.id.youyou_score:
			// Created on the first tap and reused on later ones.
			if (appraisement == null) {
				appraisement = new Appraisement(this, helper);
			}
			appraisement.show();
			break;
		case R.id.youyou_hotline:
			// The shown number, i.e. the first entry; used only when there is exactly one number.
			final String numberTemp = hotlineNumber.getText().toString();
			if (ValueUtil.isNotEmpty(hotlineNumbers)) {
				String[] pairs = hotlineNumbers.split(";");
				final List<String> list = new ArrayList<String>();
				for (int i = 0; i < pairs.length; i++) {
					list.add(pairs[i]);
				}

				// Java's split drops trailing empty pieces, so "a;" also gives one entry and dials
				// at once; break leaves the switch before the chooser is built.
				if (list.size() == 1) {
					Intent dialIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + numberTemp));
					this.startActivity(dialIntent);
					break;
				}
				// The chooser lists every number; the index it reports maps back into list to dial
				// that entry.
				AppSettingSelectCallNumDialog dialNumberChoiseDialog = new AppSettingSelectCallNumDialog(
						this, list,
						new AppSettingSelectCallNumDialog.DialogListener() {
							@Override
							public final void onNumberSelected(int index) {
								Intent dialIntent = new Intent(
										Intent.ACTION_DIAL, Uri.parse("tel:"
												+ list.get(index)));
								AboutUUActivity.this
										.startActivity(dialIntent);
							}
						});
				dialNumberChoiseDialog.show();
			}
			break;
		// 版本信息
		case R.id.youyou_vision:
			Intent versionInfoIntent = new Intent();
			versionInfoIntent.setClass(this, VersionInfoActivity.class);
			this.startActivity(versionInfoIntent);
			break;
		case R.id.common_title_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the listener keeps HelpManager from calling back into this finished activity.
		HelpManager.getInstance().removeListener(helpInfoListener);
		super.onDestroy();
	}

}
