package com.uu.uunavi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.common.CommonModule;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.FeedBackBo;
import com.uu.uunavi.photoview.PhotoView;
import com.uu.uunavi.ui.preferences.FeedbakViewPagerItemLayout;
import com.uu.uunavi.ui.widget.CommonMapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The feedback screens as a user goes through them, against the replacement server: text, voice,
 * picture and location messages sent and the conversation paged; a voice played back; pictures
 * viewed large, paged and saved; the conversation cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {

    private Application app;

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ((NormandyApplication) app).initApp();
        // The microphone: a steady tone, as fast as it is spoken.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short sample = (short) (12000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 8000));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // Every recording plays for 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    @After
    public void stop() {
        ShadowAudioRecord.clearSource();
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    // Lets the main thread run for that long in real time, as a finger is held down.
    private static void hold(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private static FeedBackBo[] rows(FeedbackActivity screen) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.feedback_list)).getAdapter();
        FeedBackBo[] rows = new FeedBackBo[adapter.getWrappedAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (FeedBackBo) adapter.getWrappedAdapter().getItem(i);
        }
        return rows;
    }

    private static FeedBackBo last(FeedbackActivity screen) {
        FeedBackBo[] rows = rows(screen);
        return rows[rows.length - 1];
    }

    // The screen, once the service desk's two replies of feedback.json are in.
    private static FeedbackActivity feedbackScreen(int records) throws Exception {
        final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        waitUntil(() -> rows(screen).length == records);
        return screen;
    }

    // Waits until the newest row is of the type and the server has taken it.
    private static FeedBackBo sent(FeedbackActivity screen, int type) throws Exception {
        waitUntil(() -> last(screen).getType() == type && last(screen).getState() == FeedBackBo.STATE_SENT);
        return last(screen);
    }

    // The messages this install sent, as the server keeps them.
    private static JSONArray serverMessages() throws Exception {
        InputStream in = new URL(System.getProperty("uu.server") + "/feedback/messages?count=100&uuid="
                + Uri.encode(CommonModule.getInstance().getUuid())).openStream();
        JSONArray all = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("messages");
        in.close();
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getBoolean("mine")) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    private static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }

    private static void type(FeedbackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(text);
        screen.findViewById(R.id.submit_btn).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void textMessagesAreSentAndTheConversationPagesBy16() throws Exception {
        FeedbackActivity screen = feedbackScreen(2);
        assertFalse(rows(screen)[0].isMine());

        type(screen, "");
        assertEquals(app.getString(R.string.please_input_s), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(screen).length);

        char[] long600 = new char[600];
        Arrays.fill(long600, '路');
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(new String(long600));
        assertEquals(app.getString(R.string.already_input_limit), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("", text(screen, R.id.feedback_content));
        assertEquals(512, sent(screen, FeedBackBo.TYPE_TEXT).getContent().length());
        assertEquals(512, serverMessages().getJSONObject(0).getString("content").length());

        for (int i = 1; i <= 17; i++) {
            type(screen, "第" + i + "条");
            assertEquals("第" + i + "条", sent(screen, FeedBackBo.TYPE_TEXT).getContent());
        }
        assertEquals(20, rows(screen).length);
        assertEquals(18, serverMessages().length());

        // opened again, the newest 16; scrolled to the top, 4 more; then the header says no more
        screen.finish();
        FeedbackActivity again = feedbackScreen(16);
        assertEquals("第2条", rows(again)[0].getContent());
        ListView list = (ListView) again.findViewById(R.id.feedback_list);
        View header = shadowOf(list).getHeaderViews().get(0);
        toTop(list);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 1);
        assertEquals(20, rows(again).length);
        assertFalse(rows(again)[0].isMine());
        assertEquals(View.GONE, header.getVisibility());
        toTop(list);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 1);
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void aVoiceMessageIsRecordedSentAndPlayedBack() throws Exception {
        FeedbackActivity screen = feedbackScreen(2);
        screen.findViewById(R.id.switch_to_voice_button).performClick();
        View talk = screen.findViewById(R.id.push_to_speek);
        assertEquals(View.VISIBLE, talk.getVisibility());

        touch(talk, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recordingAreaLayout).getVisibility());
        assertEquals(app.getString(R.string.slip_finish), text(screen, R.id.push_to_speek));
        hold(1200);
        assertEquals(app.getString(R.string.left_time) + "59''", text(screen, R.id.feedback_recoding_resttime));
        // the tone is loud enough for three bars
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedback_voice_intension3).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.feedback_voice_intension4).getVisibility());
        hold(900);
        touch(talk, MotionEvent.ACTION_UP, 10);
        assertEquals(View.GONE, screen.findViewById(R.id.recordingAreaLayout).getVisibility());
        FeedBackBo voice = sent(screen, FeedBackBo.TYPE_VOICE);
        assertEquals(2, voice.getVoiceDuration());
        JSONObject kept = serverMessages().getJSONObject(0);
        assertEquals(2, kept.getInt("duration"));
        assertEquals("RIFF", new String(download(kept.getString("voice_url")), 0, 4, "US-ASCII"));

        // slid up off the button, the recording is dropped
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        hold(1200);
        touch(talk, MotionEvent.ACTION_MOVE, -40);
        assertEquals("松开手指，取消发送", text(screen, R.id.feedback_recoding_texthint));
        ImageView microphone = (ImageView) screen.findViewById(R.id.feedback_recoding_picture);
        assertEquals(R.drawable.feedback_delete_recoding, shadowOf(microphone.getDrawable()).getCreatedFromResId());
        touch(talk, MotionEvent.ACTION_UP, -40);
        hold(300);
        assertEquals(3, rows(screen).length);
        assertEquals(1, serverMessages().length());

        // played back: the bubble's speaker turns while it plays
        ListView list = (ListView) screen.findViewById(R.id.feedback_list);
        shadowOf(list).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ImageView speaker = (ImageView) list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.feedback_item_voice_image);
        assertEquals(R.drawable.feedback_voice_animation_other, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        speaker = (ImageView) list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.feedback_item_voice_image);
        assertEquals(R.drawable.feedback_voice_animation_other3, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }

    private File photo(String dir, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), dir + "/" + width + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ProfileScreensTest.Media.photos.add(file.getPath());
        return file;
    }

    // The send functions opened where they are not yet, then the album button's choice.
    private void openPictureChoice(FeedbackActivity screen, int item) {
        if (screen.findViewById(R.id.feedback_bottom_send_function).getVisibility() != View.VISIBLE) {
            screen.findViewById(R.id.more_function_button).performClick();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedback_bottom_send_function).getVisibility());
        screen.findViewById(R.id.send_album_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    // The album's only photo picked, then the remark screen opened on it.
    private FeedbackPictureRemarkActivity pickFromAlbum(FeedbackActivity screen) throws Exception {
        openPictureChoice(screen, 1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddPhotoActivity album = Robolectric.buildActivity(AddPhotoActivity.class, pick).setup().get();
        final GridView grid = (GridView) album.findViewById(R.id.snsPhotoGridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        shadowOf(grid).performItemClick(1);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        Intent remark = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackPictureRemarkActivity.class.getName(), remark.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackPictureRemarkActivity.class, remark).setup().get();
    }

    @Test
    public void picturesAreSentFromTheAlbumWithATextRemarkAndFromTheCameraWithAVoiceRemark() throws Exception {
        ProfileScreensTest.Media.photos.clear();
        Robolectric.buildContentProvider(ProfileScreensTest.Media.class).create(MediaStore.AUTHORITY);
        photo("DCIM/Trip", 400, 300);
        FeedbackActivity screen = feedbackScreen(2);

        FeedbackPictureRemarkActivity remark = pickFromAlbum(screen);
        Bitmap shown = ((BitmapDrawable) ((ImageView) remark.findViewById(R.id.feedback_take_photo_image)).getDrawable()).getBitmap();
        assertEquals(Math.min(400, remark.getResources().getDisplayMetrics().widthPixels), shown.getWidth());
        remark.findViewById(R.id.feedback_picture_add_text).performClick();
        assertEquals(View.VISIBLE, remark.findViewById(R.id.feedback_add_text_layout).getVisibility());
        ((EditText) remark.findViewById(R.id.feedback_add_text_edittext)).setText("路口的限速牌看不清");
        assertEquals("91", text(remark, R.id.feedback_add_text_textview));
        remark.findViewById(R.id.feedback_take_photo_sure).performClick();
        assertEquals(View.VISIBLE, remark.findViewById(R.id.feedback_picture_add_text_layout).getVisibility());
        assertEquals("路口的限速牌看不清", text(remark, R.id.feedback_picture_add_text_textview));
        remark.findViewById(R.id.feedback_take_photo_send).performClick();
        assertTrue(remark.isFinishing());
        FeedBackBo picture = sent(screen, FeedBackBo.TYPE_PICTURE_TEXT);
        assertEquals("路口的限速牌看不清", picture.getContent());
        JSONObject kept = serverMessages().getJSONObject(0);
        assertEquals("路口的限速牌看不清", kept.getString("content"));
        // sent as a JPEG
        byte[] jpeg = download(kept.getString("picture_url"));
        assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);

        // the camera writes its photo where it is told, then the remark is a voice
        openPictureChoice(screen, 0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        FileOutputStream out = new FileOutputStream(ProfileScreensTest.Media.photos.get(0));
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileScreensTest.Media.photos.get(0), next.getStringExtra("picturePath"));
        remark = Robolectric.buildActivity(FeedbackPictureRemarkActivity.class, next).setup().get();
        remark.findViewById(R.id.feedback_picture_add_audio).performClick();
        assertEquals(View.VISIBLE, remark.findViewById(R.id.feedback_take_photo_recoding_layout).getVisibility());
        hold(1200);
        assertEquals("29''", text(remark, R.id.feedback_take_photo_recoding_resttime));
        remark.findViewById(R.id.feedback_take_photo_recoding_layout).performClick();
        assertEquals(View.VISIBLE, remark.findViewById(R.id.feedback_picture_add_audio_layout).getVisibility());
        assertEquals("1''", text(remark, R.id.feedback_picture_add_audio_textview));
        remark.findViewById(R.id.feedback_take_photo_send).performClick();
        FeedBackBo voiced = sent(screen, FeedBackBo.TYPE_PICTURE_VOICE);
        assertEquals(1, voiced.getVoiceDuration());
        kept = serverMessages().getJSONObject(1);
        assertEquals(6, kept.getInt("type"));
        assertEquals("RIFF", new String(download(kept.getString("voice_url")), 0, 4, "US-ASCII"));
    }

    @Test
    public void aLocationPickedOnTheMapIsSentAndOpensOnTheMap() throws Exception {
        FeedbackActivity screen = feedbackScreen(2);
        screen.findViewById(R.id.more_function_button).performClick();
        screen.findViewById(R.id.send_location_button).performClick();
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        FeedbackChooseLocationActivity chooser = Robolectric.buildActivity(FeedbackChooseLocationActivity.class, choose).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a tap on the map picks the point under it, and the tip goes
        CommonMapView map = chooser.getMapView();
        map.setCenter(new GeoPoint(367792128, 1072770048));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.bottom_tip_text).getVisibility());
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, chooser.findViewById(R.id.bottom_tip_text).getVisibility());
        chooser.findViewById(R.id.common_title_right_btn).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(screen).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        FeedBackBo location = sent(screen, FeedBackBo.TYPE_LOCATION);
        assertEquals(1072770048, location.getLongitude(), 2560);
        JSONObject kept = serverMessages().getJSONObject(0);
        assertEquals(367792128, kept.getInt("latitude"), 2560);
        assertEquals("地图上的点", kept.getString("name"));

        ListView list = (ListView) screen.findViewById(R.id.feedback_list);
        TextView bubble = (TextView) list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.feedback_item_location);
        assertTrue(bubble.getText().toString(), bubble.getText().toString().startsWith("[位置] 地图上的点\n"));
        shadowOf(list).performItemClick(3);
        Intent show = shadowOf(screen).getNextStartedActivity();
        // the show screen centres the map on the point and names it in a popup
        FeedbackShowLocationActivity shown = Robolectric.buildActivity(FeedbackShowLocationActivity.class, show).setup().get();
        assertEquals(location.getLongitude(), shown.getMapView().status.center.longitude);
        assertEquals(location.getLatitude(), shown.getMapView().status.center.latitude);
        assertTrue(hasText(shown.getWindow().getDecorView(), location.getAddress()));
    }

    // Scrolls the list to its top and waits until it is laid out there.
    private static void toTop(ListView list) {
        for (int i = 0; i < 50; i++) {
            list.setSelection(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (list.getFirstVisiblePosition() == 0) {
                return;
            }
        }
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void picturesAreViewedFullScreenPagedAndSaved() throws Exception {
        ProfileScreensTest.Media.photos.clear();
        Robolectric.buildContentProvider(ProfileScreensTest.Media.class).create(MediaStore.AUTHORITY);
        photo("DCIM/Trip", 400, 300);
        FeedbackActivity screen = feedbackScreen(2);
        pickFromAlbum(screen).findViewById(R.id.feedback_take_photo_send).performClick();
        sent(screen, FeedBackBo.TYPE_PICTURE);
        FeedbackPictureRemarkActivity remark = pickFromAlbum(screen);
        remark.findViewById(R.id.feedback_picture_add_text).performClick();
        ((EditText) remark.findViewById(R.id.feedback_add_text_edittext)).setText("第二张");
        remark.findViewById(R.id.feedback_take_photo_sure).performClick();
        remark.findViewById(R.id.feedback_take_photo_send).performClick();
        sent(screen, FeedBackBo.TYPE_PICTURE_TEXT);

        shadowOf((ListView) screen.findViewById(R.id.feedback_list)).performItemClick(3);
        Intent open = shadowOf(screen).getNextStartedActivity();
        final FeedbackPictureViewPagerActivity viewer = Robolectric.buildActivity(FeedbackPictureViewPagerActivity.class, open).setup().get();
        assertEquals("查看图片(1-2)", text(viewer, R.id.common_title_name));
        assertEquals(View.GONE, viewer.findViewById(R.id.feedback_show_picture_text_layout).getVisibility());
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.feedback_viewpager);
        waitUntil(() -> {
            FeedbakViewPagerItemLayout page = (FeedbakViewPagerItemLayout) pager.findViewWithTag("0");
            return page != null && ((PhotoView) page.getChildAt(0)).getDrawable() != null;
        });

        pager.setCurrentItem(1, false);
        assertEquals("查看图片(2-2)", text(viewer, R.id.common_title_name));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.feedback_show_picture_text_layout).getVisibility());
        assertEquals("第二张", text(viewer, R.id.feedback_show_picture_text_textview));

        viewer.findViewById(R.id.common_title_right_btn).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        String prefix = app.getString(R.string.feedback_picture_saved, "");
        assertTrue(toast, toast.startsWith(prefix));
        File saved = new File(toast.substring(prefix.length()));
        assertTrue(saved.isFile());
    }

    @Test
    public void theConversationIsCleared() throws Exception {
        FeedbackActivity screen = feedbackScreen(2);
        type(screen, "导航声音太小");
        sent(screen, FeedBackBo.TYPE_TEXT);
        TextView clear = (TextView) screen.findViewById(R.id.common_title_right_textview);
        assertTrue(clear.isEnabled());
        clear.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(screen).length);
        assertFalse(clear.isEnabled());

        // opened again, it stays empty: the server's records are not fetched again
        screen.finish();
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        hold(500);
        assertEquals(0, rows(again).length);
    }
}
