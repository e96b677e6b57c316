package com.uu.common.hardware.audio;

import android.content.Context;

import com.uu.common.util.CopyFile;

import java.io.File;
import java.io.IOException;

/**
 * 拷贝 assets 目录
 */
class CopyData {

    /**
     * Copies the asset directory and everything under it into destDir.
     */
    static void copyAssets(Context context, String assetDir, String destDir) throws IOException {
        String dir = assetDir.endsWith("/") ? assetDir.substring(0, assetDir.length() - 1) : assetDir;
        for (String name : context.getAssets().list(dir)) {
            String asset = dir + "/" + name;
            String[] children = context.getAssets().list(asset);
            if (children != null && children.length > 0) {
                copyAssets(context, asset, destDir + File.separator + name);
            } else if (!CopyFile.copyToFile(context.getAssets().open(asset), new File(destDir, name))) {
                throw new IOException("can't copy " + asset);
            }
        }
    }
}
