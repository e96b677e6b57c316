/*
 * Shows a GPS diagnostic screen: a dial of the satellites used in the current fix, the location
 * status, speed, accuracy and heading. onCreate sizes the dial and registers four listeners with
 * the LocationManager and SpeedManager singletons, and onDestroy removes them. Satellite updates
 * rebuild the satellites list and place pooled icons by azimuth and elevation. Most text updates
 * are posted to handler as Messages whose what code (1 to 6) selects the view to set. onResume
 * checks the system location setting and keeps offering a settings dialog until the user dismisses
 * it.
 */
package com.uu.uunavi.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.beans.LocationInt;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.location.LocationChangeListener;
import com.uu.uunavi.biz.location.LocationGpsChangeListener;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.location.LocationStatusChangeListener;
import com.uu.uunavi.biz.location.SpeedChangeListener;
import com.uu.uunavi.biz.location.SpeedManager;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.util.SystemSettingUtil;
import com.uu.uunavi.util.UICommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DiagnoseGpsActivity extends BaseActivity {

	private ImageButton		backButton;			// 返回按钮

	private TextView		currentSpeedText;	// 当前速度值

	private TextView		precisionText;		// 自定位精度值

	private TextView		satelliteCountText;	// 有效卫星个数

	private TextView		directionText;		// 自定位方向

	private LinearLayout	bottomLayout;		// 底部不明显信息

	private RelativeLayout	gpsPointLayout;		// 卫星信息状态

	private ImageView		ufoImage;			// 外星人图片

	// 保存所有绘制的卫星
	ArrayList<GpsInfoBean>			satellites	= new ArrayList<GpsInfoBean>();
	/**
	 * ufoBitmap is the unrotated source image; rotatedBitmap is one reused target that
	 * updateDirection redraws and hands to handler.
	 */
	private Bitmap					ufoBitmap, rotatedBitmap;
	/**
	 * noFixCount counts consecutive satellite updates with no satellite used in the fix, and is
	 * reset to 0 as soon as one is found.
	 */
	private int						ufoWidth, ufoHeight, iconSize, noFixCount = 0;
	/**
	 * Pool of satellite icons already added to gpsPointLayout; initAppIfNeeded only appends to it
	 * and hides surplus views instead of removing them.
	 */
	private List<ImageView>			satelliteViews	= new LinkedList<ImageView>();
	private DisplayMetrics			displayMetrics	= new DisplayMetrics();
	/**
	 * dialDiameter is the smaller of the width-based and height-based sizes from onCreate;
	 * dialRadius is a quarter of it and is the largest distance an icon is plotted from the
	 * centre.
	 */
	private double					dialDiameter, dialRadius;							// 中心圆区域直径半径
	private TextView				locationStatusText;									// 定位状态
	private Paint					paint		= new Paint();
	private boolean					gpsEnabled;

	private SysSettingsDialog		settingsDialog;										// GPS设置

	/**
	 * Stays true until the user presses Back in the settings dialog or taps its button; after that
	 * onResume no longer offers the dialog.
	 */
	private boolean					showDialog	= true;

	// 保存gps测量数据的bean
	public class GpsInfoBean {
		public float	azimuth;	// 方位角 θ
		public float	elevation;	// 仰角 C
		public float	snr;		// 信噪比
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diagnose_gps_layout);

		super.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int tempDialDiameter = 0;// 圆区域直径
		int statusBarHeight = UICommonUtil.getStatusBarHeight(this);// 获取状态栏高度
		// A status bar height of 0 is replaced by 35 px so the height-based size still leaves room
		// for it.
		if (statusBarHeight == 0) {// 如果头部高度为零则给一个默认值
			statusBarHeight = 35;
		}
		int dialDiameterWidth = 0;
		int dialDiameterHeight = 0;
		// Worked example: on a 720x1280 screen, if dipToPx gives 160 for 80F and 440 for 220F and
		// the status bar is 50, width gives 560 and height gives 790, so the diameter is 560.
		tempDialDiameter = (int) (displayMetrics.widthPixels - UICommonUtil.dipToPx(this, 80F));
		dialDiameterWidth = tempDialDiameter;
		tempDialDiameter = (int) (displayMetrics.heightPixels - statusBarHeight - UICommonUtil.dipToPx(this, 220F));
		dialDiameterHeight = tempDialDiameter;
		if (dialDiameterWidth > dialDiameterHeight) {
			dialDiameter = dialDiameterHeight;
		} else {
			dialDiameter = dialDiameterWidth;
		}
		// With a diameter of 560 the radius becomes 0.5 * 560 / 2 = 140, not 280.
		dialRadius = 0.5 * dialDiameter / 2;

		// 添加监听器
		LocationManager.getInstance().addGpsChangeListener(gpsChangeListener);
		// The listener fields are created when the activity object is constructed, so they are
		// non-null here even though they are declared below; onDestroy removes all four.
		LocationManager.getInstance().addLocationChangeListener(locationChangeListener);
		LocationManager.getInstance().addLocationStatusChangeListener(locationStatusListener);
		SpeedManager.getInstance().addSpeedChangeListener(speedChangeListener);

		// 标题栏返回按钮
		backButton = (ImageButton) findViewById(R.id.common_title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 标题栏名称
		TextView titleTextView = (TextView) findViewById(R.id.common_title_name);
		titleTextView.setText("诊断GPS");

		// 当前速度值
		currentSpeedText = (TextView) findViewById(R.id.diagnose_gps_bottom_current_speed_text);

		// 自定位精度
		precisionText = (TextView) findViewById(R.id.diagnose_gps_bottom_precision_text);

		// 有效卫星数目
		satelliteCountText = (TextView) findViewById(R.id.diagnose_gps_count_text);

		// 自定位方向
		directionText = (TextView) findViewById(R.id.diagnose_gps_bottom_direction_text);

		// 定位状态
		locationStatusText = (TextView) findViewById(R.id.diagnose_gps_location_status_text);

		bottomLayout = (LinearLayout) findViewById(R.id.diagnose_gps_bottom_layout);

		gpsPointLayout = (RelativeLayout) findViewById(R.id.diagnose_gps_gps_point);

		ufoImage = (ImageView) findViewById(R.id.diagnose_gps_gps_ufo);
		/* 根据实际屏幕的宽度设置中间区域大小 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dialDiameter, (int) dialDiameter);
		params.width = (int) dialDiameter;
		params.height = (int) dialDiameter;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// The dial container becomes a square of dialDiameter pixels, centred horizontally.
		findViewById(R.id.diagnose_gps_center_layout).setLayoutParams(params);

		/* 更新定位状态 */
		updateLocationStatus();

		/* 卫星图标大小 */
		iconSize = ((BitmapDrawable) getResources().getDrawable(R.drawable.gps_yellow)).getBitmap().getWidth();

		/* 获取外星人的大小 */
		ufoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.diagnose_gps_ufo_gps)).getBitmap();
		// The bitmap's size is both the pivot for rotation and the size of rotatedBitmap in
		// updateDirection.
		ufoWidth = ufoBitmap.getWidth();
		ufoHeight = ufoBitmap.getHeight();

	}

	/**
	 * Ignores the passed Location and reads the current location from LocationManager instead.
	 */
	private LocationChangeListener				locationChangeListener	= new LocationChangeListener() {

																			@Override
																			public void onLocationChanged(Location loc) {
																				try {
																					LocationInt selectedLocation = LocationManager
																							.getInstance()
																							.getCurrentLocation();
																					// Accuracy above 2000, or no location, shows as
																					// 2000; for example 3500 shows 2000 and 15 shows 15.
																					short accuracy = 2000;
																					if (selectedLocation != null) {
																						if (selectedLocation.accuracy <= 2000) {
																							accuracy = selectedLocation.accuracy;
																						}
																					}
																					try {
																						// Only fixes whose provider is GPS update direction
																						// and precision; fixes from other providers leave
																						// the panel unchanged.
																						if (selectedLocation.provider
																								.equals(LocationInt.providerGps)) {
																							if (bottomLayout.getVisibility() != View.VISIBLE) {
																								bottomLayout
																										.setVisibility(View.VISIBLE);
																							}
																							updateDirection(selectedLocation.bearing);
																							Message msg = new Message();
																							msg.what = 6;
																							// The short is turned into plain decimal text, so 15
																							// is sent as "15".
																							msg.obj = accuracy + "";
																							handler.sendMessage(msg);
																						}
																					} catch (Exception e) {
																						e.printStackTrace();
																					}
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																			}

																		};
	/**
	 * The status argument is ignored; updateLocationStatus re-reads the status from
	 * LocationManager.
	 */
	private LocationStatusChangeListener		locationStatusListener	= new LocationStatusChangeListener() {

																			@Override
																			public final void onLocationStatusChanged(int status) {
																				try {
																					updateLocationStatus();
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																			}
																		};
	/**
	 * updateSatellites changes bottomLayout and the icon views directly; only the satellite count
	 * goes through handler.
	 */
	private LocationGpsChangeListener			gpsChangeListener		= new LocationGpsChangeListener() {

																			@Override
																			public final void onGpsStatusChanged(GpsStatus gpsStatus) {
																				updateSatellites(gpsStatus);
																			}
																		};

	/**
	 * Speed is truncated to a whole number before formatting, so 12.9 is formatted as 12.
	 */
	private SpeedChangeListener					speedChangeListener		= new SpeedChangeListener() {

																			@Override
																			public final void onSpeedChanged() {
																				try {
																					if (currentSpeedText != null) {
																						Message msg = new Message();
																						msg.what = 4;
																						msg.obj = UICommonUtil
																								.formatSpeed((long) SpeedManager
																										.getInstance()
																										.getSpeed());
																						handler.sendMessage(msg);
																					}
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																			}
																		};
	/**
	 * Prompt that links to the system location settings. Touching outside cancels it without
	 * clearing showDialog, so onResume offers it again.
	 */
	class SysSettingsDialog extends Dialog {
		private Context	context;

		public SysSettingsDialog(Context context) {
			super(context, R.style.Dialog);
			this.context = context;
			setCanceledOnTouchOutside(true);
		}

		/**
		 * The dialog is not dismissed here; when the user returns, onResume sees showDialog false
		 * and dismisses it whether or not location was turned on.
		 */
		private android.view.View.OnClickListener	clickListener	= new android.view.View.OnClickListener() {
																		public void onClick(View av) {

																			if (context != null) {
																				SystemSettingUtil.openLocationSettings(context);
																				showDialog = false;
																			}
																		}
																	};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.diagnose_gps_dialog);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.diagnose_gps_dialog_gps_Layout);
			((TextView) layout.findViewById(R.id.tip_text)).setText(R.string.gpsState);
			((TextView) layout.findViewById(R.id.tip_describe_text)).setText(R.string.gpsStateDescribe);

			((Button) layout.findViewById(R.id.set_btn)).setOnClickListener(clickListener);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back clears showDialog before the default handling closes the dialog, so it is
				// not offered again.
				showDialog = false;
			}
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 每次恢复时检查系统定位功能是否开启
	 */

	@Override
	public void onResume() {
		super.onResume();
		gpsEnabled = SystemSettingUtil.isLocationEnabled(this);// 系统定位功能是否开启

		if (gpsEnabled == false && showDialog) {// 定位未开启且用户未关闭过提示时显示设置对话框
			// A new dialog is created only when none is showing, so repeated resumes do not stack
			// dialogs.
			if (settingsDialog == null || !settingsDialog.isShowing()) {
				settingsDialog = new SysSettingsDialog(this);
				settingsDialog.show();
			}
		} else {

			// Reached when location is on or the user opted out; a dialog that is still open is
			// closed and the reference dropped.
			if (settingsDialog != null && settingsDialog.isShowing()) {
				settingsDialog.dismiss();
			}
			settingsDialog = null;
		}
		int locationState = LocationManager.getInstance().getLocationStatus();
		// Status 1 is the success code, as in updateLocationStatus.
		if (gpsEnabled && locationState == 1) {// 定位成功

			LocationInt selectedLoc = LocationManager.getInstance().getCurrentLocation();
			if (selectedLoc != null) {
				// Unlike the location listener, this shows the accuracy uncapped and widened to
				// float, so 35 appears as "35.0".
				String accuracy = Float.toString(selectedLoc.accuracy);
				precisionText.setText(accuracy);
				updateDirection(selectedLoc.bearing);
			}

		}

		// This runs after the call above, so the heading from getBearing is what the screen ends
		// up showing, because handler processes the messages in the order they were sent.
		updateDirection(LocationManager.getInstance().getBearing());
	}

	@Override
	public void onDestroy() {
		// A dialog left showing when the activity is destroyed leaks its window, so it is closed
		// first.
		if (settingsDialog != null && settingsDialog.isShowing()) {
			settingsDialog.dismiss();
		}
		settingsDialog = null;
		super.onDestroy();

		// The managers are singletons that hold these listeners; removing them stops callbacks
		// into the destroyed activity.
		SpeedManager.getInstance().removeSpeedChangeListener(speedChangeListener);
		LocationManager.getInstance().removeLocationStatusChangeListener(locationStatusListener);
		LocationManager.getInstance().removeLocationChangeListener(locationChangeListener);
		LocationManager.getInstance().removeGpsChangeListener(gpsChangeListener);
	}

	/**
	 * 更新卫星信息
	 * 
	 * @param gpsStatus
	 */
	private void updateSatellites(GpsStatus gpsStatus) {
		GpsSatellite gpsSatellite;
		GpsInfoBean gpsInfoBean;
		int index = 0;
		// The list holds only the latest snapshot. With a null status it stays empty, but no count
		// is sent and the icons are left as they were.
		satellites.clear();// 每次收集先清空

		if (gpsStatus != null) {
			int maxSatellites = gpsStatus.getMaxSatellites();// 最大卫星数量
			Iterator<GpsSatellite> itrator = gpsStatus.getSatellites().iterator();// 所有卫星数据
			// At most maxSatellites entries are read. Only satellites used in the fix are kept.
			while (itrator.hasNext() && index < maxSatellites) {
				gpsSatellite = itrator.next();
				if (gpsSatellite.usedInFix()) {// 这颗卫星是否有效
					gpsInfoBean = new GpsInfoBean();
					gpsInfoBean.azimuth = gpsSatellite.getAzimuth();
					gpsInfoBean.elevation = gpsSatellite.getElevation();
					gpsInfoBean.snr = gpsSatellite.getSnr();

					satellites.add(gpsInfoBean);
				}
				index++;
			}
			// The count is sent as text with code 5.
			Message msg = new Message();
			msg.what = 5;
			msg.obj = Integer.toString(satellites.size());

			handler.sendMessage(msg);

			/* 根据当前有效卫星个数显示或隐藏底部信息 */
			if (satellites.isEmpty()) {// 如果没有有效卫星时
				noFixCount++;// 记录次数
				// Example: after three empty updates in a row the bottom panel is hidden. Later
				// empty updates do not hide it again, so it stays hidden until a satellite, a GPS
				// fix or status 1 shows it.
				if (noFixCount == 3) {// 只有当没有信号的次数达到三次时才隐藏
					bottomLayout.setVisibility(View.GONE);
				}
			} else {
				noFixCount = 0;
				bottomLayout.setVisibility(View.VISIBLE);
			}
			// Icons are refreshed after visibility so they match the list just collected.
			initAppIfNeeded();
		}
	}

	/**
	 * 设置有效卫星个数
	 * 
	 * @param vTimeText
	 */
	public final void setSatelliteCountText(String vTimeText) {
		// Called from handler for code 5.
		satelliteCountText.setText(vTimeText);
	}

	/**
	 * 根据当前有效卫星个数，显示或隐藏卫星
	 */
	private void initAppIfNeeded() {

		// Example: with 5 pooled views and 3 satellites, 3 views are shown and 2 hidden; with 7
		// satellites, all 5 are shown and 2 new ones are created.
		int requiredCount = satellites.size();
		List<ImageView> selectedViews = new ArrayList<ImageView>(requiredCount);

		/* 复用已有的卫星图标，多余的隐藏 */
		int allCount = satelliteViews.size();
		for (int i = 0; i < allCount; i++) {
			ImageView image = satelliteViews.get(i);

			if (selectedViews.size() < requiredCount) {
				image.setVisibility(View.VISIBLE);
				selectedViews.add(image);
			} else {
				image.setVisibility(View.GONE);
			}
		}

		/* 如果不够动态添加 */
		for (int i = 0, m = requiredCount - selectedViews.size(); i < m; i++) {
			// New views are visible by default and go into both the pool and the layout.
			ImageView image = new ImageView(this);
			satelliteViews.add(image);
			selectedViews.add(image);
			gpsPointLayout.addView(image);
		}

		/* 显示找到的卫星 */
		for (int i = 0; i < satellites.size(); i++) {

			// Distance from the dial centre: 90° elevation (overhead) gives 0, 0° (horizon) gives
			// dialRadius; with radius 140, 60° gives 70.
			double y = Math.cos(satellites.get(i).elevation * Math.PI / 180) * dialRadius;
			double top = 0;
			double left = 0;
			ImageView imageView = selectedViews.get(i);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			
			// Azimuth is clockwise from north at the top. All four quadrant branches equal left =
			// c + y·sin(az) and top = c − y·cos(az), with c = dialDiameter / 2. An azimuth outside
			// 0 to 360 matches no branch and leaves the icon at 0,0. Example: az 45, y 70, c 280
			// gives top 230 and left 330.
			if (satellites.get(i).azimuth >= 0 && satellites.get(i).azimuth < 90) {
				top = dialDiameter / 2 - Math.cos(satellites.get(i).azimuth * Math.PI / 180) * y;
				left = dialDiameter / 2 + y * Math.sin(satellites.get(i).azimuth * Math.PI / 180);
			} else if (satellites.get(i).azimuth >= 90 && satellites.get(i).azimuth < 180) {
				top = dialDiameter / 2 + (Math.sin((satellites.get(i).azimuth - 90) * Math.PI / 180) * y);
				left = dialDiameter / 2 + (y * Math.cos((satellites.get(i).azimuth - 90) * Math.PI / 180));
			} else if (satellites.get(i).azimuth >= 180 && satellites.get(i).azimuth < 270) {
				top = dialDiameter / 2 + (Math.cos((satellites.get(i).azimuth - 180) * Math.PI / 180) * y);
				left = dialDiameter / 2 - y * Math.sin((satellites.get(i).azimuth - 180) * Math.PI / 180);
			} else if (satellites.get(i).azimuth >= 270 && satellites.get(i).azimuth < 360) {
				top = dialDiameter / 2 - (Math.sin((satellites.get(i).azimuth - 270) * Math.PI / 180) * y);
				left = dialDiameter / 2 - (y * Math.cos((satellites.get(i).azimuth - 270) * Math.PI / 180));
			}
			// The margins place the icon's top-left corner, not its centre, at the computed point.
			layoutParams.setMargins((int) left, (int) top, 0, 0);
			imageView.setLayoutParams(layoutParams);
			// SNR above 30 is green, above 20 up to 30 is yellow, and 20 or less is red; 25 shows
			// yellow.
			if (satellites.get(i).snr > 30) {
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gps_green));
			} else if (satellites.get(i).snr <= 30 && satellites.get(i).snr > 20) {
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gps_yellow));
			} else {
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gps_red));
			}

		}
	}

	// 定位状态文字
	private String	statusText;

	/**
	 * 更新定位状态
	 */
	private void updateLocationStatus() {

		// Codes other than 1, 0 and 3 keep the default text and leave bottomLayout unchanged.
		int status = LocationManager.getInstance().getLocationStatus();
		statusText = "未定位";
		switch (status) {
			case 1:
				statusText = "定位成功";
				if (bottomLayout.getVisibility() != View.VISIBLE) {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 0:
				statusText = getResources().getString(R.string.locationNo);
				bottomLayout.setVisibility(View.GONE);
				break;
			case 3:
				statusText = getResources().getString(R.string.locationing);
				bottomLayout.setVisibility(View.GONE);
				break;
		}
		Message msg = new Message();
		msg.what = 3;
		msg.obj = statusText;
		// The text is set on the view by handler with code 3.
		handler.sendMessage(msg);
	}

	/**
	 * 更新指南针方位
	 * 
	 * @param azimuth
	 */
	private void updateDirection(final short azimuth) {
		String direction = "";
		// There are eight 45° sectors centred on compass points. Because azimuth is a whole
		// number, 22 is 北 and 23 is 东北, 67 is 东北 and 68 is 东. Negative values and values of 338 or
		// more map to 北.
		if (azimuth <= 22.5) {
			direction = "北";
		} else if (azimuth > 22.5 && azimuth < 67.5) {
			direction = "东北";
		} else if (azimuth >= 67.5 && azimuth <= 112.5) {
			direction = "东";
		} else if (azimuth > 112.5 && azimuth < 157.5) {
			direction = "东南";
		} else if (azimuth >= 157.5 && azimuth <= 202.5) {
			direction = "南";
		} else if (azimuth > 202.5 && azimuth < 247.5) {
			direction = "西南";
		} else if (azimuth >= 247.5 && azimuth <= 292.5) {
			direction = "西";
		} else if (azimuth > 292.5 && azimuth < 337.5) {
			direction = "西北";
		} else if (azimuth >= 337.5) {
			direction = "北";
		}

		Message msg = new Message();
		msg.what = 1;
		msg.obj = direction;
		handler.sendMessage(msg);

		try {
			Matrix matrix = new Matrix();
			// Rotates by azimuth degrees about the image centre.
			matrix.preRotate(azimuth, ufoWidth / 2, ufoHeight / 2);

			// The target bitmap is reused across calls and reallocated only when it is missing or
			// recycled.
			if (rotatedBitmap == null || rotatedBitmap.isRecycled()) {
				rotatedBitmap = Bitmap.createBitmap(ufoWidth, ufoHeight, Bitmap.Config.ARGB_8888);
			}
			if (paint == null) {
				paint = new Paint();
				paint.setFilterBitmap(true);
			}
			Canvas canvas = new Canvas(rotatedBitmap);
			// Clears the last frame; without it, earlier rotations would remain visible under the
			// new one.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(ufoBitmap, matrix, paint);

			Message msg1 = new Message();
			msg1.what = 2;
			msg1.obj = rotatedBitmap;
			// The same bitmap object is sent every time, with code 2.
			handler.sendMessage(msg1);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Created with no Looper argument while the activity is constructed, so messages are handled
	 * on the main thread. Codes: 1 direction, 2 rotated image, 3 status, 4 speed, 5 satellite
	 * count, 6 precision.
	 */
	private Handler	handler	= new Handler() {

								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);

									switch (msg.what) {
										case 1:// 发送方向
											directionText.setText((CharSequence) msg.obj);
											break;
										case 2:
											ufoImage.setImageBitmap((Bitmap) msg.obj);
											break;
										case 3:
											locationStatusText.setText((String) msg.obj);
											break;
										case 4:
											currentSpeedText.setText((String) msg.obj);
											break;
										case 5:
											setSatelliteCountText((String) msg.obj);
											break;
										case 6:
											precisionText.setText((String) msg.obj);
											break;
										default:
											break;
									}

								}

							};

}
