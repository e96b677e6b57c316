/*
 * Shows the web page named by the "webViewUrl" intent extra, closing at once if that extra is
 * empty. Every link is intercepted: tel: links go to an outside activity, and any other link is
 * loaded in the same WebView. Each navigation, and each history change, is matched against three
 * ServerConfig URLs to set the title. The title back button and the hardware back key step back
 * through the page history before closing the screen. Lifecycle callbacks pause, resume, stop and
 * destroy the WebView along with the activity.
 */
package com.uu.uunavi.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.config.ServerConfig;

public class WebViewActivity extends Activity {
    WebView webView;
    ProgressBar progressBar;
    /**
     * Tracks the URL of the latest navigation; it is overwritten with the intent's URL near the
     * end of onCreate.
     */
    String currentUrl = "";
    // 刷新按钮
    private ImageButton refreshButton;
    // 返回按钮
    private ImageButton backButton;
    private TextView titleView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.common_webview_layout);

        whiteUris = getIntent().getStringArrayExtra("white_uri");

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // The maximum matches the 0–100 range that onProgressChanged reports.
        progressBar.setMax(100);

        webView = (WebView) findViewById(R.id.wv);

        refreshButton = (ImageButton) findViewById(R.id.common_title_right_btn);
        refreshButton.setImageResource(R.drawable.title_refresh);
        refreshButton.setVisibility(View.VISIBLE);
        backButton = (ImageButton) findViewById(R.id.common_title_back);

        titleView = (TextView) findViewById(R.id.common_title_name);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network, never from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Phone links become an ACTION_VIEW intent; if no app can handle it, the exception
                // is only logged.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    currentUrl = url;
                    webView.loadUrl(url);
                    onUrlChanged(url);
                }

                // Returns true in both branches, so the WebView never loads a link by itself;
                // non-tel links were already loaded explicitly above.
                return true;
            }

            // Back through the history too: the title follows the page shown.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                currentUrl = url;
                onUrlChanged(url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown on each progress update and hidden again once loading reaches
                // 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (progress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }

        });

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads whatever page the WebView is showing now.
                webView.loadUrl(webView.getUrl());

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    WebViewActivity.this.finish();
                }
            }
        });
        // The title is set from the "type" extra before the URL check; an absent or unknown type
        // leaves the layout's default title.
        showTitleForType(getIntent().getIntExtra("type", -1));
        currentUrl = getIntent().getStringExtra("webViewUrl");
        // Missing or empty URL ends the activity and returns before any load.
        if (!ValueUtil.isNotEmpty(currentUrl)) {
            finish();
            return;
        }
        webView.loadUrl(currentUrl);

    }
    private String [] whiteUris;
    private void showTitleForType(final int type) {

        // Values other than 1, 2 and 3 leave the title unchanged.
        switch (type) {
            case 1:
                titleView.setText(getString(R.string.privateTrategyText));
                break;
            case 2:
                titleView.setText(getString(R.string.use_agreement_text));
                break;

            case 3:
                titleView.setText(getString(R.string.commercial_cooperate));
                break;

        }

    }

    // WebView生命周期方法
    @Override
    public void onResume() {
        super.onResume();
        try {
            webView.onResume();
            // resumeTimers and pauseTimers act on all WebViews in the process, not just this one;
            // exceptions are only logged.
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
        // Any page still loading is stopped once the screen is no longer visible.
        webView.stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            webView.freeMemory();
            // Frees memory and then destroys the WebView; exceptions are only logged.
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    private void onUrlChanged(String url)
    {
        // Exact string match: a URL with an extra query or a trailing slash matches none of the
        // three and keeps the current title.
        if (url.equals(ServerConfig.getPrivacyUrl()))
        {
            showTitleForType(1);
        }
        else if (url.equals(ServerConfig.getAgreementUrl()))
        {
            showTitleForType(2);
        }
        else if (url.equals(ServerConfig.getCooperationUrl()))
        {
            showTitleForType(3);
        }


    }
    @Override
    public boolean onKeyDown(int keyCod,KeyEvent event)
    {

        boolean ret;
        // Back goes one page back while there is history, otherwise closes; either way the event
        // is consumed, and other keys go to the default handling.
        if(keyCod == KeyEvent.KEYCODE_BACK)
        {
            if(this.webView != null && this.webView.canGoBack())
            {
                webView.goBack();
            }else
            {
                this.finish();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCod, event);
        }

        return ret;
    }
}
