package com.uu.uunavi.biz.mine;

import android.database.Cursor;
import android.provider.MediaStore;

import com.uu.common.CommonModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机中的照片：从媒体库读出，新的在前。照片以图片加载器的 "file://" 地址给出，相册为照片所在的目录。
 * 每次调用都重新读取并给出新的列表。
 */
public class PicturePathScaner {

    private static final String FILE_SCHEME = "file://";

    private static final PicturePathScaner instance = new PicturePathScaner();

    public static PicturePathScaner getInstance() {
        return instance;
    }

    // the paths of the device's pictures, newest first
    private List<String> scan() {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = CommonModule.getInstance().getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return paths;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    public List<String> getAllPicturePaths() {
        List<String> uris = new ArrayList<String>();
        for (String path : scan()) {
            uris.add(FILE_SCHEME + path);
        }
        return uris;
    }

    /**
     * 有照片的目录，按其最新照片的先后
     */
    public List<String> getAlbumPaths() {
        List<String> albums = new ArrayList<String>();
        for (String path : scan()) {
            String album = new File(path).getParent();
            if (!albums.contains(album)) {
                albums.add(album);
            }
        }
        return albums;
    }

    public List<String> getPicturePaths(String album) {
        List<String> uris = new ArrayList<String>();
        for (String path : scan()) {
            if (new File(path).getParent().equals(album)) {
                uris.add(FILE_SCHEME + path);
            }
        }
        return uris;
    }
}
