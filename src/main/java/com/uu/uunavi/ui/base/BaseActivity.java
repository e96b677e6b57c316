/*
 * Serves as the common base for the app's activities. onCreate registers a lifecycle receiver for
 * the exit-app action, the activity's own class name and, unless a subclass opts out, the
 * back-to-main action, and it adds the activity to the application's list. An app-wide background
 * state, held in NormandyApplication.inBackground, is switched by onEnterBackground and
 * onEnterForeground, which several callbacks trigger: screen on and off, pending flags at resume
 * and pause, onStop without focus, the Home key and regained focus. Going to the background stops
 * sensors and either keeps locating with a 30-minute timer that may stop non-GPS locating later,
 * or stops locating at once; returning cancels the timer and restarts locating if it was stopped.
 */
package com.uu.uunavi.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.uu.common.beans.LocationInt;
import com.uu.common.hardware.ProviderFactory;
import com.uu.common.hardware.sensor.SensorProvider;
import com.uu.guide.RouteGuideBusiness;
import com.uu.uunavi.biz.guide.GuideManager;
import com.uu.uunavi.biz.hardware.SensorHelper;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.biz.screen.ScreenObserver;
import com.uu.uunavi.ui.EEyeActivity;
import com.uu.uunavi.ui.MainActivity;
import com.uu.uunavi.ui.NormandyApplication;
import com.uu.uunavi.ui.StartupActivity;
import com.uu.uunavi.ui.receiver.ActivityLifeCycleManagerReceiver;
import com.uu.uunavi.util.LogUtil;
import com.uu.view.ViewModule;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
	/**
	 * Checked in onResume: when true it is cleared and onEnterForeground runs.
	 */
	public boolean pendingScreenOn;
	/**
	 * Checked in onPause: when true it is cleared and onEnterBackground runs.
	 */
	public boolean pendingScreenOff;
	/**
	 * Null before the first onResume, true after the first and false after any later one.
	 */
	private Boolean firstLaunch;
	public boolean isForeground;
	/**
	 * Shared by all activities and guarded by locationLock; false means the background path has
	 * stopped locating.
	 */
	private static Boolean locationTracking = true;
	/**
	 * The pending 30-minute check from the last background switch, or null; onEnterForeground
	 * cancels it.
	 */
	private static Timer locationTimer;
	private static final Object locationLock = new Object();
	private ActivityLifeCycleManagerReceiver lifeCycleReceiver;
	/**
	 * Registered with ScreenObserver in onResume, so screen on and off drive the foreground and
	 * background switches.
	 */
	private ScreenObserver.ScreenStateListener screenStateListener = new ScreenObserver.ScreenStateListener() {

		@Override
		public final void onScreenOn() {
			onEnterForeground();
		}

		@Override
		public final void onScreenOff() {
			onEnterBackground();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册界面生命周期接收器
		lifeCycleReceiver = new ActivityLifeCycleManagerReceiver(this);
		IntentFilter filter = new IntentFilter();
		// 注册用于退出应用的广播Action
		filter.addAction("com.uu.uunavi.action.EXIT_APP");
		// 注册用于关闭本界面的广播Action

		filter.addAction(getComponentName().getClassName());
		// 是否需要注册用于返回首页的广播Action
		if (shouldRegisterBackToMain())
			filter.addAction("com.uu.uuavi.action.BACK_TO_MAIN");

		// Unregistered in onDestroy; the receiver is created per activity, so each instance
		// listens for its own class name.
		registerReceiver(lifeCycleReceiver, filter);

		// 将本界面压入引用栈
		NormandyApplication app = (NormandyApplication) this.getApplication();
		// Undone in onDestroy; closeActivities walks this same list.
		app.pushActivity(this);

		// 设置横竖屏显示方向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			SensorProvider.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			SensorProvider.setOrientation(Configuration.ORIENTATION_PORTRAIT);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initAppIfNeeded();
	}

	private void initAppIfNeeded() {
		// When no main activity is known and this is not the startup screen, e.g. an inner screen
		// brought back first, the application is initialised here.
		if (ViewModule.getInstance().getMainActivity() == null && !(this instanceof StartupActivity)) {
			// 如果从任务管理器启动，则mainActivity肯定不为空，同理如果第一次进入StartUpActivity也不该初始化
			((NormandyApplication) this.getApplication()).initApp();
		}

	}

	/**
	 * Subclasses return false to skip the back-to-main action and keep their screen open when it
	 * is broadcast.
	 */
	protected boolean shouldRegisterBackToMain() {
		return true;
	}

	public final void sendExitBroadcasts(Class<?>... classes) {
		// Each class name is sent as an action, matching the action every activity registers for
		// its own class name in onCreate.
		for (Class<?> cls : classes)
			sendBroadcast(new Intent(cls.getName()));
	}

	public final void backToMain() {
		MainActivity.prepareBackToMain();
		sendBroadcast(new Intent(
				"com.uu.uuavi.action.BACK_TO_MAIN"));
	}

	/**
	 * Closes the app's screens but the splash, which ends the process when it closes, and the
	 * main map screen.
	 */
	public final void closeActivities() {
		for (Activity activity : ((NormandyApplication) getApplication()).getActivities()) {
			if (!(activity instanceof StartupActivity) && !(activity instanceof MainActivity)) {
				activity.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(this.lifeCycleReceiver);

		((NormandyApplication) this.getApplication()).removeActivity(this);

	}

	/**
	 * 隐藏输入键盘
	 */
	public void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus returns null; the resulting exception is
			// caught and printed and the keyboard is left as it is.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also run on resume, so a screen resumed before the main activity exists still starts the
		// app.
		initAppIfNeeded();
		ScreenObserver.getInstance().addListener(screenStateListener);
		isForeground = true;
		if (pendingScreenOn) {
			pendingScreenOn = false;
			onEnterForeground();
		}

		// 仅第一次onResume时为true
		if (firstLaunch == null)
			firstLaunch = true;
		else
			firstLaunch = false;

		// 友盟统计

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		if (pendingScreenOff) {
			pendingScreenOff = false;
			onEnterBackground();
		}
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (!hasWindowFocus()) {
			if (ProviderFactory.getInstance().getScreenProvider().isScreenOn()) {
				onEnterBackground();
			}
		}
	}

	public final boolean isFirstLaunch() {
		// True until the second onResume: before any resume the value is null, after the first it
		// is true, after the second false.
		return firstLaunch == null || firstLaunch;
	}

	public final void onEnterBackground() {
		synchronized (NormandyApplication.inBackground) {// 锁定
			// This check makes repeated calls do nothing until onEnterForeground clears the flag.
			if (!NormandyApplication.inBackground) {

				SensorHelper.stop();
				LocationInt li = LocationManager.getInstance().getLastLocation();
				GuideManager.getInstance();
				// Locating continues when guidance is active, this is the EEye screen, or the last
				// location's extras hold "car" under the key "modle".
				if (RouteGuideBusiness.isGuiding()
						|| this instanceof EEyeActivity
						|| (li != null && "car".equals(li.toLocation()
								.getExtras().getString("modle")))) {
					ProviderFactory.getInstance()
							.getVoiceProvider()
							.speak("\u60a0\u60a0\u5c06\u6301\u7eed\u4e3a\u60a8\u64ad\u62a5");
					// 30分钟后若不是GPS定位则停止接收定位
					Timer timer = new Timer("location timer");
					// The delay is 30 * 60 * 1000 = 1,800,000 ms; the task stops locating only if
					// still in the background, still tracking and the last provider is not "gps".
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							synchronized (locationLock) {
								if (locationTracking
										&& NormandyApplication.inBackground) {
									LocationInt li = LocationManager.getInstance()
											.getLastLocation();
									if (li != null
											&& !li.provider
													.equals("gps")) {
										LocationManager.getInstance().stopLocating();
										locationTracking = false;
									}
								}
								// Cleared whether or not locating stopped, so onEnterForeground
								// has no finished timer to cancel.
								locationTimer = null;
							}
						}
					}, 30 * 60 * 1000);

					// The timer is stored under the lock so onEnterForeground can cancel it before
					// it fires.
					synchronized (locationLock) {
						locationTimer = timer;
					}

				} else {
					LocationManager.getInstance().stopLocating();
					// 停止接收定位
					synchronized (locationLock) {
						locationTracking = false;
					}
				}

				// Set only after the location decision, inside the same lock as the check above.
				NormandyApplication.inBackground = true;
			}
		}
	}

	public final void onEnterForeground() {
		synchronized (NormandyApplication.inBackground) {// 锁定
			if (NormandyApplication.inBackground) {
				NormandyApplication.inBackground = false;
				SensorHelper.start();

				synchronized (locationLock) {
					if (locationTimer != null) {
						// Cancelling prevents a stale 30-minute task from stopping locating after
						// the app has returned.
						locationTimer.cancel();
						locationTimer = null;
					}
					if (!locationTracking) {
						// 开始接收定位
						locationTracking = true;
						// Locating is restarted only when it had been stopped, and the start call
						// is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LocationManager.getInstance().startLocating();
							}
						});
					}
				}
				// With the screen still off and the media volume setting other than 100, voice
				// speaking is switched off.
				if (!ProviderFactory.getInstance().getScreenProvider().isScreenOn()
						&& UserSettingManager
								.getIntSetting("media_volume") != 100) {
					// 停止语音播报
					ProviderFactory.getInstance().getVoiceProvider().setSpeaking(false);
				}
			}
		}
	}

	/**
	 * 按Home键时会触发此方法
	 */
	@Override
	protected void onUserLeaveHint() {
		try {
			// Exceptions from the background switch are logged, not thrown, so leaving with Home
			// cannot crash the activity.
			onEnterBackground();
		} catch (Exception e) {
			LogUtil.log("activity", Log.getStackTraceString(e));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus while the app counts as background switches it back to foreground.
		if (hasFocus && NormandyApplication.inBackground) {// 当前处于后台状态，且该activity得到焦点
			onEnterForeground();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// FLAG_ACTIVITY_NO_USER_ACTION stops Android from calling onUserLeaveHint on this
		// activity, so opening another screen is not counted as going to the background.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the voice provider by one step and are consumed, Menu is consumed
		// with no action, and only other keys reach the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			ProviderFactory.getInstance().getVoiceProvider()
					.adjustVolume(-1);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			ProviderFactory.getInstance().getVoiceProvider()
					.adjustVolume(1);
		}

		// 菜单键被屏蔽
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 判断指定activity是否位于任务栈顶
	 * 
	 * @param context
	 * @param activityClassName
	 * @return 指定activity位于栈顶时为true
	 */
	public static boolean isActivityOnTop(Context context,
			String activityClassName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is requested; its top activity's class name is compared with the
		// given name, and an empty result gives false.
		List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			return activityClassName.equals(list.get(0).topActivity
					.getClassName()) ? true : false;
		} else {
			return false;
		}
	}
}
