/*
 * Pairs a parsed route link with file offsets matched against shape offsets.
 */
package com.uu.rm.mapdata.block;

import com.uu.rm.cache.RouteLink;

public class LinkRecord {
    public RouteLink info;
    //以下文件记录
    int firstShape;// 首个形状点的在文件中的偏移
    int startNode;// 首个节点在文件中的偏移
    int endNode;// 最后个节点在文件中的偏移
}
