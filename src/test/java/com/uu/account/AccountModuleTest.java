package com.uu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.uu.account.beans.AccountAuthenPhotoInfo;
import com.uu.account.beans.AccountAuthenResult;
import com.uu.account.beans.AccountBindPhone;
import com.uu.account.beans.AccountBindPhoneResult;
import com.uu.account.beans.AccountDetailInfo;
import com.uu.account.beans.PersonAlbumPicture;
import com.uu.account.server.AccountResultCode;
import com.uu.common.CommonModule;
import com.uu.stub.Accounts;
import com.uu.stub.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountModuleTest {

    private static int mobiles;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountModule account = AccountModule.getInstance();

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid-7");
    }

    private static String newMobile() {
        return String.format("139%08d", System.nanoTime() % 10000000 * 10 + mobiles++ % 10);
    }

    // Registers a new mobile through its SMS captcha and signs in with another one.
    private String signUp(String mobile) {
        String serie = account.requestRegisterCaptcha(mobile);
        String uucode = account.registerByMobile(mobile, serie, Accounts.captchaOf(serie));
        assertNotNull(uucode);
        String login = account.requestLoginCaptcha(mobile);
        assertTrue(account.loginByMobileCaptcha(mobile, login, Accounts.captchaOf(login)).isSuccess());
        return uucode;
    }

    @Test
    public void aRandomNumberRegistersWithTheImageCaptchaAndSignsIn() {
        Bitmap image = account.getVerifyCodeImage("join", "key-1");
        assertEquals(80, image.getWidth());
        String uucode = account.requestRandomUucode();
        assertFalse(account.register(uucode, "pw", "0000".equals(Accounts.captchaOf("key-1")) ? "1111" : "0000", "key-1"));
        account.getVerifyCodeImage("join", "key-2");
        assertTrue(account.register(uucode, "pw", Accounts.captchaOf("key-2"), "key-2"));

        assertTrue(account.login(uucode, "pw").isSuccess());
        assertEquals(AccountModule.LOGIN_STATE_ONLINE, account.getLoginState());
        assertEquals(uucode, account.getUid());
        assertEquals(Integer.parseInt(uucode), account.getAccountId());
    }

    @Test
    public void aMobileRegistersFindsItsNumberAndSignsInByCaptcha() {
        String mobile = newMobile();
        String uucode = signUp(mobile);
        assertEquals(mobile, account.getAccountName());

        String serie = account.requestLoginCaptcha(mobile);
        assertEquals(uucode, account.findUucode(1, mobile, serie, Accounts.captchaOf(serie)));
        serie = account.requestLoginCaptcha(mobile);
        assertTrue(account.loginByCaptcha(mobile, serie, Accounts.captchaOf(serie)).isSuccess());
        // a used captcha, or one for another mobile, is refused
        assertEquals(403, account.loginByCaptcha(mobile, serie, Accounts.captchaOf(serie)).getCode());
        assertNull(account.registerByMobile(mobile, account.requestRegisterCaptcha(mobile), "0000"));
    }

    @Test
    public void aPasswordLoginGivesTheServersCodeWhenRefused() {
        AccountResultCode wrong = account.login("10001", "nope");
        assertEquals(403, wrong.getCode());
        assertEquals(AccountModule.LOGIN_STATE_LOGOUT, account.getLoginState());
        assertEquals(422, account.login("13800000002", "secret2").getCode());

        assertTrue(account.login("13800000001", "secret1").isSuccess());
        assertEquals("10001", account.getUid());
        assertEquals("13800000001", account.getAccountName());
        assertEquals("老司机", account.fetchProfile().getNickname());
    }

    @Test
    public void theTokenIsRefreshedAndTheLoginRestoredOrEnded() {
        signUp(newMobile());
        String first = account.getAccessToken();
        assertTrue(account.refreshToken().isSuccess());
        assertFalse(first.equals(account.getAccessToken()));
        // the new token is accepted
        assertTrue(AccountModule.getBindPhoneResult().isSuccess());

        account.restoreLogin();
        assertEquals(AccountModule.LOGIN_STATE_ONLINE, account.getLoginState());
        // the server refuses a used refresh token: signed out
        context.getSharedPreferences("account", 0).edit().putString("refresh_token", "used").apply();
        account.restoreLogin();
        assertEquals(AccountModule.LOGIN_STATE_LOGOUT, account.getLoginState());
        assertNull(account.getAccessToken());
    }

    @Test
    public void theProfileIsFetchedAndUpdated() {
        signUp(newMobile());
        AccountDetailInfo profile = account.fetchProfile();
        assertEquals(-1, profile.getEmotionStatus());
        profile.setNickname("新手");
        profile.setSignature("");
        assertTrue(account.updateProfile(profile));
        profile.setOutWays("公交，步行");
        profile.setPets("猫");
        profile.setEmotionStatus(2);
        profile.setDriverLicense("2015-01-01");
        assertTrue(account.updateExtraInfo(profile));

        AccountDetailInfo saved = account.fetchProfile();
        assertEquals("新手", saved.getNickname());
        assertEquals("公交，步行", saved.getOutWays());
        assertEquals("猫", saved.getPets());
        assertEquals(2, saved.getEmotionStatus());
        assertEquals("2015-01-01", saved.getDriverLicense());
        assertTrue(account.bindUuid());
    }

    @Test
    public void galleryEmailAndOtherUsersAreRead() {
        account.login("10001", "secret1");
        List<PersonAlbumPicture> gallery = account.fetchGallery();
        assertEquals("https://gallery.example/road.png", gallery.get(0).getSourceUrl());
        assertEquals("driver@example.com", account.fetchEmail().getEmail());

        account.logout();
        assertEquals(AccountModule.LOGIN_STATE_LOGOUT, account.getLoginState());
        AccountDetailInfo other = account.fetchUserDetail("10001");
        assertEquals("摄影", other.getHobbies());
        assertEquals("自驾，公交", other.getOutWays());
        assertEquals(1, account.fetchUserGallery("10001").size());
        assertNull(account.fetchEmail().getEmail());
    }

    @Test
    public void aPhoneIsBoundAndAPasswordSet() {
        String mobile = newMobile();
        signUp(mobile);
        AccountBindPhoneResult bound = AccountModule.getBindPhoneResult();
        assertTrue(bound.isSuccess() && bound.isBound());
        assertEquals(mobile, bound.getBindPhone().getMobile());

        String other = newMobile();
        String serie = account.requestBindPhoneCaptcha(other);
        AccountBindPhone phone = account.bindPhone(other, serie, Accounts.captchaOf(serie));
        assertEquals(other, phone.getMobile());
        assertEquals(other, AccountModule.getBindPhoneResult().getBindPhone().getMobile());

        assertFalse(AccountModule.isPasswordSet());
        assertTrue(account.changePassword(null, "first"));
        assertTrue(AccountModule.isPasswordSet());
        assertFalse(account.changePassword("wrong", "second"));
        assertTrue(account.changePassword("first", "second"));
        assertTrue(account.login(other, "second").isSuccess());
    }

    @Test
    public void photosAreUploadedServedAndCertified() throws Exception {
        signUp(newMobile());
        File png = new File(context.getFilesDir(), "me.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        String avatar = account.uploadAvatar(png);
        assertEquals(16, account.downloadAvatar(avatar).getWidth());

        String source = account.uploadCertificationPhoto(png, "png");
        AccountAuthenPhotoInfo photo = new AccountAuthenPhotoInfo();
        photo.setSource(source);
        photo.setCode(3);
        assertTrue(account.submitCertifications(Collections.singletonList(photo)));
        AccountAuthenResult result = account.queryCertifications();
        assertEquals(200, result.getStatusCode());
        assertEquals(source, result.getAuthenInfos().get(0).getPhotoInfo().getSource());
        assertEquals(0, result.getAuthenInfos().get(0).getStatus());
    }
}
