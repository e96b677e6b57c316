/*
 * Places shards as files directly under one root directory. getShardName builds a full path from a
 * key's name and coordinates, while listShards returns the bare names of the entries in that
 * directory.
 */
package com.uu.common.dao.tele;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewShardProxy implements MapShardProxy {

    final String rootPath;

    /**
     * rootPath is joined to names with no separator added, so it must end with one. The result of
     * mkdirs is not checked.
     */
    public ViewShardProxy(String rootPath) {
        this.rootPath = rootPath;
        File file = new File(this.rootPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    // Keys look like "name.x.y"; each shard covers a 1000 x 1000 block of x and y.
    @Override
    public final String getShardName(String key) {
        // Example: key "road.2345.999" gives x 2345 and y 999, hence rootPath + "road.2.0".
        // Division truncates toward zero, so -500 and 500 both map to 0. A key with fewer than
        // three parts, or with non-numeric coordinates, throws.
        String[] args = key.split("\\.");
        Integer x = Integer.parseInt(args[1]);
        Integer y = Integer.parseInt(args[2]);

        return this.rootPath + args[0] + "." + Integer.toString(x / 1000) + "."
                + Integer.toString(y / 1000);
    }

    @Override
    public final List<String> listShards() {
        File path = new File(this.rootPath);
        List<String> shardList = new ArrayList<String>();
        // File.list returns null when rootPath is not a readable directory, and the loop then
        // throws NullPointerException.
        String str[] = path.list();
        for (String folder : str) {
            shardList.add(folder);
        }
        return shardList;
    }
}
