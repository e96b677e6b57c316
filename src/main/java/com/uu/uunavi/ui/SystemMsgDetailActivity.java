/*
 * Shows one notice's HTML, passed in the intent extra context, in a WebView with caching off.
 * Every link tap goes to MyWebViewClient and is not loaded in the WebView itself. A link carrying
 * the download marker holds a JSON object after the marker. The client then tries to open the
 * named market on the given URI or to launch the named app; if neither starts, it shows a tip
 * dialog whose OK button opens the part of the URL before the marker. Other links are opened
 * through UICommonUtil.openUrl.
 */
package com.uu.uunavi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.util.DenotationUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.util.UICommonUtil;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * 通告内容的界面
 */
public class SystemMsgDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;

	class MyWebViewClient extends WebViewClient {
		/** 判断是否被成功处理的标识 */
		boolean handled = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {

			// Returning true in every branch keeps the WebView from navigating on its own.
			if (null == url || null == view) {
				return true;
			}
			/** 处理下载本应用的情况 */
			if (url.contains("?systemMessage_donwLoad_UU=")) {
				// Reset on each tap, since one client instance serves every link on the page.
				handled = false;
				final int index = url.indexOf("?systemMessage_donwLoad_UU=");
				// For a URL made of a base, the marker and a JSON object, paramString is the JSON
				// text and url.substring(0, index) is the base that the fallbacks open.
				String paramString = url.substring(index
						+ "?systemMessage_donwLoad_UU=".length());
				if (null == paramString) {
					return true;
				}

				JSONObject jobj;
				try {
					jobj = new JSONObject(paramString);
					String marketPname = jobj.has("marketPname") ? jobj
							.getString("marketPname") : null;
					String appPname = jobj.has("appPname") ? jobj
							.getString("appPname") : null;
					String message = jobj.has("tipContent") ? URLDecoder
							.decode(jobj.getString("tipContent"), "UTF-8")
							: null;
					String uri = jobj.has("uri") ? jobj.getString("uri") : null;
					String action = jobj.has("action") ? jobj
							.getString("action") : null;
					// Both package names must be non-blank before either launch is tried;
					// otherwise handled stays false and the dialog appears.
					if (null != marketPname
							&& !marketPname.trim().equals(DenotationUtil.EMPTY)
							&& null != appPname
							&& !appPname.trim().equals(DenotationUtil.EMPTY)) {
						Intent intent = new Intent();
						/** 判断uri是否为空 */
						if (null != uri && !uri.equals("")) {
							intent.setData(Uri.parse(uri));
							if (null != action) {
								intent.setAction(action);
							}
							/** 如果没有指定action就使用系统默认的 */
							List<ResolveInfo> list = getPackageManager()
									.queryIntentActivities(intent, 0);
							// 判断开发者指定的市场是否存在
							for (int i = 0; i < list.size(); i++) {
								// The intent is started only with an activity from the marketPname
								// package; if no resolved activity belongs to it, nothing starts
								// and the dialog follows.
								if (list.get(i).activityInfo.packageName
										.equals(marketPname)) {
									ComponentName name = new ComponentName(list
											.get(i).activityInfo.packageName,
											list.get(i).activityInfo.name);
									intent.setComponent(name);
									startActivity(intent);
									handled = true;
									break;
								}
							}
						} else {
							// 如果uri为空，则之间运行该应用
							Intent startIntent = getPackageManager()
									.getLaunchIntentForPackage(appPname);
							// A null launch intent leaves handled false, which leads to the
							// dialog.
							if (null != startIntent) {
								startActivity(startIntent);
								handled = true;
							}
						}
					}
					if (!handled) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								SystemMsgDetailActivity.this);
						// The dialog text is the URL-decoded tipContent, which is null when that
						// key is absent.
						dialog.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(
										getResources().getString(R.string.tips))
								.setMessage(message).setCancelable(false)
								.setPositiveButton(R.string.ok_label,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												UICommonUtil
														.openUrl(SystemMsgDetailActivity.this,
																url.substring(
																		0,
																		index));
											}
										});

						dialog.setNegativeButton(R.string.cancel_label,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {
									}
								});
						Dialog createDialog = dialog.create();
						// Also set on the built dialog, so it closes only through its buttons;
						// Cancel does nothing beyond closing it.
						createDialog.setCancelable(false);
						createDialog.show();
					}

				} catch (Exception e) {
					// Malformed JSON or a failed decode skips the dialog and opens the base URL at
					// once.
					UICommonUtil.openUrl(SystemMsgDetailActivity.this, url.substring(
							0, index));

				}

			} else {
				UICommonUtil.openUrl(SystemMsgDetailActivity.this, url);

			}

			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_detail);

		// 标题栏
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayoutSysDetial);
		TextView tv = (TextView) titleLayout
				.findViewById(R.id.common_title_name);
		tv.setText(R.string.sysMsgDetail);

		ImageButton backButton = (ImageButton) titleLayout
				.findViewById(R.id.common_title_back);
		ImageButton gohomeButton = (ImageButton) titleLayout
				.findViewById(R.id.common_title_right_btn);
		gohomeButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(SystemMsgDetailActivity.this);
		gohomeButton.setOnClickListener(SystemMsgDetailActivity.this);
		webView = (WebView) findViewById(R.id.sysMsgDetailWebView);

		String webData = getIntent().getStringExtra("context");

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Caching is off, so each open renders the passed HTML rather than a stored copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null);
		webView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.common_title_back:
			finish();
			break;

		case R.id.common_title_right_btn:
			backToMain();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers pauses timers for every WebView in the process, so onResume must call
		// resumeTimers to undo it.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}

}
