/*
 * Shows a designated-driving web page inside a WebView, appending the device's last known position
 * to the page address when one is available. The address is built once from the uu.server system
 * property or its default host, and the url field that holds it is also what the geolocation check
 * compares hosts against. Navigation stays inside the WebView except for tel: links, which go to
 * the phone dialer. Both the title back button and the hardware back key walk the WebView history
 * before closing the screen, and the lifecycle methods pause, resume, stop and destroy the WebView
 * along with the activity.
 */
package com.uu.uunavi.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.uu.common.beans.LocationInt;
import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.ui.base.BaseActivity;

/**
 * 代驾页面
 */
public class DesignatedDrivingActivity extends BaseActivity {
    WebView webView;
    ProgressBar progressBar;
    // the page's server, the replacement server where uu.server is set
    private final String page = System.getProperty("uu.server", "http://h5.edaijia.cn") + "/app/index.html?from=PARTNER_ID";
    /**
     * Stays the bare page address when no location is known; onCreate replaces it with one
     * carrying lng and lat parameters.
     */
    private String url = page; // 代驾链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.wv);
        ImageButton refsh = (ImageButton) findViewById(R.id.common_title_right_btn);
        refsh.setImageResource(R.drawable.title_refresh);
        refsh.setVisibility(View.VISIBLE);
        ImageButton back = (ImageButton) findViewById(R.id.common_title_back);
        TextView title = (TextView) findViewById(R.id.common_title_name);
        title.setText("代驾");
        WebSettings choiceLocationSetting = webView.getSettings();
        // 设置js可用
        choiceLocationSetting.setJavaScriptEnabled(true);
        // 设置缓存不可用
        choiceLocationSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 滚动条显示在内容区域内
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 拦截所有页面跳转，置为本地跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The parameter url shadows the field of the same name, so navigating never
                // changes the host that isServiceOrigin checks against.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // On a device with no app for tel: links the failure is only logged.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    webView.loadUrl(url);
                }

                // Returning true for every URL tells the WebView the app handled it, which is why
                // the non-tel branch has to load the URL itself.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);

                // The bar is shown on every progress update and hidden once loading reaches 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only when the requesting host matches the service host. The
                // last argument false means the answer is not remembered, so the next request asks
                // again.
                callback.invoke(origin, isServiceOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        // 刷新
        refsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page the WebView shows now, not the starting address.
                webView.loadUrl(webView.getUrl());
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // 获取当前定位
        LocationInt fix = LocationManager.getInstance().getLastLocation();
        // getLastLocation may return null, in which case the page loads without coordinates.
        Location location = fix == null ? null : fix.toLocation();
        if (location != null) {
            // The names are the other way round from the values: mLat holds the longitude and mLon
            // the latitude, so LatLng below receives latitude then longitude as it expects.
            double mLat = location.getLongitude(); // 经度
            double mLon = location.getLatitude(); // 纬度
            // Converts from the SDK's COMMON coordinate type into the Baidu map coordinate system
            // before the values go into the URL.
            CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(mLon, mLat));
            LatLng desLatLng = converter.convert();
            mLat = desLatLng.longitude;
            mLon = desLatLng.latitude;
            // After conversion mLat again holds longitude and mLon latitude, matching the lng and
            // lat parameters.
            url = page + "&lng=" + mLat + "&lat=" + mLon;

        }
        if (!ValueUtil.isNotEmpty(url)) {
            this.finish();
        }
        webView.loadUrl(url);

    }

    private boolean isServiceOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        String serviceHost = Uri.parse(url).getHost();
        String originHost = Uri.parse(origin).getHost();
        // The comparison ignores case, scheme and port, so any origin on the same host matches,
        // and a URI without a host never matches.
        return serviceHost != null && serviceHost.equalsIgnoreCase(originHost);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            webView.onResume();
            // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            webView.onPause();
            webView.pauseTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any load still running once the screen is no longer visible.
        webView.stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            webView.freeMemory();
            // Any exception from freeing or destroying the WebView is only logged, so teardown of
            // the activity continues.
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // The back key is always consumed here, whether it steps back in the page history or
            // finishes the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
