package com.uu.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.uu.account.beans.AccountAuthenPhotoInfo;
import com.uu.account.beans.AccountAuthenResult;
import com.uu.account.beans.AccountBindEmail;
import com.uu.account.beans.AccountBindPhone;
import com.uu.account.beans.AccountBindPhoneResult;
import com.uu.account.beans.AccountDetailInfo;
import com.uu.account.beans.AccountLoginReq;
import com.uu.account.beans.AccountLoginResult;
import com.uu.account.beans.AccountVerifyCodeLoginReq;
import com.uu.account.beans.PersonAlbumPicture;
import com.uu.account.server.AccountResultCode;
import com.uu.account.server.AuthorizedRequest;
import com.uu.account.server.ContentResult;
import com.uu.account.server.LoginRequest;
import com.uu.account.server.UserDetailRequest;
import com.uu.common.CommonModule;
import com.uu.common.network.IRequest;
import com.uu.common.network.RequestContentResult;
import com.uu.common.network.SafeRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号模块：登录、注册、令牌、资料等账号服务的统一入口。登录状态保存在 SharedPreferences "account" 中。
 * 除状态读取外的方法都会访问服务器，须在后台线程调用。
 */
public class AccountModule {

    public static final int LOGIN_STATE_LOGOUT = 0; // 未登录
    public static final int LOGIN_STATE_ONLINE = 1; // 已登录
    public static final int LOGIN_STATE_OFFLINE = 2; // 有账号，但令牌未能刷新（如无网络）
    public static final int LOGIN_TYPE_PASSWORD = 1;
    public static final int LOGIN_TYPE_CAPTCHA = 2; // 短信验证码登录
    public static final int DEFAULT_ACCOUNT_ID = 0;

    private static final AccountModule instance = new AccountModule();

    private final LoginRequest loginRequest = new LoginRequest();
    private final AuthorizedRequest authorizedRequest = new AuthorizedRequest();
    private AccountResultCode resultCode;
    private Runnable authFailureListener;

    public static AccountModule getInstance() {
        return instance;
    }

    // Run (on the calling thread) when the server refuses the kept login.
    public void setAuthFailureListener(Runnable listener) {
        authFailureListener = listener;
    }

