package com.uu.uunavi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.account.AccountModule;
import com.uu.account.beans.AccountDetailInfo;
import com.uu.stub.Accounts;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The profile screens as a user goes through them, signed in as a new user of the replacement
 * server: the details edited and submitted, logging out; a photo picked, cropped, uploaded as the
 * avatar and viewed large.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private final AccountModule account = AccountModule.getInstance();
    private Application app;
    private String uucode;

    @Before
    public void signIn() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ((NormandyApplication) app).initApp();
        String mobile = String.format("137%08d", System.nanoTime() % 100000000);
        String serie = account.requestRegisterCaptcha(mobile);
        uucode = account.registerByMobile(mobile, serie, Accounts.captchaOf(serie));
        serie = account.requestLoginCaptcha(mobile);
        assertTrue(account.loginByMobileCaptcha(mobile, serie, Accounts.captchaOf(serie)).isSuccess());
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private UserDetailInfoActivity profileScreen() throws Exception {
        final UserDetailInfoActivity detail = Robolectric.buildActivity(UserDetailInfoActivity.class).setup().get();
        waitUntil(() -> uucode.equals(text(detail, R.id.my_account_tv)));
        return detail;
    }

    // What the text input screen gives back.
    private static void typeIn(UserDetailInfoActivity detail, int row, String text) {
        detail.findViewById(row).performClick();
        Intent input = nextForResult(detail);
        assertEquals("com.uu.uunavi.ui.ModifyUserNameActivity", input.getComponent().getClassName());
        shadowOf(detail).receiveResult(input, Activity.RESULT_OK, new Intent(input).putExtra("inputString", text));
    }

    @Test
    public void theDetailsAreEditedSubmittedOnLeavingAndTheUserLogsOut() throws Exception {
        final UserDetailInfoActivity detail = profileScreen();
        typeIn(detail, R.id.nickname_layout, "夜行者");
        typeIn(detail, R.id.signature_layout, "慢慢开");
        assertEquals("夜行者", text(detail, R.id.nickname_tv));
        assertEquals("慢慢开", text(detail, R.id.signature_tv));

        detail.findViewById(R.id.sex_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(detail, R.id.sex_tv));

        detail.findViewById(R.id.birthday_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-20", text(detail, R.id.birthday_tv));

        // the city row answers a press and release
        detail.findViewById(R.id.city_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        detail.findViewById(R.id.city_layout).dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("广州", text(detail, R.id.city_tv));

        detail.findViewById(R.id.common_title_back).performClick();
        assertTrue(detail.isFinishing());
        waitUntil(() -> "广州".equals(account.fetchProfile().getResidence()));
        AccountDetailInfo saved = account.fetchProfile();
        assertEquals("夜行者", saved.getNickname());
        assertEquals("慢慢开", saved.getSignature());
        assertEquals("女", saved.getSex());
        assertEquals("1990-05-20", saved.getBirthday());

        UserDetailInfoActivity again = profileScreen();
        assertEquals("夜行者", text(again, R.id.nickname_tv));
        again.findViewById(R.id.logout_btn).performClick();
        assertEquals(AccountModule.LOGIN_STATE_LOGOUT, account.getLoginState());
        assertTrue(again.isFinishing());
    }

    /**
     * The device's media store, as the photo picker reads it; a new entry (the camera's) goes
     * first.
     */
    public static class Media extends ContentProvider {
        static final List<String> photos = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String photo : photos) {
                cursor.addRow(new Object[] {photo});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            photos.add(0, values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, photos.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File photo(String dir, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), dir + "/" + width + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Media.photos.add(file.getPath());
        return file;
    }

    @Test
    public void aPickedPhotoIsCroppedUploadedAsTheAvatarAndViewedLarge() throws Exception {
        Media.photos.clear();
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        photo("DCIM/Trip", 400, 300);
        File second = photo("Pictures", 300, 500);
        // a fresh start, none of the work after the splash done: the crop saves in the start's folder
        UserDetailInfoActivity detail = profileScreen();

        detail.findViewById(R.id.head_photo_layout).performClick();
        Intent pick = nextForResult(detail);
        final AddPhotoActivity addPhoto = Robolectric.buildActivity(AddPhotoActivity.class, pick).setup().get();
        final GridView grid = (GridView) addPhoto.findViewById(R.id.snsPhotoGridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // the first tile opens the camera, which is to write through a content uri
        shadowOf(grid).performItemClick(0);
        Intent camera = nextForResult(addPhoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // the album list: all photos, then each folder; the second folder's only photo is picked
        addPhoto.findViewById(R.id.allPicBtn).performClick();
        ListView albums = (ListView) addPhoto.findViewById(R.id.sns_listView);
        assertEquals(3, albums.getAdapter().getCount());
        shadowOf(albums).performItemClick(2);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        shadowOf(grid).performItemClick(1);
        assertTrue(addPhoto.isFinishing());
        assertEquals(second.getPath(), shadowOf(addPhoto).getResultIntent().getStringExtra("picturePath"));

        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(addPhoto).getResultIntent());
        Intent crop = nextForResult(detail);
        assertEquals(second.getPath(), crop.getStringExtra("picturePath"));
        final ModifyPortraitActivity portrait = Robolectric.buildActivity(ModifyPortraitActivity.class, crop).setup().get();
        portrait.findViewById(R.id.common_title_right_textview).performClick();
        waitUntil(() -> portrait.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent cropped = shadowOf(portrait).getResultIntent();
        assertEquals(640, BitmapFactory.decodeFile(cropped.getStringExtra("picturePath")).getWidth());

        final ImageView head = (ImageView) detail.findViewById(R.id.head_photo_iv);
        final Object before = head.getDrawable();
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, cropped);
        waitUntil(() -> head.getDrawable() != before);
        String avatar = account.fetchProfile().getGravatar();
        assertEquals(640, account.downloadAvatar(avatar).getHeight());

        detail.findViewById(R.id.head_photo_iv).performClick();
        Intent view = nextForResult(detail);
        CheckHeadPhotoActivity check = Robolectric.buildActivity(CheckHeadPhotoActivity.class, view).setup().get();
        PhotoView large = (PhotoView) check.findViewById(R.id.head_photo_check_iv);
        assertEquals(320, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());
    }
}
