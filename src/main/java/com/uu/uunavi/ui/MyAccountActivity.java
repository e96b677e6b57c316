/*
 * Shows the account's uucode from the intent along with password status and the bound phone
 * number. Each onResume shows a progress dialog, then a new thread asks AccountModule whether a
 * password is set and for the bind-phone result, and posts the outcome back to the UI thread. That
 * runnable dismisses the dialog before updating the views. The phone row opens BindPhoneActivity
 * with the current number, the password row opens ModifyPasswordActivity, and the right title
 * button calls backToMain.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.account.AccountModule;
import com.uu.account.beans.AccountBindPhone;
import com.uu.account.beans.AccountBindPhoneResult;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.MyAccountHelper;
import com.uu.uunavi.util.UICommonUtil;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	
	protected TextView uucodeView;
	RelativeLayout phoneLayout;
	TextView phoneView;
	TextView modifyPasswordView;
	String phoneNumber = "";
	boolean passwordSet;
	private String uucode;
	MyAccountHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_account);
		
		uucode = getIntent().getStringExtra("uucode");
		
		// 初始化头
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView titleTextView = (TextView) headLayout
				.findViewById(R.id.common_title_name);
		titleTextView.setText(getResources().getString(R.string.myAccount));
		View backBtn = findViewById(R.id.common_title_back);
		backBtn.setOnClickListener(this);
		ImageButton rightBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		
		modifyPasswordView = (TextView)findViewById(R.id.modify_password);
		uucodeView = (TextView)findViewById(R.id.uucode_tv);
		phoneLayout = (RelativeLayout)findViewById(R.id.phone_number_layout);
		phoneLayout.setOnClickListener(this);
		phoneView = (TextView)findViewById(R.id.phone_number_tv);
		RelativeLayout passwordLayout = (RelativeLayout)findViewById(R.id.password_layout);
		passwordLayout.setOnClickListener(this);

		uucodeView.setText(uucode);
		
		helper = new MyAccountHelper(MyAccountActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume already runs on the UI thread, so this runnable executes immediately rather
		// than being queued.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Resources res = getResources();
				// 显示等待对话框
				MyAccountHelper.showProgressDialog(MyAccountActivity.this, res.getString(R.string.pleawse_wait),
						res.getString(R.string.saftyMailLoading), false, null);
			}
		});
		// A fresh query runs on every resume, so returning from the bind or password screens
		// refreshes the displayed state.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					AccountModule.getInstance();
					// passwordSet is written on this worker thread and later read by the posted
					// runnable and by onClick.
					passwordSet = AccountModule.isPasswordSet();
					AccountModule.getInstance();
					final AccountBindPhoneResult accountBindPhone = AccountModule.getBindPhoneResult();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// 关闭等待对话框
							MyAccountHelper.dismissProgressDialog();
							// When a password already exists, modifyPasswordView is hidden;
							// otherwise it is shown.
							if (passwordSet) {
								modifyPasswordView.setVisibility(View.GONE);
							} else{
								modifyPasswordView.setVisibility(View.VISIBLE);
							}
							// A null result leaves the phone row as it was; the dialog has already
							// been dismissed above.
							if (accountBindPhone == null) {
								return;
							}
							if (accountBindPhone.isSuccess()){
								// A number is shown only when both hasBindPhone and isBound hold.
								phoneLayout.setEnabled(true);
								phoneView.setVisibility(View.VISIBLE);
								if (accountBindPhone.hasBindPhone() && accountBindPhone.isBound()) {
									AccountBindPhone bindPhone = accountBindPhone.getBindPhone();
									phoneNumber = bindPhone.getMobile();
									phoneView.setText(UICommonUtil.formatPhoneNumber(phoneNumber));
									phoneView.setTextColor(getResources().getColor(R.color.grey_text_color));
								} else {
									//未绑定手机号
									phoneNumber = "";
									phoneView.setText(getResources().getString(R.string.noBind));
									phoneView.setTextColor(getResources().getColor(R.color.station_icon_color));
								}
							} else {
								//网络出错
								phoneLayout.setEnabled(false);
								phoneView.setVisibility(View.GONE);
								helper.showToast(getResources().getString(R.string.net_error));
							}
						}
					});
					
				} catch (Exception e) {
					// Any exception from AccountModule still dismisses the dialog and shows the
					// network error toast.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// 关闭等待对话框
							MyAccountHelper.dismissProgressDialog();
							helper.showToast(getResources().getString(R.string.net_error));
						}
					});
				
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	@Override
	public void onClick(View v) {
		// Created on every click but used only by the phone and password branches.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.common_title_back:
			finish();
			break;
		case R.id.common_title_right_btn:
			backToMain();
			break;
		case R.id.phone_number_layout:
			intent.setClass(this, BindPhoneActivity.class);
			intent.putExtra("phoneNum", phoneNumber);
			startActivity(intent);
			break;
		case R.id.password_layout:
			intent.setClass(this, ModifyPasswordActivity.class);
			// A set password is changed, else set: the screen's "modifyPassword" mode.
			intent.putExtra("modifyPassword", passwordSet);
			startActivity(intent);
		break;
		default:
			break;
		}
		
	}

}
