package com.uu.uunavi.ui.helper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.DatePicker;
import android.widget.Toast;

import com.uu.account.AccountModule;
import com.uu.account.beans.AccountDetailInfo;
import com.uu.common.util.DenotationUtil;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.AddPhotoActivity;
import com.uu.uunavi.ui.CheckHeadPhotoActivity;
import com.uu.uunavi.ui.ModifyPortraitActivity;
import com.uu.uunavi.ui.ModifyUserNameActivity;
import com.uu.uunavi.ui.MyAccountActivity;
import com.uu.uunavi.ui.UIThreadPool;
import com.uu.uunavi.ui.UserDetailInfoActivity;
import com.uu.uunavi.util.BitmapProviderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * 用户详情：从账号服务器读出资料显示，编辑昵称、签名、性别、生日、城市，离开时提交改动；
 * 选照片、修剪后上传为头像；查看大头像、我的账号与退出登录。
 */
public class UserDetailInfoHelper {

    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_SIGNATURE = 2;
    private static final int REQUEST_ADD_PHOTO = 3;
    private static final int REQUEST_PORTRAIT = 4;

    private static final int NICKNAME_LIMIT = 12;
    private static final int SIGNATURE_LIMIT = 30;

    private final UserDetailInfoActivity activity;
    // the signed-in user's profile as edited here; null until it is read
    private AccountDetailInfo profile;
    private boolean loading;
    private boolean changed;
    private boolean destroyed;
    // the values the screen shows, handed over by the screen before saveUserInfo
    private String city;
    private String birthday;
    private String nickname;
    private Dialog dialog;

    public UserDetailInfoHelper(UserDetailInfoActivity activity) {
        this.activity = activity;
    }

    // the head photo kept on this device, as the board server last gave it
    static File headPhotoFile() {
        return new File(ExStorageFileConfig.rootPath + DenotationUtil.separator + "config", "gravatar.jpg");
    }