    private static SharedPreferences prefs() {
        return CommonModule.getInstance().getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    private static RequestContentResult<Object> run(SafeRequest service, IRequest request) {
        RequestContentResult<Object> result = new RequestContentResult<Object>();
        service.executeRequest(request, result);
        return result;
    }

    private static boolean succeeded(SafeRequest service, IRequest request) {
        return run(service, request).getResultCode().getCode() / 100 == 2;
    }

    // ---- login state

    /**
     * The result of the last login or token refresh; null before any.
     */
    public AccountResultCode getResultCode() {
        return resultCode;
    }

    public String getAccessToken() {
        return prefs().getString("access_token", null);
    }

    public String getUid() {
        return prefs().getString("uid", null);
    }

    // The UU number or mobile the user signed in with.
    public String getAccountName() {
        return prefs().getString("account_name", null);
    }

    public int getAccountId() {
        try {
            return Integer.parseInt(getUid());
        } catch (NumberFormatException e) {
            return DEFAULT_ACCOUNT_ID;
        }
    }

    public int getLoginState() {
        return prefs().getInt("login_state", LOGIN_STATE_LOGOUT);
    }

    // Keeps the tokens of a successful login or refresh.
    private AccountResultCode signIn(ContentResult<AccountLoginResult> result, String accountName) {
        resultCode = result.getResultCode();
        AccountLoginResult login = result.getContent();
        if (resultCode.isSuccess() && login != null) {
            prefs().edit().putString("uid", login.getUserId()).putString("account_name", accountName)
                    .putString("access_token", login.getAccessToken()).putString("refresh_token", login.getRefreshToken())
                    .putInt("login_state", LOGIN_STATE_ONLINE).apply();
        }
        return resultCode;
    }

    /**
     * Signs in with a UU number, or an 11-digit mobile, and its password.
     */
    public AccountResultCode login(String number, String password) {
        AccountLoginReq req = new AccountLoginReq();
        AccountApi.applyAppKey(req);
        if (number.matches("1\\d{10}")) {
            req.setMobile(number);
        } else {
            req.setUserId(number);
        }
        req.setPassword(password);
        return signIn(loginRequest.login(req), number);
    }

    private static AccountVerifyCodeLoginReq captchaRequest(String mobile, String serie, String captcha) {
        AccountVerifyCodeLoginReq req = new AccountVerifyCodeLoginReq();
        AccountApi.applyAppKey(req);
        req.setMobile(mobile);
        req.setSerie(serie);
        req.setCaptcha(captcha);
        return req;
    }

    /**
     * Signs in with the SMS captcha sent for the serie (requestLoginCaptcha).
     */
    public AccountResultCode loginByCaptcha(String mobile, String serie, String captcha) {
        return signIn(loginRequest.loginByCaptcha(captchaRequest(mobile, serie, captcha)), mobile);
    }

    public AccountResultCode loginByMobileCaptcha(String mobile, String serie, String captcha) {
        return signIn(loginRequest.loginByMobileCaptcha(captchaRequest(mobile, serie, captcha)), mobile);
    }

    public AccountResultCode refreshToken() {
        return signIn(loginRequest.refreshAccessToken(AccountApi.createRefreshTokenRequest(getAccountName(),
                getAccessToken(), prefs().getString("refresh_token", null))), getAccountName());
    }

    /**
     * The startup step: a kept login gets new tokens; a refused refresh signs out and tells the
     * auth-failure listener, and one that can't reach the server leaves the account offline.
     */
    public synchronized void restoreLogin() {
        if (getLoginState() == LOGIN_STATE_LOGOUT) {
            return;
        }
        AccountResultCode code = refreshToken();
        if (code.getCode() == 403) {
            logout();
            if (authFailureListener != null) {
                authFailureListener.run();
            }
        } else if (!code.isSuccess()) {
            prefs().edit().putInt("login_state", LOGIN_STATE_OFFLINE).apply();
        }
    }

    /**
     * A request made while signed in was refused (401): the kept login is restored as at the
     * start. Whether the user is signed in again, to repeat the request.
     */
    public synchronized boolean renewLogin() {
        restoreLogin();
        return getLoginState() == LOGIN_STATE_ONLINE;
    }

    public void logout() {
        resultCode = null;
        prefs().edit().clear().apply();
    }

    // ---- account server

    /**
     * The captcha image the server draws for the key.
     */
    public Bitmap getVerifyCodeImage(String verifyType, String verifyKey) {
        VerifyCodeImageRequest request = new VerifyCodeImageRequest();
        request.accountApi = AccountApi.getInstance();
        request.verifyType = verifyType;
        request.verifyKey = verifyKey;
        return (Bitmap) run(AccountApi.getInstance(), request).getContent();
    }

    // A new UU number, reserved for register.
    public String requestRandomUucode() {
        RandomUucodeRequest request = new RandomUucodeRequest();
        request.accountApi = AccountApi.getInstance();
        return (String) run(AccountApi.getInstance(), request).getContent();
    }

    public boolean register(String uucode, String password, String verifyCode, String verifyKey) {
        RegisterRequest request = new RegisterRequest();
        request.accountApi = AccountApi.getInstance();
        request.uucode = uucode;
        request.password = password;
        request.verifyCode = verifyCode;
        request.verifyKey = verifyKey;
        return succeeded(AccountApi.getInstance(), request);
    }

    // Sends an SMS captcha for registering the mobile; returns its serie.
    public String requestRegisterCaptcha(String mobile) {
        return (String) run(AccountApi.getInstance(), new RegisterCaptchaRequest(AccountApi.getInstance(), mobile)).getContent();
    }

    public String requestLoginCaptcha(String mobile) {
        return (String) run(AccountApi.getInstance(), new LoginCaptchaRequest(AccountApi.getInstance(), mobile)).getContent();
    }

    // The UU number bound to the mobile.
    public String findUucode(int source, String mobile, String serie, String captcha) {
        return (String) run(AccountApi.getInstance(),
                new FindUucodeRequest(AccountApi.getInstance(), source, mobile, serie, captcha)).getContent();
    }

    // Registers the mobile; returns the new UU number.
    public String registerByMobile(String mobile, String serie, String captcha) {
        return (String) run(AccountApi.getInstance(),
                new RegisterByMobileRequest(AccountApi.getInstance(), mobile, serie, captcha)).getContent();
    }

    // ---- the signed-in user

    public AccountDetailInfo fetchProfile() {
        return (AccountDetailInfo) run(GravatarService.getInstance(), new ProfileFetchTask(GravatarService.getInstance())).getContent();
    }

    public boolean updateProfile(AccountDetailInfo profile) {
        return succeeded(GravatarService.getInstance(), new ProfileUploadTask(GravatarService.getInstance(), profile));
    }

    public boolean updateExtraInfo(AccountDetailInfo profile) {
        return succeeded(GravatarService.getInstance(), new ExtraInfoUploadTask(GravatarService.getInstance(), profile));
    }

    public List<PersonAlbumPicture> fetchGallery() {
        List<PersonAlbumPicture> albums = new ArrayList<PersonAlbumPicture>();
        run(GravatarService.getInstance(), new AlbumFetchTask(GravatarService.getInstance(), albums));
        return albums;
    }

    public AccountBindEmail fetchEmail() {
        EmailFetchTask request = new EmailFetchTask();
        request.service = GravatarService.getInstance();
        return (AccountBindEmail) run(GravatarService.getInstance(), request).getContent();
    }

    public static AccountBindPhoneResult getBindPhoneResult() {
        RequestContentResult<Object> result = run(GravatarService.getInstance(), new PhoneFetchTask(GravatarService.getInstance()));
        return new AccountBindPhoneResult(result.getResultCode().getCode() == 200, (AccountBindPhone) result.getContent());
    }

    // Sends an SMS captcha for binding the mobile; returns its serie.
    public String requestBindPhoneCaptcha(String mobile) {
        return (String) run(GravatarService.getInstance(), new CaptchaRequestTask(GravatarService.getInstance(), mobile)).getContent();
    }

    public AccountBindPhone bindPhone(String mobile, String serie, String captcha) {
        return (AccountBindPhone) run(GravatarService.getInstance(),
                new PhoneBindTask(GravatarService.getInstance(), mobile, serie, captcha)).getContent();
    }

    /**
     * Whether the user has set a password (a user made by SMS has none).
     */
    public static boolean isPasswordSet() {
        return Boolean.TRUE.equals(run(GravatarService.getInstance(), new PasswordSetFetchTask(GravatarService.getInstance())).getContent());
    }

    // Sets the password; oldPassword is null when none is set yet.
    public boolean changePassword(String oldPassword, String newPassword) {
        return succeeded(GravatarService.getInstance(), new PasswordChangeTask(GravatarService.getInstance(), oldPassword, newPassword));
    }

    // Binds this device's uuid to the user.
    public boolean bindUuid() {
        return succeeded(GravatarService.getInstance(), new UuidBindTask(GravatarService.getInstance(), CommonModule.getInstance().getUuid()));
    }

    // Uploads a PNG as the user's avatar; returns its url.
    public String uploadAvatar(File png) {
        return (String) run(GravatarService.getInstance(), new AvatarUploadTask(GravatarService.getInstance(), png)).getContent();
    }

    public Bitmap downloadAvatar(String url) {
        return (Bitmap) run(GravatarService.getInstance(), new AvatarDownloadTask(GravatarService.getInstance(), url)).getContent();
    }

    public String uploadCertificationPhoto(File file, String imageType) {
        return authorizedRequest.uploadPhoto(file, imageType);
    }

    public AccountAuthenResult queryCertifications() {
        return authorizedRequest.queryCertifications();
    }

    public boolean submitCertifications(List<AccountAuthenPhotoInfo> photos) {
        return authorizedRequest.submitCertifications(photos);
    }

    // ---- other users

    public AccountDetailInfo fetchUserDetail(String userId) {
        return new UserDetailRequest().fetchUserDetail(userId);
    }

    public List<PersonAlbumPicture> fetchUserGallery(String userId) {
        return new UserDetailRequest().fetchUserGallery(userId);
    }
}
