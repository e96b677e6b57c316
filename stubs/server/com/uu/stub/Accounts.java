package com.uu.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The account servers' data: the accounts of accounts.json and those made since, their tokens,
 * the captchas sent (kept here, where a test reads them with captchaOf) and the stored files.
 */
public class Accounts {

    static final Map<String, JSONObject> byUucode = new HashMap<String, JSONObject>();
    static final Map<String, String> accessTokens = new HashMap<String, String>();
    static final Map<String, String> refreshTokens = new HashMap<String, String>();
    static final Set<String> reserved = new HashSet<String>();
    static final Map<String, String> fileTypes = new HashMap<String, String>();
    static final Map<String, byte[]> fileData = new HashMap<String, byte[]>();
    private static final Map<String, String[]> captchas = new HashMap<String, String[]>();
    private static final Random random = new Random();
    private static int lastUucode;

    static synchronized void load() throws IOException {
        if (!byUucode.isEmpty()) {
            return;
        }
        try {
            JSONArray accounts = new JSONArray(new String(ReplacementServer.data("accounts.json"), "UTF-8"));
            for (int i = 0; i < accounts.length(); i++) {
                add(accounts.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static void add(JSONObject account) {
        String uucode = account.optString("uucode");
        byUucode.put(uucode, account);
        lastUucode = Math.max(lastUucode, Integer.parseInt(uucode));
    }

    static String newUucode() {
        String uucode = String.valueOf(++lastUucode);
        reserved.add(uucode);
        return uucode;
    }

    static JSONObject byMobile(String mobile) {
        for (JSONObject account : byUucode.values()) {
            if (mobile != null && mobile.equals(account.optString("mobile", null))) {
                return account;
            }
        }
        return null;
    }

    /**
     * The code sent by SMS for the serie, or drawn on the image for a verify key.
     */
    public static synchronized String captchaOf(String serie) {
        String[] captcha = captchas.get(serie);
        return captcha == null ? null : captcha[1];
    }

    // Makes a 4-digit captcha for the mobile (or image key) under a new serie.
    static synchronized String sendCaptcha(String serie, String mobile) {
        captchas.put(serie, new String[]{mobile, String.format("%04d", random.nextInt(10000))});
        return serie;
    }

    // Whether the captcha was sent to the mobile under the serie; a right one is used up.
    static synchronized boolean checkCaptcha(String serie, String mobile, String code) {
        String[] captcha = captchas.get(serie);
        if (captcha == null || !captcha[0].equals(mobile) || !captcha[1].equals(code)) {
            return false;
        }
        captchas.remove(serie);
        return true;
    }

    // The account's tokens given so far are refused from now on.
    static synchronized void endSession(String uucode) {
        accessTokens.values().removeAll(Collections.singleton(uucode));
        refreshTokens.values().removeAll(Collections.singleton(uucode));
    }

    // New tokens for the account: {"userid", "access_token", "refresh_token"}.
    static synchronized JSONObject tokens(String uucode) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, uucode);
        refreshTokens.put(refresh, uucode);
        return new JSONObject().put("userid", uucode).put("access_token", access).put("refresh_token", refresh);
    }
}
