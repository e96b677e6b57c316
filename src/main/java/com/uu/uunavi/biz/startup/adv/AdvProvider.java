package com.uu.uunavi.biz.startup.adv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.uu.common.CommonModule;
import com.uu.common.json.JsonHelper;
import com.uu.common.json.JsonSerializer;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;

import org.json.JSONObject;

import java.io.File;

/**
 * 启动广告：从广告服务器取当前投放的广告，图片按屏幕大小下载到 &lt;rootPath&gt;/adv/&lt;标识&gt;.png，
 * 广告信息存于 &lt;rootPath&gt;/adv/adv.json；启动界面在投放期内显示它。
 */
public class AdvProvider {

    private static final String INFO_NAME = "adv.json";

    public AdvProvider() {
    }

    private static File dir() {
        return new File(ExStorageFileConfig.rootPath, "adv");
    }

    // The image file of the ad; the id is kept to file-name characters.
    private static File imageFile(AdvInfo info) {
        return new File(dir(), info.getId().replaceAll("[^A-Za-z0-9_-]", "_") + ".png");
    }

    // The saved ad; null when there is none.
    private static AdvInfo savedInfo() {
        if (ExStorageFileConfig.rootPath == null) {
            return null;
        }
        String text = CopyFile.readText(new File(dir(), INFO_NAME).getPath());
        JSONObject json = text == null ? null : JsonHelper.parseObject(text);
        return !JsonHelper.hasValue(json, "id") ? null : JsonSerializer.fromJson(json, AdvInfo.class);
    }

    /**
     * 投放期内已下载的广告图片；没有时为 null
     */
    public Bitmap getAdvBitmap() {
        AdvInfo info = savedInfo();
        long now = System.currentTimeMillis();
        if (info == null || now < info.getBeginTime() || now > info.getEndTime() || !imageFile(info).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(imageFile(info).getPath());
    }

    /**
     * 已保存的广告信息；没有时是显示时长为 0 的空信息
     */
    public AdvInfo getAdvInfo() {
        AdvInfo info = savedInfo();
        return info == null ? new AdvInfo() : info;
    }

    /**
     * 下载当前广告：向广告服务器取当前投放的广告，图片还没有时按屏幕大小下载，成功后保存广告信息；
     * 服务器回答没有广告时删去已保存的信息。连不上或下载失败时保留原有的。在调用线程上同步执行。
     */
    public void downloadAdv() {
        DisplayMetrics screen = CommonModule.getInstance().getContext().getResources().getDisplayMetrics();
        String size = "?width=" + screen.widthPixels + "&height=" + screen.heightPixels;
        JSONObject answer = ServerRequest.getJson(ServerConfig.getAdvUrl() + "/adv/current" + size);
        File infoFile = new File(dir(), INFO_NAME);
        if (answer == null) {
            return;
        }
        if (!JsonHelper.hasValue(answer, "id")) {
            infoFile.delete();
            return;
        }
        AdvInfo info = JsonSerializer.fromJson(answer, AdvInfo.class);
        File image = imageFile(info);
        if (!image.exists() && !(ServerRequest.download(info.getImageUrl(), image) && isImage(image))) {
            image.delete();
            return;
        }
        CopyFile.writeText(infoFile.getPath(), answer.toString());
    }

    // Whether the file decodes as an image (its bounds are read, not its pixels).
    private static boolean isImage(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    /**
     * 清除下载文件：删去投放期已过的广告信息，及当前广告之外的所有文件
     */
    public static void clearOutdatedFiles() {
        AdvInfo info = savedInfo();
        if (info != null && info.getEndTime() < System.currentTimeMillis()) {
            new File(dir(), INFO_NAME).delete();
            info = null;
        }
        File[] files = dir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            boolean current = files[i].getName().equals(INFO_NAME) || (info != null && files[i].equals(imageFile(info)));
            if (!current) {
                files[i].delete();
            }
        }
    }
}