    /**
     * Reads the profile and its head photo from the server once, off the UI thread.
     */
    public void resume() {
        if (profile != null || loading) {
            return;
        }
        loading = true;
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                final AccountDetailInfo info = AccountModule.getInstance().fetchProfile();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (info != null && !destroyed) {
                            profile = info;
                            showProfile();
                        }
                    }
                });
                if (info != null && ValueUtil.isNotEmpty(info.getGravatar())) {
                    Bitmap bitmap = AccountModule.getInstance().downloadAvatar(info.getGravatar());
                    if (bitmap != null) {
                        keepHeadPhoto(bitmap);
                        showHeadPhoto(bitmap);
                    }
                }
            }
        });
    }

    // The city row shows no pressed state once the screen is left mid-touch.
    public void pause() {
        activity.findViewById(R.id.city_layout).setPressed(false);
    }

    public void destroy() {
        destroyed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showProfile() {
        activity.showUserInfo(AccountModule.getInstance().getUid(), profile.getNickname(), profile.getSignature(),
                profile.getSex(), profile.getBirthday(), profile.getResidence());
    }

    private void showHeadPhoto(final Bitmap bitmap) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    activity.setHeadPhoto(bitmap);
                }
            }
        });
    }

    private static void keepHeadPhoto(Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(headPhotoFile());
            try {
                out.write(BitmapProviderUtil.compressToBytes(bitmap));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    private static boolean differs(String shown, String kept) {
        return ValueUtil.isNotEmpty(shown) && !shown.equals(kept);
    }

    /**
     * Takes the shown city, birthday and nickname into the profile, noting a change.
     */
    public void saveUserInfo() {
        if (profile == null) {
            return;
        }
        if (differs(city, profile.getResidence())) {
            profile.setResidence(city);
            changed = true;
        }
        if (differs(birthday, profile.getBirthday())) {
            profile.setBirthday(birthday);
            changed = true;
        }
        if (differs(nickname, profile.getNickname())) {
            profile.setNickname(nickname);
            changed = true;
        }
    }

    /**
     * Sends a changed profile to the server, off the UI thread.
     */
    public void submitUserInfo() {
        if (!changed) {
            return;
        }
        changed = false;
        final AccountDetailInfo edited = profile;
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                if (!AccountModule.getInstance().updateProfile(edited)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changed = true;
                            Toast.makeText(activity, R.string.profile_save_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    // Leaving the screen submits what was edited on it.
    public void goBack() {
        activity.initAppIfNeeded();
        activity.finish();
    }

    public void onHeadPhotoLayoutClick() {
        activity.startActivityForResult(new Intent(activity, AddPhotoActivity.class), REQUEST_ADD_PHOTO);
    }

    public void onHeadPhotoClick() {
        Intent intent = new Intent(activity, CheckHeadPhotoActivity.class);
        if (headPhotoFile().isFile()) {
            intent.putExtra("gravatarPath", headPhotoFile().getPath());
        }
        activity.startActivity(intent);
    }

    private void editText(int requestCode, int titleId, int hintId, int limit, String text, boolean allowNull) {
        Intent intent = new Intent(activity, ModifyUserNameActivity.class);
        intent.putExtra("inputLimit", limit);
        intent.putExtra("titleName", activity.getString(titleId));
        intent.putExtra("inputHideText", activity.getString(hintId));
        intent.putExtra("alreadyExistText", text);
        intent.putExtra("isAllowNull", allowNull);
        activity.startActivityForResult(intent, requestCode);
    }

    public void editNickname() {
        if (profile != null) {
            editText(REQUEST_NICKNAME, R.string.profile_nickname_title, R.string.profile_nickname_hint,
                    NICKNAME_LIMIT, profile.getNickname(), false);
        }
    }

    public void editSignature() {
        if (profile != null) {
            editText(REQUEST_SIGNATURE, R.string.profile_signature_title, R.string.profile_signature_hint,
                    SIGNATURE_LIMIT, profile.getSignature(), true);
        }
    }

    // A list to pick one of; the pick goes into the profile and is shown.
    private void choose(int titleId, final String[] items, final boolean sex) {
        if (profile == null) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setTitle(titleId)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (sex) {
                            profile.setSex(items[which]);
                        } else {
                            profile.setResidence(items[which]);
                        }
                        changed = true;
                        showProfile();
                    }
                }).show();
    }

    public void chooseSex() {
        choose(R.string.profile_sex_title, activity.getResources().getStringArray(R.array.profile_sexes), true);
    }

    public void onCityPressed() {
        activity.findViewById(R.id.city_layout).setPressed(true);
    }

    public void onCityReleased() {
        activity.findViewById(R.id.city_layout).setPressed(false);
        choose(R.string.profile_city_title, activity.getResources().getStringArray(R.array.profile_cities), false);
    }

    /**
     * A date picker starting at the birthday ("yyyy-MM-dd"), or at 1990-01-01 when there is none.
     */
    public void chooseBirthday() {
        if (profile == null) {
            return;
        }
        int[] date = {1990, 1, 1};
        String[] parts = String.valueOf(profile.getBirthday()).split("-");
        if (parts.length == 3 && parts[0].matches("\\d+") && parts[1].matches("\\d+") && parts[2].matches("\\d+")) {
            for (int i = 0; i < 3; i++) {
                date[i] = Integer.parseInt(parts[i]);
            }
        }
        dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String text = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                profile.setBirthday(text);
                changed = true;
                activity.setBirthday(text);
            }
        }, date[0], date[1] - 1, date[2]);
        dialog.show();
    }

    public void showAccount() {
        Intent intent = new Intent(activity, MyAccountActivity.class);
        intent.putExtra("uucode", AccountModule.getInstance().getUid());
        activity.startActivity(intent);
    }

    public void logout() {
        AccountModule.getInstance().logout();
        headPhotoFile().delete();
        changed = false;
        activity.finish();
    }

    /**
     * A result the screen got with RESULT_OK: an edited text, a picked photo (to crop) or a
     * cropped one (to upload).
     */
    public void handleActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
        case REQUEST_NICKNAME:
            profile.setNickname(data.getStringExtra("inputString"));
            changed = true;
            showProfile();
            break;
        case REQUEST_SIGNATURE:
            profile.setSignature(data.getStringExtra("inputString"));
            changed = true;
            showProfile();
            break;
        case REQUEST_ADD_PHOTO:
            Intent intent = new Intent(activity, ModifyPortraitActivity.class);
            intent.putExtra("picturePath", data.getStringExtra("picturePath"));
            activity.startActivityForResult(intent, REQUEST_PORTRAIT);
            break;
        case REQUEST_PORTRAIT:
            uploadHeadPhoto(data.getStringExtra("picturePath"));
            break;
        default:
            break;
        }
    }

    /**
     * Uploads the cropped photo and makes it the user's avatar, off the UI thread; on success it
     * is kept as the head photo and shown.
     */
    private void uploadHeadPhoto(final String path) {
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                final String url = AccountModule.getInstance().uploadAvatar(new File(path));
                AccountDetailInfo avatar = new AccountDetailInfo();
                avatar.setGravatar(url);
                if (url == null || !AccountModule.getInstance().updateProfile(avatar)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.profile_upload_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                headPhotoFile().delete();
                new File(path).renameTo(headPhotoFile());
                final Bitmap bitmap = BitmapProviderUtil.decodeBitmap(headPhotoFile().getPath(), 320, 320);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (profile != null) {
                            profile.setGravatar(url);
                        }
                    }
                });
                showHeadPhoto(bitmap);
            }
        });
    }
}
