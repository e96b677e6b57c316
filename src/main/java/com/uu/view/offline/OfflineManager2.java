/*
 * Manages downloaded offline area packages under basePath/<version>/, where each area's data lives
 * at [province/]name and the suffixes _temp and _new mark a partial download and a not-yet-started
 * area. refresh, or InitTask, must set the cache path before switchVersion runs. switchVersion
 * clears the older version's files, rebuilds the OfflineIndex from complete data files and sets
 * initialized; until then, index queries and additions return null or false. Downloads run through
 * DownloadManager with one PackageWriter per area, which adds the finished file to the index. Task
 * lists come from scanning file names in the cache directory and matching them against areaMap.
 */
package com.uu.view.offline;

import android.text.TextUtils;
import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.datamanage.TileKey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 离线下载管理器
 */
public class OfflineManager2 {
    
    /**
     * Stores the data version and the area metadata; it is built on basePath, so its config
     * database and metadata file sit beside the version directories.
     */
    private OfflineRepository versionManager;
    
    /** 离线索引 */
    private OfflineIndex areaStore;
    
    /**
     * Last area list loaded by refresh; it is replaced only when the repository returns non-null.
     */
    private OfflineManageInfo manageInfo;
    
    private DownloadManager downloadManager = new DownloadManager();
    
    private String basePath;
    
    /**
     * Always basePath/<version>/ with a trailing slash, so relative area paths are appended
     * directly; it is written under the class lock but read without it.
     */
    private volatile String cachePath;
    
    /**
     * Maps both province and city names to their OfflineAreaInfo; a later equal name replaces an
     * earlier one, and listByState looks areas up here by file name.
     */
    private HashMap<String, OfflineAreaInfo> areaMap;
    
    /**
     * False while switchVersion runs and after it fails; queryAreas, addTask and deleteArea's
     * index step check it.
     */
    private boolean initialized = false;
    
    public OfflineManager2(String path) {
        areaMap = new HashMap<String, OfflineAreaInfo>();
        this.basePath = path;
        versionManager = new OfflineRepository(basePath);
    }
    
    /**
     * 供初始化任务更新Cache目录
     */
    static void resetCachePath(OfflineManager2 manager, String version) {
        manager.updateCachePath(version);
    }
    
	/**
     * 重设离线版本
     * @param currentVersion 版本号
     */
	public final void refresh(String currentVersion) {
	    // The class lock keeps this sequence from interleaving with InitTask; the cache path must
	    // be set first because switchVersion rebuilds the index from it.
	    synchronized (OfflineManager2.class) {
            updateCachePath(currentVersion);
            downloadManager.setBaseUrl(currentVersion);
            switchVersion(currentVersion);
	    }
        // The metadata load may go to the network through the repository and runs outside the
        // lock; if it returns null, the old list and map are kept.
        if (this.initialized) {
            OfflineManageInfo offlineManageInfo = versionManager.loadManageInfo(currentVersion);
            if (offlineManageInfo != null) {
                this.manageInfo = offlineManageInfo;
                this.areaMap.clear();
                for (OfflineAreaInfo areaInfo : this.manageInfo.getAreaList()) {
                    this.areaMap.put(areaInfo.getName(), areaInfo);
                    List<OfflineAreaInfo> cityList = areaInfo.getChildren();
                    if (cityList == null) {
                        continue;
                    }
                    for (OfflineAreaInfo cityInfo : cityList) {
                        this.areaMap.put(cityInfo.getName(), cityInfo);
                    }
                }
            }
        }
    }
    
    /**
     * 获取管理信息
     * @return 管理信息
     */
    public final OfflineManageInfo getManageInfo() {
        return this.manageInfo;
    }
    
    /**
     * 获取临时任务列表
     * @return 管理信息
     */
    public final OfflineManageInfo getTempInfo() {
        // State 1 lists areas with a _temp file; states 3 and 2 below list areas with a _new
        // marker and areas with a complete data file.
        return listByState(1);
    }
    
    /**
     * 获取新任务列表
     * @return 管理信息
     */
    public final OfflineManageInfo getNewInfo() {
        return listByState(3);
    }
    
    /**
     * 获取完成任务列表
     * @return 管理信息
     */
    public final OfflineManageInfo getCompleteInfo() {
        return listByState(2);
    }
    
    /**
     * 查询结果
     */
    public final List<IndexEntry> queryAreas(TileKey key) {
        // Returns null rather than querying an index that switchVersion is rebuilding.
        OfflineIndex index = this.areaStore;
        if (this.initialized) {
            return index.query(key);
        } else {
            return null;
        }
    }
    
