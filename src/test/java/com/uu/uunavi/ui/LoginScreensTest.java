package com.uu.uunavi.ui;

import static com.uu.uunavi.ui.ScreenWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.account.AccountApi;
import com.uu.account.AccountModule;
import com.uu.account.beans.AccountLoginReq;
import com.uu.account.server.LoginRequest;
import com.uu.stub.Accounts;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The sign-in screens as a user works them, against the replacement account server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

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

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    // Asks for an SMS code with the screen's button; the button counts down; returns the code sent.
    private static String requestCode(final Activity screen, int buttonId) throws Exception {
        final Button button = (Button) screen.findViewById(buttonId);
        button.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !button.isEnabled() && button.getText().toString().endsWith("(60)");
            }
        });
        java.lang.reflect.Field helperField = screen.getClass().getDeclaredField("helper");
        helperField.setAccessible(true);
        Object helper = helperField.get(screen);
        java.lang.reflect.Field serie = helper.getClass().getDeclaredField("serie");
        serie.setAccessible(true);
        return Accounts.captchaOf((String) serie.get(helper));
    }

    @Test
    public void aPasswordLoginKeepsTheNumberInTheHistoryAndAWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.uuNumberEditText, "10001");
        type(login, R.id.passwordEditText, "nope");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(toast("帐号或密码错误"));
        assertEquals(AccountModule.LOGIN_STATE_LOGOUT, account.getLoginState());

        type(login, R.id.passwordEditText, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(finishing(login));
        assertEquals(AccountModule.LOGIN_STATE_ONLINE, account.getLoginState());
        assertEquals("10001", account.getUid());

        // the next login screen offers the number; a registered phone handed to it comes first
        Intent withPhone = new Intent(app, LoginActivity.class).putExtra("phone", "13800000001");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, withPhone).setup().get();
        assertEquals("10001", text(again, R.id.uuNumberEditText));
        again.findViewById(R.id.showHistoryUUNumberBtn).performClick();
        ListView history = (ListView) again.findViewById(R.id.historyUUCodeListView);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("13800000001", history.getItemAtPosition(0));
        history.performItemClick(null, 0, 0);
        assertEquals("13800000001", text(again, R.id.uuNumberEditText));
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void aPhoneRegistersWithItsSmsCodeAndAnEmptyNumberIsRefused() throws Exception {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        register.findViewById(R.id.phone_codeButton).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.phone_codeButton).isEnabled());

        String mobile = newMobile();
        type(register, R.id.phonenum_EditText, mobile);
        type(register, R.id.phone_code_edit, requestCode(register, R.id.phone_codeButton));
        assertFalse(register.findViewById(R.id.phonenum_EditText).isEnabled());
        register.findViewById(R.id.phoneRegisterFinishBtn).performClick();

        // the password login opens with the new number first
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("phone"));
        assertTrue(register.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册成功"));
        controller.destroy();
    }

    @Test
    public void anSmsCodeSignsInAndTheNumberIsOfferedNextTime() throws Exception {
        ActivityController<VerificationCodeLoginActivity> controller =
                Robolectric.buildActivity(VerificationCodeLoginActivity.class).setup();
        VerificationCodeLoginActivity sms = controller.get();
        type(sms, R.id.verification_phone_num, "13800000001");
        type(sms, R.id.verification_code_num, requestCode(sms, R.id.verification_get_code));
        sms.findViewById(R.id.verification_loginBtn).performClick();
        waitFor(finishing(sms));
        assertEquals(AccountModule.LOGIN_STATE_ONLINE, account.getLoginState());
        assertEquals("10001", account.getUid());
        assertEquals(AccountModule.LOGIN_TYPE_CAPTCHA, UserSettingManager.getIntSetting("login_type"));
        controller.destroy();

        VerificationCodeLoginActivity again = Robolectric.buildActivity(VerificationCodeLoginActivity.class).setup().get();
        assertEquals("13800000001", text(again, R.id.verification_phone_num));
    }

    @Test
    public void aRefusedLoginOpensKickedOutWhoseButtonLogsOutToTheSavedLoginScreen() throws Exception {
        // no login type saved: the password login; then the saved SMS login
        for (Class<?> loginScreen : new Class<?>[]{LoginActivity.class, VerificationCodeLoginActivity.class}) {
            assertTrue(account.login("10001", "secret1").isSuccess());
            // the server refuses the kept login when the app restores it
            app.getSharedPreferences("account", 0).edit().putString("refresh_token", "used").apply();
            account.restoreLogin();
            Intent kicked = nextStarted();
            assertEquals(KickedOutActivity.class.getName(), kicked.getComponent().getClassName());
            assertTrue((kicked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            KickedOutActivity dialog = Robolectric.buildActivity(KickedOutActivity.class, kicked).setup().get();
            dialog.findViewById(R.id.sureBtn).performClick();
            assertNull(account.getUid());
            assertTrue(dialog.isFinishing());
            assertEquals(loginScreen.getName(), nextStarted().getComponent().getClassName());
            UserSettingManager.saveIntSetting("login_type", AccountModule.LOGIN_TYPE_CAPTCHA);
        }
    }

    @Test
    public void aTokenRevokedDuringUseAndARefusedRefreshOpenKickedOutWhoseButtonLeadsToLogin() throws Exception {
        assertTrue(account.login("10001", "secret1").isSuccess());
        // signing in on another device ends this one's session: its access and refresh tokens
        AccountLoginReq elsewhere = new AccountLoginReq();
        AccountApi.applyAppKey(elsewhere);
        elsewhere.setUserId("10001");
        elsewhere.setPassword("secret1");
        assertTrue(new LoginRequest().login(elsewhere).getResultCode().isSuccess());

        // My UU reads the profile with the revoked token
        Robolectric.buildActivity(MyUUActivity.class).setup();
        Intent kicked = nextStarted();
        assertEquals(KickedOutActivity.class.getName(), kicked.getComponent().getClassName());
        assertEquals(AccountModule.LOGIN_STATE_LOGOUT, account.getLoginState());
        KickedOutActivity dialog = Robolectric.buildActivity(KickedOutActivity.class, kicked).setup().get();
        dialog.findViewById(R.id.sureBtn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
