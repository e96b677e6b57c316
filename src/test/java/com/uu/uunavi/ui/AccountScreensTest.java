package com.uu.uunavi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.uu.account.AccountModule;
import com.uu.stub.Accounts;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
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

    // Runs the main looper until the condition holds, while the screens' workers reach the server.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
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
}
