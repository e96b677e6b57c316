package com.uu.uunavi.ui;

import static com.uu.uunavi.ui.ScreenWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uu.common.util.ExStorageFileConfig;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.config.ServerConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The about, version info and web page screens as a user works them, against the replacement
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    private Application app;

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ((NormandyApplication) app).initApp();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // The body the replacement server answers for the url.
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void aboutShowsTheHelpInfoFromTheServerAndDialsTheChosenHotline() throws Exception {
        // nothing saved yet: the screen has the help info fetched from the help server
        new File(ExStorageFileConfig.rootPath, "config/help_info.json").delete();
        final AboutUUActivity screen = Robolectric.buildActivity(AboutUUActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.weixin_info).length() > 0;
            }
        });
        JSONObject help = new JSONObject(fetch(ServerConfig.getHelpUrl() + "/help/info"));
        assertEquals(help.getString("weixin_info"), text(screen, R.id.weixin_info));
        assertEquals(help.getString("qq_info"), text(screen, R.id.qq_info));
        assertEquals(help.getString("weibo_info"), text(screen, R.id.weibo_info));
        assertEquals(help.getString("hotline_interval"), text(screen, R.id.hotline_interval));
        String[] hotlines = help.getString("hotline_number").split(";");
        assertEquals(hotlines[0], text(screen, R.id.hotline_number));

        // two hotlines: the user picks the second, which is dialled
        screen.findViewById(R.id.youyou_hotline).performClick();
        ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.call_num_list);
        assertEquals(2, numbers.getCount());
        shadowOf(numbers).performItemClick(1);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + hotlines[1], dial.getDataString());
    }

    @Test
    public void versionInfoFindsTheNewVersionOpensItsPagesAndTheDebugScreen() throws Exception {
        final VersionInfoActivity screen = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
        assertEquals(app.getString(R.string.version_current, "1.0"), text(screen, R.id.version));

        screen.findViewById(R.id.checkupdate).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
            }
        });
        assertEquals(app.getString(R.string.version_new, "2.2.0"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.new_checkupdate).getVisibility());

        // privacy, agreement and cooperation open in the web page screen, served by the replacement server
        int[] rows = {R.id.privateTrategy, R.id.use_agreement, R.id.commercial_cooperate};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(i + 1, page.getIntExtra("type", -1));
            assertTrue(page.getStringExtra("webViewUrl").startsWith(System.getProperty("uu.server") + "/mobile/"));
            assertTrue(fetch(page.getStringExtra("webViewUrl")).contains("<h1>"));
        }

        // the hidden taps 1 2 1 2 1 2 on the two bottom lines open the debug screen
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.Log1).performClick();
            assertNull(shadowOf(app).getNextStartedActivity());
            screen.findViewById(R.id.Log2).performClick();
        }
        assertEquals("com.uu.uunavi.ui.DoLogActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWebPageLoadsRefreshesGoesBackAndDialsItsTelLink() throws Exception {
        String cooperation = ServerConfig.getCooperationUrl();
        String privacy = ServerConfig.getPrivacyUrl();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("type", 3).putExtra("webViewUrl", cooperation)).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.wv);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(cooperation, shadow.getLastLoadedUrl());
        assertEquals(app.getString(R.string.commercial_cooperate), text(screen, R.id.common_title_name));

        // the user follows a link to the privacy page; the shadow WebView reports the load and keeps the history
        shadow.pushEntryToHistory(cooperation);
        shadow.performSuccessfulPageLoadClientCallbacks();
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, privacy));
        shadow.pushEntryToHistory(privacy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(privacy, shadow.getLastLoadedUrl());
        assertEquals(app.getString(R.string.privateTrategyText), text(screen, R.id.common_title_name));
        ProgressBar progress = (ProgressBar) screen.findViewById(R.id.progressBar);
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());

        // back goes to the cooperation page, whose title the WebView's history report brings back
        screen.findViewById(R.id.common_title_back).performClick();
        assertEquals(cooperation, web.getUrl());
        shadow.getWebViewClient().doUpdateVisitedHistory(web, web.getUrl(), false);
        assertEquals(app.getString(R.string.commercial_cooperate), text(screen, R.id.common_title_name));
        // refresh loads the page shown again
        screen.findViewById(R.id.common_title_right_btn).performClick();
        assertEquals(cooperation, shadow.getLastLoadedUrl());

        // the cooperation page's tel: link opens the dialer
        Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(fetch(cooperation));
        assertTrue(tel.find());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, tel.group(1)));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(tel.group(1), dial.getDataString());

        // with no history left, back closes the screen
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.common_title_back).performClick();
        assertTrue(screen.isFinishing());

        // a screen opened without a url closes and loads nothing
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf((WebView) empty.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
