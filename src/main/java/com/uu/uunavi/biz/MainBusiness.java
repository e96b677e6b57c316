/*
 * Runs the post-splash startup work on one background thread. It refreshes offline packages at
 * once, waits splashDelay milliseconds, and then works through a fixed sequence: history, login,
 * common places, sync, feedback, messages, version checks, ads, phone binding and area data.
 * splashFinished is a public static flag that is set once the wait ends. For area data, the
 * address file is loaded before updateProvince runs, and each load*Info call comes after its
 * update so that it finds the temp file just written.
 */
package com.uu.uunavi.biz;

import android.app.Activity;

import com.uu.account.AccountModule;
import com.uu.common.hardware.ProviderFactory;
import com.uu.uunavi.biz.area.AddrInfoProvider;
import com.uu.uunavi.biz.area.AddrInfoUpdater;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.map.layer.LayerType;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.biz.map.offline.OfflineManager;
import com.uu.uunavi.biz.mine.ServerDataProvider;
import com.uu.uunavi.biz.mine.feedback.FeedBackManager;
import com.uu.uunavi.biz.mine.login.BindPhoneManager;
import com.uu.uunavi.biz.mine.setting.HelpInfoListener;
import com.uu.uunavi.biz.mine.setting.HelpManager;
import com.uu.uunavi.biz.mine.systemmsg.SystemMessageManager;
import com.uu.uunavi.biz.mine.update.ProductSettingManager;
import com.uu.uunavi.biz.mine.update.SoftWareUpdateMangaer;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.biz.route.commonplace.NaviCommonPlaceManager;
import com.uu.uunavi.biz.route.history.HistoryManager;
import com.uu.uunavi.biz.startup.adv.AdvProvider;

public class MainBusiness {

	/**
	 * Returns a new instance on every call rather than a shared one; the class has no instance
	 * fields, so any instance behaves the same.
	 */
	public static MainBusiness getInstance() {
		return new MainBusiness();
	}

	/**
	 * Starts false and is set true by the startup thread once the delay ends; nothing in this
	 * class resets it.
	 */
	public static boolean splashFinished = false;
	/**
	 * Delay in milliseconds before the post-splash work. It is public and non-final, and its value
	 * is read when the thread reaches the sleep.
	 */
	public static int splashDelay = 10000;

	public MainBusiness() {
	}

	/**
	 * 启动界面后逻辑
	 */
	public final void startAfterSplash(final Activity activity) {

		// Every step runs in order on this single thread, so each starts only after the previous
		// call returns; the caller's thread is not blocked.
		new Thread() {
			public void run() {
				
				// 调用后台数据处理模块
				
				super.run();
				
				// 地图读取已下载的离线包，不等启动后的延时
				OfflineManager.getInstance().refresh();

				try {
					// Waits splashDelay milliseconds (10000 by default) before the other work.
					// splashFinished is set in finally, so it becomes true even if the sleep is
					// interrupted.
					Thread.sleep(splashDelay);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					splashFinished = true;
				}
				
				HistoryManager.getInstance().loadRecords();
				MapLayerManager.getInstance().refreshLayer(LayerType.HISTORY_DEST);
				AccountModule.getInstance().restoreLogin();
				// 初始化历史地址簿
				NaviCommonPlaceManager.getInstance().loadPlaces();

				CloudDataSynServer.getInstance().startSync();

				//帮助信息反馈列表请求处理
				FeedBackManager.getInstance().fetchConversation();

				// 下载消息推送信息
				if (2 == ProviderFactory.getInstance().getNetworkProvider().getNetworkState()
						&& SystemMessageManager.getInstance().getNewMessageCount() > 0) {
					// Reached only when getNetworkState() returns 2 and at least one new message
					// is counted.
					SystemMessageManager.getInstance().downloadMessages();
				}

				// 自动检测版本
				VersionManager vm = VersionManager.getInstance();
				vm.loadState();
				vm.checkVersion();

				new ProductSettingManager();
				// 更新日志提示检测

				ProductSettingManager.checkUpdateLog();

				// State is loaded again after checkVersion and checkUpdateLog, so getLatestVersion
				// below reads the reloaded state.
				vm.loadState();
				if (SoftWareUpdateMangaer.isNewerThanInstalled(vm.getLatestVersion())
						&& HelpManager.getInstance().getListeners() != null) {
					// Listeners are notified only when the latest version is newer than the
					// installed one and the listener list is non-null.
					for (HelpInfoListener listener : HelpManager.getInstance().getListeners()) {
						listener.onNewsStateChanged();
					}
				}
				vm.updateHelpInfo();
				vm.updateLogo();
				vm.markVersionStarted();

                // 启动广告下载
                new AdvProvider().downloadAdv();
                // 清除下载文件
                AdvProvider.clearOutdatedFiles();
                
                // activity is used here and in the area steps below from this background thread.
                BindPhoneManager.getInstance().promptBindPhone(activity);

                // 违章查询的省市数据：首次启动从 assets 载入；有网络时换上服务器上更新的省市数据
                AddrInfoProvider.loadAddressData(activity);
                // The network state is read once, and the same value gates both the province
                // download and the city download.
                boolean online = 2 == ProviderFactory.getInstance().getNetworkProvider().getNetworkState();
                AddrInfoUpdater.updateProvince(online);
                // loadProvinceInfo parses the temp file that updateProvince just saved. The
                // violation version is saved only when that parse succeeds, so a failed or absent
                // download leaves the stored version unchanged.
                if (AddrInfoProvider.loadProvinceInfo()) {
                    ServerDataProvider.saveVersion("violation");
                }
                AddrInfoUpdater.updateCity(online);
                // Same as the province step, applied to the weather city list, with the version
                // saved under weather.
                if (AddrInfoProvider.loadCityInfo()) {
                    ServerDataProvider.saveVersion("weather");
                }

            }
        }.start();
    }
}
