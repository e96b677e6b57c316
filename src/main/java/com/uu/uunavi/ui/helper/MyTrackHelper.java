package com.uu.uunavi.ui.helper;

import com.uu.account.AccountModule;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.mine.track.CloudTrackService;
import com.uu.uunavi.ui.CollectionMyTrackActivity;

/**
 * 我的足迹：收进新记下的足迹线；未登录时提示有几条还没同步到云端，已登录时同步它们，同步完
 * 刷新足迹线页。
 */
public class MyTrackHelper extends BaseHelper implements CloudDataSynServer.SyncListener {

    private final CollectionMyTrackActivity activity;

    public MyTrackHelper(CollectionMyTrackActivity activity) {
        this.activity = activity;
        CloudDataSynServer.getInstance().addSyncListener(this);
    }

    private static boolean isLogin() {
        AccountModule account = AccountModule.getInstance();
        return account.getUid() != null && account.getLoginState() == AccountModule.LOGIN_STATE_ONLINE;
    }

    public void loadData() {
        CloudTrackService.collectRecordedTracks();
        int count = CloudTrackService.getUnsyncedCount();
        if (isLogin()) {
            activity.hideUnsyncCount();
            if (count > 0) {
                CloudDataSynServer.getInstance().startSync();
            }
        } else {
            activity.showUnsyncCount(count);
        }
    }

    // The track page shows what the sync brought.
    @Override
    public void onSyncFinished() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.stopTrackLineTab();
            }
        });
    }

    public void release() {
        CloudDataSynServer.getInstance().removeSyncListener(this);
    }
}
