package com.uu.common;

import android.content.Context;

import com.uu.common.module.ModuleInitializeException;
import com.uu.common.util.ExStorageFileConfig;

public class CommonModule {

    private static CommonModule instance;

    private Context context; // The context of android application
    private String appName; // The name of the android application
    private String versionName; // The version name of the android application
    private String uuid; // The universal unique id for the android apk

    private boolean initialized = false;
    private boolean simpleVersion = false; // 版本名中不含 "_" 时为简单版本
    private boolean nonSimpleVersion = false; // 复杂的定制版

    private CommonModule() {
        // Do nothing
    }

    // 其他模块通过该函数获取实例
    public static CommonModule getInstance() {
        // The lock is taken only while no instance exists; the second check inside it stops two
        // racing threads from each constructing one.
        if (instance == null) {
            synchronized (CommonModule.class) {
                if (instance == null) {
                    instance = new CommonModule();
                }
            }
        }
        return instance;
    }

    /**
     * Every getter except the non-simple flag throws ModuleInitializeException until initialize
     * has run.
     */
    public final Context getContext() {
        if (!this.initialized) {
            throw new ModuleInitializeException("Common module is not initialized");
        }
        return this.context;
    }

    public final String getAppName() {
        if (!this.initialized) {
            throw new ModuleInitializeException("Common module is not initialized");
        }
        return appName;
    }

    public final String getVersionName() {
        if (!this.initialized) {
            throw new ModuleInitializeException("Common module is not initialized");
        }
        return versionName;
    }

    public final boolean isSimpleVersion() {
        if (!this.initialized) {
            throw new ModuleInitializeException("Common module is not initialized");
        }
        return simpleVersion;
    }

    public final String getUuid() {
        if (!this.initialized) {
            throw new ModuleInitializeException("Common module is not initialized");
        }
        return uuid;
    }

    // 标记为复杂版本
    public final void markNonSimpleVersion() {
        // This only lasts until the next initialize, which recomputes nonSimpleVersion from the
        // version name.
        this.nonSimpleVersion = true;
    }

    // 是否复杂版本
    public final boolean isNonSimpleVersion() {
        return nonSimpleVersion;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    /**
     * 初始化SDK
     *
     * @param context     the context of android application
     * @param rootDir     the root dir of the SDK
     * @param appName     the name of the android application
     * @param versionName the version name of the android application
     * @param uuid        the universal unique id for the android apk
     */
    public final void initialize(Context context, String rootDir, String appName, String versionName, String uuid) {
        // rootDir is not checked here and is passed straight to ExStorageFileConfig.
        if (context == null) {
            throw new NullPointerException("The context is null for initializing the module");
        }
        if (appName == null) {
            throw new NullPointerException("The application name is null for initializing the module");
        }
        if (versionName == null) {
            throw new NullPointerException("The version name is null for initializing the module");
        }
        if (uuid == null) {
            throw new NullPointerException("The uuid is null for initializing the module");
        }


        // Calling initialize again replaces every stored value.
        this.context = context;
        this.appName = appName;
        this.versionName = versionName;
        this.uuid = uuid;
        initialized = true;

        // "2.1.0" splits into one part and is simple, while "2.1.0_abc" gives two parts and is
        // not. "2.1.0_" still counts as simple because split drops trailing empty parts.
        String[] s = versionName.split("_");
        simpleVersion = s.length == 1;

        nonSimpleVersion = !simpleVersion;

        // 设置SD卡文件路径
        ExStorageFileConfig.setRootDir(rootDir);
    }

}
