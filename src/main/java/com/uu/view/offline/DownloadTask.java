/*
 * Pairs an offline area with the listener that handles its download.
 */
package com.uu.view.offline;

public class DownloadTask {
    OfflineAreaInfo area;
    DownloadManager.DownloadListener listener;
}