    /**
     * 添加一个任务
     * @param cacheFile 离线文件
     * @return 添加结果
     */
    public final boolean addTask(CacheFile cacheFile) {
        OfflineIndex index = this.areaStore;
        return this.initialized ? index.loadFile(cacheFile) : false;
    }
    
    /**
     * 获取下载对象
     * @param offlineAreaInfo 区域信息
     * @return 下载对象
     */
    public final CacheFile getDownloadFile(OfflineAreaInfo offlineAreaInfo) {
        // Example: cachePath /base/v2/, parent Guangdong and name Shenzhen give
        // /base/v2/Guangdong/Shenzhen; an area with no parent gives /base/v2/<name>.
        String path = "";
        if (!TextUtils.isEmpty(offlineAreaInfo.getParentName())) {
            path = offlineAreaInfo.getParentName() + "/";
        }
        path = cachePath + path + offlineAreaInfo.getName();
        // The _new marker is tried first; when toTempFile on it returns false, the area's _temp
        // file is used instead.
        CacheFile cacheFile = CacheFile.getInstance(path + "_new");
        if (!cacheFile.toTempFile()) {
            cacheFile = CacheFile.getInstance(path + "_temp");
        }
        return cacheFile;
    }
    
    /**
     * 下载离线包：在后台接着已下载的部分下载，区域的已下载大小随之更新，完成后加入索引
     * @param areaInfo 区域信息
     */
    public final void download(OfflineAreaInfo areaInfo) {
        DownloadTask task = new DownloadTask();
        task.area = areaInfo;
        task.listener = new PackageWriter(getDownloadFile(areaInfo));
        downloadManager.enqueue(task);
    }
    
    /**
     * 停止下载：排队的下载取消，正在下载的停下，各自的"_temp"文件留作续传
     */
    public final void stop() {
        downloadManager.stop();
    }
    
    /**
     * 获得数据版本
     * @return 已下载的离线包所属的版本，未曾刷新时为""
     */
    public final String getDataVersion() {
        return versionManager.getDataVersion();
    }
    
    /**
     * Appends the downloaded bytes to the area's "_temp" file, which becomes its data file.
     */
    private class PackageWriter implements DownloadManager.DownloadListener {
        
        /**
         * The area's file being downloaded; this same object is later added to the index.
         */
        private final CacheFile file;
        
        PackageWriter(CacheFile file) {
            this.file = file;
        }
        
        @Override
        public boolean shouldStart(DownloadTask task) {
            // A file deleted in the meantime, as deleteArea does, stops the task before any bytes
            // are written.
            if (file.isDeleted()) {
                return false;
            }
            // The downloaded size starts from what the file already holds, so progress resumes
            // from the existing bytes; state 1 matches what listByState reports for _temp files.
            task.area.setDownloadedSize(file.getSize());
            task.area.setState(1);
            file.openStreams(1);
            return true;
        }
        
        @Override
        public boolean onData(DownloadTask task, byte[] buffer, int length) {
            if (file.isDeleted()) {
                return false;
            }
            file.write(buffer, length);
            // Progress grows by exactly the bytes written: for example, 4096 on top of 10000 gives
            // 10096.
            task.area.setDownloadedSize(task.area.getDownloadedSize() + length);
            return true;
        }
        
        @Override
        public void onFinish(DownloadTask task) {
            file.close();
            // After removeTempSuffix the area is marked state 2 and the file goes to the index
            // through addTask, which does nothing unless the manager is initialized.
            file.removeTempSuffix();
            task.area.setState(2);
            addTask(file);
        }
        
        // The "_temp" file keeps what came, for the next download to go on from.
        @Override
        public void onCancel(DownloadTask task) {
            file.close();
        }
        
        @Override
        public void onFailure(DownloadTask task) {
            // Failure and retry only close the file, like cancel, and leave what was written in
            // place.
            file.close();
        }
        
        @Override
        public void onRetry(DownloadTask task) {
            file.close();
        }
    }
    
    /**
     * 删除离线任务
     * @param areaInfo 区域信息
     */
    public final void deleteArea(OfflineAreaInfo areaInfo) {
        String relativePath = "";
        if (!TextUtils.isEmpty(areaInfo.getParentName())) {
            relativePath = areaInfo.getParentName() + "/";
        }
        relativePath += areaInfo.getName();

        OfflineIndex index = this.areaStore;
        if (this.initialized) {
            // Index entries, which hold their data file's path, are removed only when
            // initialized, but the data file and both markers are deleted either way.
            index.removeEntries(cachePath + relativePath);
        }

        // All three names are deleted whichever state the area is in, so no file for it is left
        // behind.
        CacheFile cacheFile1 = CacheFile.getInstance(cachePath + relativePath);
        cacheFile1.delete();
        CacheFile cacheFile2 = CacheFile.getInstance(cachePath + relativePath + "_temp");
        cacheFile2.delete();
        CacheFile cacheFile3 = CacheFile.getInstance(cachePath + relativePath + "_new");
        cacheFile3.delete();
    }
    
