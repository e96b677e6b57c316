package com.uu.uunavi.biz.startup.startpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.uu.common.CommonModule;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 启动图：从广告服务器下载的启动界面背景，存为 &lt;rootPath&gt;/startpage/logo_&lt;版本&gt;.png
 */
public class LogoUpdater {

    private static final Pattern LOGO_NAME = Pattern.compile("logo_(\\d+)\\.png");

    private static File dir() {
        return new File(ExStorageFileConfig.rootPath, "startpage");
    }

    // The logo file of the highest version here; null when there is none.
    private static File logoFile() {
        File logo = null;
        int newest = 0;
        File[] files = dir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Matcher name = LOGO_NAME.matcher(files[i].getName());
            if (name.matches() && name.group(1).length() < 10 && Integer.parseInt(name.group(1)) > newest) {
                newest = Integer.parseInt(name.group(1));
                logo = files[i];
            }
        }
        return logo;
    }

    // Whether the file decodes as an image (its bounds are read, not its pixels).
    private static boolean isImage(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    /**
     * 已下载的启动图；没有或解不开时为 null
     */
    public static Bitmap getLogoBitmap() {
        if (ExStorageFileConfig.rootPath == null) {
            return null;
        }
        File logo = logoFile();
        return logo == null ? null : BitmapFactory.decodeFile(logo.getPath());
    }

    /**
     * 换成该版本的启动图：还没有时按屏幕大小下载，然后删去其他版本的；版本 0 表示没有启动图，
     * 全部删去。下载失败时保留原有的。在调用线程上同步执行。
     *
     * @return 该版本的启动图是否就位
     */
    public static synchronized boolean update(int version) {
        File logo = new File(dir(), "logo_" + version + ".png");
        if (version > 0 && !logo.exists()) {
            DisplayMetrics screen = CommonModule.getInstance().getContext().getResources().getDisplayMetrics();
            String url = ServerConfig.getAdvUrl() + "/startpage/logo/" + version + ".png?width=" + screen.widthPixels
                    + "&height=" + screen.heightPixels;
            if (!ServerRequest.download(url, logo) || !isImage(logo)) {
                logo.delete();
                return false;
            }
        }
        File[] files = dir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].equals(logo)) {
                files[i].delete();
            }
        }
        return version > 0;
    }
}
