/*
 * Maps a key to its shard name and lists the existing shards.
 */
package com.uu.common.dao.tele;

import java.util.List;

public interface MapShardProxy {
    public String getShardName(String key);

    public List<String> listShards();
}