    /**
     * Deletes children depth first so each directory is already empty when it is deleted; the
     * directory itself goes last.
     */
    private void deleteRecursively(File file) {
        for (File f : file.listFiles()) {
            if (f.isDirectory()) {
                deleteRecursively(f);
            } else {
                if (f.exists()) {
                    f.delete();
                }
            }
        }
        file.delete();
    }
    
    /**
     * 根据版本更新Cache目录
     * @param currentVersion 版本号
     */
    private void updateCachePath(String currentVersion) {
        // Example: basePath /base and version v2 give /base/v2/.
        cachePath = basePath + "/" + currentVersion + "/";
    }
    
    /**
     * 版本切换
     * @param version 版本
     * @return 切换结果
     */
    final boolean switchVersion(String version) {
        try {
            // Cleared first so that index users see the manager as not ready until the rebuild
            // below completes; an exception leaves it false.
            this.initialized = false;
            String currentVersion = versionManager.getDataVersion();
            // getDataVersion returns an empty string before any version has been stored, so the
            // first switch skips the cleanup and only builds the index and records the version.
            if (!currentVersion.equals(version)) {
                if (!TextUtils.isEmpty(currentVersion)) {
                    List<String> pathList = new ArrayList<String>();
                    String oldPath = this.basePath + "/" + currentVersion + "/";
                    List<String> oldPathFileList = listFilePaths(oldPath, true);
                    if (oldPathFileList != null && !oldPathFileList.isEmpty()) {
                        for (String oldPathFileName : oldPathFileList) {
                            // 删除状态文件
                            String single = oldPathFileName.substring(oldPath.length(), oldPathFileName.length());
                            String[] tag = single.split("_");
                            if (tag != null && tag.length > 0) {
                                // The area path is built under the new cachePath, so this step
                                // relies on updateCachePath having already been called with the
                                // new version.
                                String path = this.cachePath + tag[0];
                                if (!pathList.contains(path)) {
                                    pathList.add(path);
                                    File tempFile = new File(path + "_temp");
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    File dataFile = new File(path);
                                    // 数据文件存在时删除_new标记文件
                                    if (dataFile.exists()) {
                                        File newFile = new File(path + "_new");
                                        if (newFile.exists()) {
                                            newFile.delete();
                                        }
                                    } else {
                                        // 数据文件不存在时创建_new标记文件
                                        File keyFile = new File(path + "_new");
                                        if (!keyFile.exists()) {
                                            if (!keyFile.getParentFile().exists()) {
                                                keyFile.getParentFile().mkdirs();
                                            }
                                            // An area that had files in the old version but no
                                            // data in the new one is left with a _new marker, so
                                            // getNewInfo lists it.
                                            keyFile.createNewFile();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The whole old version directory is then removed, including its data files.
                    oldPath = this.basePath + "/" + currentVersion + "/";
                    File file = new File(oldPath);
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    }
                }
                // The data version is stored only after the index is rebuilt, so if the rebuild
                // throws, the next switch still sees the old version.
                rebuildStore(true);
                versionManager.setDataVersion(version);
            } else {
                // With the same version, the existing index is kept unless none has been built
                // yet.
                rebuildStore(false);
            }
            this.initialized = true;
            return true;
        } catch (Exception e) {
            SimpleLog.log("offline",Log.getStackTraceString(e));
        }
        return false;
    }
    
    /**
     * 数据存储重构
     * @param reset 是否重置
     */
    private void rebuildStore(boolean reset) {
        if (this.areaStore == null || reset) {
            this.areaStore = new OfflineIndex();
            OfflineIndex index = this.areaStore;
            List<String> pathList = listFilePaths(this.cachePath, true);
            List<CacheFile> cacheFileList = null;
            if (pathList != null && !pathList.isEmpty()) {
                cacheFileList = new ArrayList<CacheFile>();
                for (String path : pathList) {
                    // Only names without _ are data files: Guangdong/Shenzhen is kept, while
                    // Guangdong/Shenzhen_temp and Guangdong/Shenzhen_new are skipped.
                    String subPath = path.substring(this.cachePath.length());
                    String[] tag = subPath.split("_");
                    if (tag != null && tag.length == 1) {
                        CacheFile cacheFile = CacheFile.getInstance(this.cachePath + subPath);
                        // A non-empty data file goes into the index and its leftover _temp is
                        // deleted; an empty one has toTempFile called on it instead.
                        if (cacheFile.getSize() > 0) {
                            cacheFileList.add(cacheFile);
                            cacheFile = CacheFile.getInstance(this.cachePath + subPath + "_temp");
                            cacheFile.delete();
                        } else {
                            cacheFile.toTempFile();
                        }
                    }
                }
                // An empty list is passed as null, the same as when the directory has no files.
                if (cacheFileList.isEmpty()) {
                    cacheFileList = null;
                }
            }
            index.load(cacheFileList);
        }
    }
    
    /**
     * 获取路径下的文件名或路径列表
     * @param path 路径
     * @param needFullPath 是否返回完整路径
     * @return 文件名或路径列表
     */
    private List<String> listFilePaths(String path, boolean needFullPath) {
        // Returns null when the path is missing, is an empty directory or is a plain file, which
        // is deleted; exceptions are logged and also give null.
        try {
            File fp = new File(path);
            if (fp.exists()) {
                if (fp.isDirectory()) {
                    List<String> l = listFilesRecursive(fp, needFullPath);
                    if (!l.isEmpty()) {
                        return l;
                    }
                } else {
                    fp.delete();
                }
            }
        } catch (Exception e) {
            SimpleLog.log("offline",Log.getStackTraceString(e));
        }

        return null;
    }
    
    /**
     * Flattens the tree, giving full paths to callers that strip a prefix and bare names to
     * listByState.
     */
    private List<String> listFilesRecursive(File f, boolean needFullPath) {
        List<String> list = new ArrayList<String>();
        for (File file : f.listFiles()) {
            if (file.isDirectory()) {
                list.addAll(listFilesRecursive(file, needFullPath));
            } else {
                if (needFullPath) {
                    list.add(file.getPath());
                } else {
                    list.add(file.getName());
                }
            }
        }
        return list;
    }
    
    /**
     * 获取指定状态的离线信息
     * @param state 状态
     * @return 离线信息清单
     */
    private OfflineManageInfo listByState(int state) {
        // Because names come without directories, the file Guangdong/Shenzhen_temp appears as
        // Shenzhen_temp and is matched by city name in areaMap.
        String dir = cachePath;
        List<String> pathList = listFilePaths(dir, false);
        if (pathList == null || pathList.isEmpty()) {
            return null;
        }
        OfflineManageInfo manageInfo = null;
        List<OfflineAreaInfo> areaInfoList = new ArrayList<OfflineAreaInfo>();
        for (String fileName : pathList) {
            String[] tag = fileName.split("_");
            if (tag != null) {
                switch (state) {
                    case 1:
                        if (tag.length == 2
                            && tag[1].equals("temp") ) {
                            // The file path is rebuilt from the area's parent; a file larger than
                            // the expected total size has toTempFile called on it before its size
                            // is recorded.
                            OfflineAreaInfo info = areaMap.get(tag[0]);
                            if (info != null) {
                                String baseDir = this.cachePath;
                                if (!TextUtils.isEmpty(info.getParentName())) {
                                    baseDir = baseDir + info.getParentName() + "/";
                                }
                                CacheFile cacheFile = CacheFile.getInstance(baseDir + fileName);
                                if (cacheFile.getSize() > info.getTotalSize()) {
                                    cacheFile.toTempFile();
                                }
                                info.setDownloadedSize(cacheFile.getSize());
                                info.setState(state);
                                areaInfoList.add(info);
                            }
                        }
                        break;
                    case 2:
                        // key
                        if (tag.length == 1) {
                            OfflineAreaInfo info = areaMap.get(tag[0]);
                            if (info != null) {
                                // A complete data file reports the full expected size as
                                // downloaded, without reading the file.
                                info.setDownloadedSize(info.getTotalSize());
                                info.setState(state);
                                areaInfoList.add(info);
                            }
                        }

                        break;
                    case 3:
                        // new
                        if (tag.length == 2
                            && tag[1].equals("new") ) {
                            OfflineAreaInfo info = areaMap.get(tag[0]);
                            if (info != null) {
                                info.setDownloadedSize(0);
                                info.setState(state);
                                areaInfoList.add(info);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Null, not an empty list, is returned when nothing matches; the entries are the shared
        // objects from areaMap, updated in place.
        if (!areaInfoList.isEmpty()) {
            manageInfo = new OfflineManageInfo();
            manageInfo.setAreaList(areaInfoList);
        }
        return manageInfo;
    }
}
