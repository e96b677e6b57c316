/*
 * Runs the "my" page, which has an account header, rows that open the user's saved data and
 * settings screens, and badges for new messages. onCreate binds every view and click listener,
 * then creates a MyUUHelper with this activity. onResume asks the helper to refresh, and the
 * page's public update methods (updateUserInfo, setHeadImage and the badge setters) hand their
 * view changes to runOnUiThread, so they may be called from any thread. onClick sends each row to
 * its screen, and the login state or the stored "login_type" setting decides which screen that is.
 * onDestroy releases the helper and clears the field, so the helper is only usable between
 * onCreate and onDestroy.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.account.AccountModule;
import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.MyUUHelper;

/**
 * 我的优网
 *
 */
public class MyUUActivity extends BaseActivity implements View.OnClickListener {

	// 顶部图片
	private ImageView userIcon;
	// 登陆布局
	private RelativeLayout loginLayout;
	// 用户头像
	private ImageView headImage;

	// 注册/登陆
	private TextView registerLoginText;

	// 昵称
	private TextView nickNameText;

	// 系统消息
	private RelativeLayout systemMessageLayout;
	// 标记点
	private RelativeLayout markPointLayout;
	// 常用地点
	private RelativeLayout commonPlacesLayout;
	// 轨迹点
	private RelativeLayout trackPointLayout;
	// 我的车辆
	private RelativeLayout myCarLayout;

	// e眼点
	private RelativeLayout eeyeLayout;
	// 错误记录
	private RelativeLayout errorHistoryLayout;
	// 系统消息提示图片
	private ImageView systemNewMsgImage;
	// 错误记录信息提示图片
	private ImageView feedbackNewMsgImage;
	
	// 界面逻辑、数据处理辅助类
	private MyUUHelper uuHelper;
	
	/**
	 * Badge beside the settings button, shown or hidden only through setSysNewsVisible.
	 */
	private ImageView updateSysNewsImage;
	// 修改个人信息请求码
	private final int requestCode = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find no views and
		// the casts and listener calls fail.
		setContentView(R.layout.user_my_uu);
	
		// 新消息提示
		systemNewMsgImage = (ImageView) findViewById(R.id.system_newMsg);
		feedbackNewMsgImage = (ImageView) findViewById(R.id.feedback_newMsg);
		// 用户信息
		loginLayout = (RelativeLayout)findViewById(R.id.loginLayout);
		userIcon = (ImageView) findViewById(R.id.showIcon);
		headImage = (ImageView) findViewById(R.id.headShowImage);
		registerLoginText = (TextView) findViewById(R.id.register_login);
		nickNameText = (TextView) findViewById(R.id.nickNameText);
		// 系统信息、标记点、常用地点、轨迹点、我的车辆
		systemMessageLayout = (RelativeLayout) findViewById(R.id.system_message);
		markPointLayout = (RelativeLayout) findViewById(R.id.user_mark_point);
		commonPlacesLayout = (RelativeLayout) findViewById(R.id.user_often_use_places);
		trackPointLayout = (RelativeLayout) findViewById(R.id.user_track_point);
		myCarLayout = (RelativeLayout) findViewById(R.id.my_car);
		eeyeLayout = (RelativeLayout)findViewById(R.id.eeye_layout);
		
		// 错误记录
		errorHistoryLayout = (RelativeLayout) findViewById(R.id.user_error_histroy);
		
		// 返回
		findViewById(R.id.my_uu_back).setOnClickListener(this);
		
		// 设置
		findViewById(R.id.setting_btn).setOnClickListener(this);
		// 有新消息提示图标
		updateSysNewsImage =(ImageView) findViewById(R.id.update_sysNews);
		
		// 注册监听
		loginLayout.setOnClickListener(this);
		// The login layout and this text share one case in onClick, so tapping either gives the
		// same navigation.
		registerLoginText.setOnClickListener(this);
		systemMessageLayout.setOnClickListener(this);
		markPointLayout.setOnClickListener(this);
		commonPlacesLayout.setOnClickListener(this);
		trackPointLayout.setOnClickListener(this);
		myCarLayout.setOnClickListener(this);
		eeyeLayout.setOnClickListener(this);
		// The back and settings views got their listeners directly above, so every id handled in
		// onClick is registered.
		errorHistoryLayout.setOnClickListener(this);
		
