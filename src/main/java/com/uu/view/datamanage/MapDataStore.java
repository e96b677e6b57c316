/*
 * Stores and fetches raw tile bytes in a SQLiteMap built over a ViewShardProxy for the given path.
 * Every read, write and existence check uses the string from TileKey.toKey() as the blob key, and
 * clear removes the shards for the same path.
 */
package com.uu.view.datamanage;

import com.uu.common.dao.tele.SQLiteMap;
import com.uu.common.dao.tele.ViewShardProxy;

import java.io.IOException;

/**
 * 控制分块数据的读写删除
 */
public class MapDataStore {
    /** 数据库操作对象 */
    private final SQLiteMap db;
    /**
     * Kept so that clear passes deleteShards the same path that the constructor gave the proxy.
     */
    private String path;

    public MapDataStore(String path) {
        this.path = path;
        db = new SQLiteMap(new ViewShardProxy(this.path));
    }

    /**
     * 读取某一分块的数据
     * 
     * @return 分块的数据
     * @throws IOException
     */
    public final byte[] readBytes(TileKey source) throws IOException {
        return db.loadBlob(source.toKey());
    }

    /**
     * 写入某一分块的数据
     * 
     * @param data 写入数据
     * @throws Exception
     */
    public final void writeBytes(TileKey source, byte[] data) throws Exception {
        db.saveBlob(source.toKey(), data, false);
    }

    /**
     * 清除所有数据
     */
    public final void clear() {
        db.deleteShards(path);
    }

    /**
     * 查询是否包含某一分块的数据
     * 
     * @return 是否包含
     */
    public final boolean contains(TileKey source) {
        String blobKey = source.toKey();
        return db.hasBlob(blobKey);
    }
}
