package com.uu.uunavi.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uu.account.AccountModule;
import com.uu.account.beans.AccountDetailInfo;
import com.uu.common.util.ValueUtil;
import com.uu.uunavi.biz.mine.feedback.FeedbackDaoIF;
import com.uu.uunavi.biz.mine.systemmsg.SystemMessage;
import com.uu.uunavi.biz.mine.systemmsg.SystemMessageManager;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.biz.vehicle.VehicleManager;
import com.uu.uunavi.ui.MyUUActivity;
import com.uu.uunavi.ui.UIThreadPool;

import java.io.File;

/**
 * 我的优网：登录状态、用户名、昵称与头像，新版本、系统消息与反馈回复的提示，车辆数
 */
public class MyUUHelper {

    // A load of the user info is under way; it ends when the screen has shown the head image.
    private static volatile boolean loading;

    private final MyUUActivity activity;
    private volatile boolean released;

    public MyUUHelper(MyUUActivity activity) {
        this.activity = activity;
    }

    /**
     * 登录状态
     */
    public int getLoginState() {
        return AccountModule.getInstance().getLoginState();
    }

    /**
     * 读用户信息：登录着时从账号服务器读昵称与头像，读不到时用本机存的头像；一次只读一回
     */
    public void loadUserInfo() {
        if (loading) {
            return;
        }
        loading = true;
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                int state = getLoginState();
                String nickname = null;
                Bitmap head = null;
                if (state == AccountModule.LOGIN_STATE_ONLINE) {
                    AccountDetailInfo profile = AccountModule.getInstance().fetchProfile();
                    if (profile != null) {
                        nickname = profile.getNickname();
                        if (ValueUtil.isNotEmpty(profile.getGravatar())) {
                            head = AccountModule.getInstance().downloadAvatar(profile.getGravatar());
                        }
                    }
                }
                File kept = UserDetailInfoHelper.headPhotoFile();
                if (head == null && state != AccountModule.LOGIN_STATE_LOGOUT && kept.exists()) {
                    head = BitmapFactory.decodeFile(kept.getPath());
                }
                if (released) {
                    loading = false;
                    return;
                }
                activity.updateUserInfo(state, AccountModule.getInstance().getAccountName(), nickname);
                activity.setHeadImage(head);
            }
        });
    }

    /**
     * 回到界面时：新版本、未读系统消息与未读反馈回复的提示，再读用户信息
     */
    public void refresh() {
        activity.setSysNewsVisible(VersionManager.getInstance().hasNewVersion());
        int unread = 0;
        for (SystemMessage message : SystemMessageManager.getInstance().getMessages()) {
            if (!message.read) {
                unread++;
            }
        }
        activity.setSystemNewMsgVisible(unread);
        activity.setFeedbackNewMsgVisible(FeedbackDaoIF.getUnreadCount());
        loadUserInfo();
    }

    public void release() {
        released = true;
    }

    /**
     * 本机的车辆数
     */
    public static int getVehicleCount() {
        return VehicleManager.getInstance().getVehicles().size();
    }

    // The head image is shown: the load is over.
    public static void onHeadImageShown() {
        loading = false;
    }
}
