package com.uu.uunavi.ui;

import static com.uu.uunavi.ui.ScreenWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.account.AccountModule;
import com.uu.account.beans.AccountDetailInfo;
import com.uu.common.beans.LocationInt;
import com.uu.guide.bean.EEyeInfo;
import com.uu.guide.business.eeye.EEyeBundle;
import com.uu.guide.business.eeye.EEyeGuideManager;
import com.uu.stub.Accounts;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.mine.eeye.CollectionEeyeManager;
import com.uu.uunavi.biz.mine.feedback.FeedBackManager;
import com.uu.uunavi.biz.mine.systemmsg.SystemMessageManager;
import com.uu.uunavi.domains.FeedBackType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The account screens run as a user runs them, against the replacement server: my account, set or
 * change the password, bind or change the phone, the text input and the plate prefix screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static int mobiles;
    private Application app;
    private final AccountModule account = AccountModule.getInstance();

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ((NormandyApplication) app).initApp();
    }

    private static String newMobile() {
        return String.format("137%08d", System.nanoTime() % 10000000 * 10 + mobiles++ % 10);
    }

    // Registers the mobile by SMS (no password yet) and signs in with it.
    private void signUp(String mobile) {
        String serie = account.requestRegisterCaptcha(mobile);
        account.registerByMobile(mobile, serie, Accounts.captchaOf(serie));
        String login = account.requestLoginCaptcha(mobile);
        assertTrue(account.loginByMobileCaptcha(mobile, login, Accounts.captchaOf(login)).isSuccess());
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void myAccountShowsThePhoneAndPasswordRowsAndOpensThem() throws Exception {
        String mobile = newMobile();
        signUp(mobile);
        final MyAccountActivity screen = Robolectric.buildActivity(MyAccountActivity.class,
                new Intent(app, MyAccountActivity.class).putExtra("uucode", account.getUid())).setup().get();
        final TextView phone = (TextView) screen.findViewById(R.id.phone_number_tv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phone.getText().length() > 0;
            }
        });
        assertEquals(account.getUid(), ((TextView) screen.findViewById(R.id.uucode_tv)).getText().toString());
        assertEquals(mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7), phone.getText().toString());
        // a user made by SMS has no password: the row says "not set" and opens the set mode
        assertEquals(View.VISIBLE, screen.findViewById(R.id.modify_password).getVisibility());

        screen.findViewById(R.id.phone_number_layout).performClick();
        Intent bind = shadowOf(app).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(mobile, bind.getStringExtra("phoneNum"));
        screen.findViewById(R.id.password_layout).performClick();
        Intent password = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), password.getComponent().getClassName());
        assertFalse(password.getBooleanExtra("modifyPassword", true));
    }

    private ModifyPasswordActivity passwordScreen(boolean change, String current, String password) throws Exception {
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent(app, ModifyPasswordActivity.class).putExtra("modifyPassword", change)).setup().get();
        assertEquals(change ? View.VISIBLE : View.GONE, screen.findViewById(R.id.old_password).getVisibility());
        type(screen, R.id.currentPasswordEditText, current);
        type(screen, R.id.newPasswordEditText, password);
        type(screen, R.id.comfirmNewPasswordEditText, password);
        screen.findViewById(R.id.submitBtn).performClick();
        return screen;
    }

    @Test
    public void aPasswordIsSetThenChanged() throws Exception {
        String mobile = newMobile();
        signUp(mobile);
        waitForFinish(passwordScreen(false, "", "first"));
        assertTrue(AccountModule.isPasswordSet());

        // a wrong current password is told and keeps the screen open
        final String refused = app.getString(R.string.account_password_failed);
        ModifyPasswordActivity wrong = passwordScreen(true, "wrong", "second");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return refused.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(wrong.isFinishing());
        waitForFinish(passwordScreen(true, "first", "second"));
        assertTrue(account.login(mobile, "second").isSuccess());
    }

    // Asks the bind screen for a code to the mobile, types the SMS code and binds.
    private void bind(String phoneNum, String mobile) throws Exception {
        final BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app, BindPhoneActivity.class).putExtra("phoneNum", phoneNum)).setup().get();
        assertEquals(phoneNum == null, screen.isNewBinding);
        type(screen, R.id.inputBindingPhoneNumber, mobile);
        screen.findViewById(R.id.getIdentifyCodeButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.inputIdentifyCode).isEnabled();
            }
        });
        assertFalse(screen.findViewById(R.id.inputBindingPhoneNumber).isEnabled());
        assertFalse(screen.findViewById(R.id.getIdentifyCodeButton).isEnabled());
        Field helper = BindPhoneActivity.class.getDeclaredField("bindPhoneHelper");
        helper.setAccessible(true);
        Field serie = helper.getType().getDeclaredField("serie");
        serie.setAccessible(true);
        type(screen, R.id.inputIdentifyCode, Accounts.captchaOf((String) serie.get(helper.get(screen))));
        screen.findViewById(R.id.binding).performClick();
        waitForFinish(screen);
        assertEquals(mobile, AccountModule.getBindPhoneResult().getBindPhone().getMobile());
    }

    @Test
    public void aPhoneIsBoundThenChanged() throws Exception {
        // a UU number made with the image captcha has no phone
        String uucode = account.requestRandomUucode();
        account.getVerifyCodeImage("join", "bind-" + uucode);
        assertTrue(account.register(uucode, "pw", Accounts.captchaOf("bind-" + uucode), "bind-" + uucode));
        assertTrue(account.login(uucode, "pw").isSuccess());
        assertFalse(AccountModule.getBindPhoneResult().hasBindPhone());

        String first = newMobile();
        bind(null, first);
        bind(first, newMobile());
    }

    @Test
    public void theTextInputReturnsWhatWasTypedWithinItsLimit() {
        Intent intent = new Intent(app, ModifyUserNameActivity.class).putExtra("inputLimit", 5)
                .putExtra("titleName", "昵称").putExtra("isAllowNull", false);
        ModifyUserNameActivity screen = Robolectric.buildActivity(ModifyUserNameActivity.class, intent).setup().get();
        TextView finish = (TextView) screen.findViewById(R.id.common_title_right_textview);
        assertFalse(finish.isEnabled());
        // a paste past the limit is refused whole
        type(screen, R.id.text_input_TextEditView, "abcdefg");
        assertEquals("", ((EditText) screen.findViewById(R.id.text_input_TextEditView)).getText().toString());
        type(screen, R.id.text_input_TextEditView, " abcde ");
        assertEquals("0", ((TextView) screen.findViewById(R.id.text_input_count)).getText().toString());
        assertTrue(finish.isEnabled());
        finish.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("abcde", shadowOf(screen).getResultIntent().getStringExtra("inputString"));
    }

    @Test
    public void thePlatePrefixScreenReturnsTheChosenPrefix() {
        SelectAttributionActivity screen = Robolectric.buildActivity(SelectAttributionActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.plate_number_lsprefix_grid_view);
        assertEquals(31, grid.getAdapter().getCount());
        View item = grid.getChildAt(3);
        grid.performItemClick(item, 3, grid.getItemIdAtPosition(3));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("渝", ((TextView) item.findViewById(R.id.plate_number_lsprefix_choose_item_text)).getText().toString());
        assertEquals("渝", shadowOf(screen).getResultIntent().getStringExtra("attribut"));
    }

    // The screen each row of My UU opens.
    private static String opened(Activity screen, int row) {
        screen.findViewById(row).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myUUShowsTheUserAndTheNewsAndOpensEachRow() throws Exception {
        signUp(newMobile());
        File png = new File(app.getFilesDir(), "me.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AccountDetailInfo profile = account.fetchProfile();
        profile.setNickname("小优");
        profile.setGravatar(account.uploadAvatar(png));
        assertTrue(account.updateProfile(profile));
        // the messages and the feedback replies fetched after the splash, not yet read (no
        // earlier test's feedback screen still shown)
        FeedBackType.feedbackPageShown = false;
        SystemMessageManager.getInstance().downloadMessages();
        FeedBackManager.getInstance().fetchConversation();

        final MyUUActivity screen = Robolectric.buildActivity(MyUUActivity.class).setup().get();
        final TextView name = (TextView) screen.findViewById(R.id.nickNameText);
        final ImageView head = (ImageView) screen.findViewById(R.id.headShowImage);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return head.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16;
            }
        });
        assertEquals("小优", name.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.register_login).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.system_newMsg).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedback_newMsg).getVisibility());

        assertEquals(UserDetailInfoActivity.class.getName(), opened(screen, R.id.loginLayout));
        assertEquals(SettingActivity.class.getName(), opened(screen, R.id.setting_btn));
        assertEquals(SystemMsgActivity.class.getName(), opened(screen, R.id.system_message));
        assertEquals(CollectionMarkPointActivity.class.getName(), opened(screen, R.id.user_mark_point));
        assertEquals(RouteCommonUsePlaceActivity.class.getName(), opened(screen, R.id.user_often_use_places));
        assertEquals(CollectionMyTrackActivity.class.getName(), opened(screen, R.id.user_track_point));
        // no vehicle yet: the form to add one
        assertEquals(EditVehilceInfoActivity.class.getName(), opened(screen, R.id.my_car));
        assertEquals(CollectionEeyeActivity.class.getName(), opened(screen, R.id.eeye_layout));
        assertEquals(FeedbackActivity.class.getName(), opened(screen, R.id.user_error_histroy));

        // signed out, the entry to log in comes back and the car row asks to log in
        account.logout();
        screen.initAppIfNeeded();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.register_login).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, name.getVisibility());
        String login = opened(screen, R.id.my_car);
        assertTrue(login, login.equals(LoginActivity.class.getName()) || login.equals(VerificationCodeLoginActivity.class.getName()));
    }

    @Test
    public void anEEyePointIsAddedWhereTheCarIsAnnouncedAndDeleted() throws Exception {
        Location fix = new Location("gps");
        fix.setLongitude(116.3950);
        fix.setLatitude(39.9075);
        Field last = LocationManager.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        last.set(LocationManager.getInstance(), new LocationInt(fix));
        for (EEyeInfo eye : CollectionEeyeManager.getInstance().getEEyes()) {
            CollectionEeyeManager.getInstance().delete(eye);
        }
        CollectionEeyeActivity screen = Robolectric.buildActivity(CollectionEeyeActivity.class).setup().get();
        screen.findViewById(R.id.common_title_right_textview).performClick();
        // the third kind: a speed camera
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ListView list = (ListView) screen.findViewById(R.id.collection_eeye_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("超速照相"));
        assertEquals(4, CollectionEeyeManager.getInstance().getEEyes().get(0).getType());
        assertEquals(1, announced().size());

        // kept for the next start, which hands it to the announcements again
        EEyeGuideManager.getInstance().updateEEyeLists(new ArrayList<EEyeInfo>(), null);
        CollectionEeyeManager.getInstance().load();
        assertEquals(1, announced().size());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, announced().size());
    }

    // The user's cameras the free-drive announcements look at.
    private static List<?> announced() throws Exception {
        Field cache = EEyeGuideManager.class.getDeclaredField("eyeCache");
        cache.setAccessible(true);
        return ((EEyeBundle) cache.get(EEyeGuideManager.getInstance())).getNearbyEyes();
    }
}