		// 实例化界面逻辑、辅助类
		uuHelper = new MyUUHelper(this);
	}
	
	/**
	 * 更新用户登录信息显示
	 * @param loginType  登陆类型
	 * @param uuNumString 用户名
	 * @param nickNameString 昵称
	 */
	public final void updateUserInfo(final int loginType , final String uuNumString, final String nickNameString) {
		// runOnUiThread runs the block at once when already on the UI thread and otherwise posts
		// it, so callers on worker threads can use this safely.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both signed-in branches need ValueUtil.isNotEmpty to accept uuNumString. Any other login
				// type, or a number it rejects, shows the register/login entry and hides the name
				// and images.
				if (loginType == AccountModule.LOGIN_STATE_ONLINE && ValueUtil.isNotEmpty(uuNumString)) {
					registerLoginText.setVisibility(View.GONE);
					userIcon.setVisibility(View.VISIBLE);
					headImage.setVisibility(View.VISIBLE);

					// 设置昵称，如果昵称为空，则给予提示
					String nickNameStr = nickNameString;
					// When ValueUtil.isNotEmpty rejects the nickname, the not_has_nikename text is shown
					// instead, so the name line never stays blank.
					if (!ValueUtil.isNotEmpty(nickNameString)) {
						nickNameStr = getResources().getString(R.string.not_has_nikename);;
					}
					nickNameText.setVisibility(View.VISIBLE);
					nickNameText.setText(nickNameStr);
				} else if(AccountModule.LOGIN_STATE_OFFLINE == loginType && ValueUtil.isNotEmpty(uuNumString)) {
					// The offline branch leaves the header looking the same as online; the two
					// states differ only in onClick, where just the online state opens the detail
					// screen.
					registerLoginText.setVisibility(View.GONE);
					userIcon.setVisibility(View.VISIBLE);
					headImage.setVisibility(View.VISIBLE);

					nickNameText.setVisibility(View.VISIBLE);
					// 设置昵称，如果昵称为空，则给予提示
					if (!ValueUtil.isNotEmpty(nickNameString)) {
						nickNameText.setText(getResources().getString(R.string.not_has_nikename));
					} else {
						nickNameText.setText(nickNameString);
					}
					
				} else {
					// Reached for the logout state, for any unknown login type, or when the number
					// is empty, so a signed-in state without a number still shows the
					// register/login entry.
					registerLoginText.setVisibility(View.VISIBLE);
					nickNameText.setVisibility(View.GONE);
					userIcon.setVisibility(View.GONE);
					headImage.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * A null bitmap falls back to the default photo drawable, so the view never keeps an earlier
	 * user's picture because no new one was given.
	 */
	public final void setHeadImage(final Bitmap headBitmap) {

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (headBitmap != null) {
					headImage.setImageBitmap(headBitmap);
				} else {
					headImage.setImageDrawable(getResources().getDrawable(R.drawable.user_uu_default_photo_imageview));
				}

				// Called after either branch, so the helper is told once for each head image
				// applied, default or not.
				MyUUHelper.onHeadImageShown();
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, including right after onCreate, so the header
		// and badges are reloaded each time the page becomes visible.
		uuHelper.refresh();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is released after super.onDestroy and the field is then nulled; a later
		// reloadUserInfo or initAppIfNeeded call hits a NullPointerException, which their catch
		// blocks absorb.
		uuHelper.release();
		uuHelper = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * 有新消息时的提示
	 */
	public final void setSysNewsVisible(final boolean visible) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (visible) {
					updateSysNewsImage.setVisibility(View.VISIBLE);
				} else {
					updateSysNewsImage.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public final void setSystemNewMsgVisible(final int newMsgCount) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only a positive count shows the badge; zero or a negative count hides it.
				if (newMsgCount > 0) {
					systemNewMsgImage.setVisibility(View.VISIBLE);
				} else {
					systemNewMsgImage.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public final void setFeedbackNewMsgVisible(final int newMsgCount) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (newMsgCount > 0) {
					feedbackNewMsgImage.setVisibility(View.VISIBLE);
				} else {
					feedbackNewMsgImage.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One Intent is built per click and filled by whichever case matches; the back case never
		// uses it.
		Intent intent= new Intent();
		switch (id) {
		case R.id.my_uu_back:// 返回键
			finish();
			break;
		case R.id.setting_btn:// 设置
			intent.setClass(this, SettingActivity.class);
			// SINGLE_TOP reuses a SettingActivity already on top instead of stacking another, and
			// NO_USER_ACTION stops this activity from getting onUserLeaveHint for this switch.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			break;
		case R.id.loginLayout: 
		case R.id.register_login://注册登录
			
			// 如果登陆上，就跳转到用户详细界面
			if (uuHelper.getLoginState() == AccountModule.LOGIN_STATE_ONLINE) {
				// Only the online state opens the detail screen, with requestCode 1000; offline
				// and logout both fall to the login choice below.
				intent.setClass(this, UserDetailInfoActivity.class);
				this.startActivityForResult(intent, requestCode);
			} else {
				// The stored "login_type" picks the login screen. Only AccountModule.LOGIN_TYPE_PASSWORD opens
				// LoginActivity; any other value opens VerificationCodeLoginActivity.
				if (UserSettingManager.getIntSetting("login_type") == AccountModule.LOGIN_TYPE_PASSWORD) {
					intent.setClass(this, LoginActivity.class);
				} else {
					intent.setClass(this, VerificationCodeLoginActivity.class);
				}
				startActivity(intent);
			}
			break;
		case R.id.system_message://系统信息
			intent.setClass(this, SystemMsgActivity.class);
			// Opened for a result with request code 0, which is not the one used for the user
			// detail screen.
			this.startActivityForResult(intent, 0);

			break;
		case R.id.user_mark_point://标记点
			intent.setClass(this, CollectionMarkPointActivity.class);
			startActivity(intent);
			break;
		case R.id.user_often_use_places://常用地点
			// The "activity" extra tells the common places screen which page opened it.
			intent.putExtra("activity", "MyUUActivity");
			intent.setClass(this, RouteCommonUsePlaceActivity.class);
			startActivity(intent);
			break;
		case R.id.user_track_point://轨迹点
			intent = new Intent();
			intent.setClass(this, CollectionMyTrackActivity.class);
			startActivity(intent);
			break;
		case R.id.my_car://我的车辆
			// 未登录跳转到登录界面
			if(uuHelper.getLoginState() == AccountModule.LOGIN_STATE_LOGOUT) {
				
				// Only the logout state is sent to log in here; an offline user goes on to the
				// vehicle count check like an online one.
				if (UserSettingManager.getIntSetting("login_type") == AccountModule.LOGIN_TYPE_PASSWORD) {
					intent.setClass(this, LoginActivity.class);
				} else {
					intent.setClass(this, VerificationCodeLoginActivity.class);
				}
				startActivity(intent);
				
			} else if (MyUUHelper.getVehicleCount() > 0) {
				// 已绑定车辆
				intent.setClass(this, VehicleActivity.class);
				// A vehicle count above zero opens the vehicle list; zero goes to the edit screen
				// below.
				startActivity(intent);
			} else {
				// 未绑定车辆
				intent.setClass(this, EditVehilceInfoActivity.class);
				// FormType 3 is the mode this page passes when the edit screen is opened with no
				// vehicle bound.
				intent.putExtra("FormType", 3);
				startActivity(intent);
			}
			break;
		case R.id.eeye_layout:// E眼点
			intent.setClass(this, CollectionEeyeActivity.class);
			startActivity(intent);
			break;
			
		case R.id.user_error_histroy://错误历史
			Intent feedback = new Intent();
			feedback.setClass(this, FeedbackActivity.class);
			// SINGLE_TOP reuses a FeedbackActivity already on top; this case builds its own Intent
			// rather than the shared one.
			feedback.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(feedback);
			break;
			
		default:
			break;
		}
	}
	
	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		// Back finishes the page here, and super.onKeyDown still runs for every key, so its result
		// is what the method returns.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 初始化用户信息
	 */
	public final void initAppIfNeeded() {
		// Any exception from loading is printed and swallowed, so a failed load leaves the header
		// as it was last shown.
		try {
			uuHelper.loadUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新加载用户信息
	 */
	public final void reloadUserInfo() {
		try {
			// Same call and handling as initAppIfNeeded, so either entry point gives the same
			// reload.
			uuHelper.loadUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
