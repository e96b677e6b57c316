package com.uu.uunavi.biz.area;

import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.mine.ServerDataProvider;
import com.uu.uunavi.config.FileConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

/**
 * Auto-update area information
 */
public class AddrInfoUpdater {

    /**
     * Both flags start true, so the first load runs. loadAddressData clears provinceReady after a
     * successful parse, and updateProvince sets it again once new data is saved.
     */
    public static boolean provinceReady = true;
    public static boolean cityReady = true;

    private AddrInfoUpdater() {}

    /**
     * Update province data
     * 
     * @param isSuccessed prepared info ret
     */
    public static boolean updateProvince(boolean isSuccessed) {
        // Always returns true; only provinceReady shows whether new data was staged.
        if (isSuccessed) {
            String newData = ServerDataProvider.fetchViolationAreas();
            if (newData != null && newData.length() > 0) {
                if (saveProvinceTemp(newData)) {
                    provinceReady = true;
                }
            }
        }
        return true;
    }

    /**
     * Update city data
     * 
     * @param isSuccessed prepared info ret
     */
    public static boolean updateCity(boolean isSuccessed) {
        if (isSuccessed) {
            // Always returns true; cityReady is set only when the city data was saved as a temp
            // file.
            String newData = ServerDataProvider.fetchWeatherAreas();
            if (newData != null && newData.length() > 0) {
                if (saveCityTemp(newData)) {
                    cityReady = true;
                }
            }
        }
        return true;
    }

    /**
     * Read the temp data
     * 
     * @param type 0 for external storage, 1 for province, 2 for city
     * @return the temporary data
     */
    public static byte[] readTempData(int type) {
        // Returns null when the temp file is absent or the read fails. Type 0 has a path here but
        // no case in commitTempData.
        byte[] ret = null;
        String tmpFilePath = null;
        switch (type) {
            case 0: {
                tmpFilePath = ExStorageFileConfig.getDataDirPath() + "address_data.tmp";
                break;
            }
            case 1: {
                tmpFilePath = FileConfig.getViolationDataDir() + "address_data.tmp";
                break;
            }
            case 2: {
                tmpFilePath = FileConfig.getWeatherDataDir() + "address_data.tmp";
                break;
            }
            default:
                break;
        }

        FileInputStream is = null;
        File tmpFile = new File(tmpFilePath);
        if (tmpFile.exists()) {
            try {
                // The buffer matches the file length exactly, unlike readOrExtractAddressData,
                // which adds one byte.
                ret = new byte[(int) tmpFile.length()];

                is = new FileInputStream(tmpFile);
                is.read(ret);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * commit the temporary data
     * 
     * @param commit commit the data, roll back if false
     * @param type 1 for province, 2 for city
     */
    public static void commitTempData(boolean commit, int type) {
        String targetFilePath = null;
        switch (type) {
            case 1: {
                targetFilePath = FileConfig.getViolationDataDir() + "address_data";
                break;
            }
            case 2: {
                targetFilePath = FileConfig.getWeatherDataDir() + "address_data";
                break;
            }
            default:
                break;
        }

        String tmpFilePath = targetFilePath + ".tmp";
        File tmpFile = new File(tmpFilePath);
        // With no temp file, nothing changes. On commit, the target is replaced by a copy of the
        // temp file. The temp file is deleted in both cases, so a rollback just discards it.
        if (tmpFile.exists()) {
            if (commit) {
                File targetFile = new File(targetFilePath);
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                CopyFile.writeText(targetFilePath, CopyFile.readText(tmpFilePath));
            }
            tmpFile.delete();
        }
    }

    // save new data as local temporary file
    private static boolean saveProvinceTemp(String newData) {
        // check and create the dir
        boolean ret = true;
        File fileLocalPath = new File(FileConfig.getViolationDataDir());
        // A plain file at the directory path is removed so that mkdir can create the folder.
        if (fileLocalPath.exists() && fileLocalPath.isFile()) {
            // delete old file because folder have the same name of file
            fileLocalPath.delete();
            fileLocalPath.mkdir();
        } else if (!fileLocalPath.exists()) {
            // create folder
            fileLocalPath.mkdir();
        }

        // save as a file named address_data.tmp.
        File tmpFile = new File(FileConfig.getViolationDataDir() + "address_data.tmp");
        try {
            // Any old temp file is deleted first, so createNewFile starts from an empty file each
            // time.
            if (tmpFile.exists()) {
                // delete old file
                tmpFile.delete();
            }
            if (tmpFile.createNewFile()) {
                FileWriter fw = new FileWriter(tmpFile);
                try {
                    fw.write(newData);
                    fw.flush();
                } finally {
                    fw.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            // On a write failure the partial temp file is removed, so commitTempData finds nothing
            // to copy.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }

        return ret;
    }

    // save new data as local temporary file
    private static boolean saveCityTemp(String newData) {
        // check and create the dir
        boolean ret = true;
        // Same steps as saveProvinceTemp, but under FileConfig.getWeatherDataDir(), the directory that
        // commitTempData uses for type 2.
        File fileLocalPath = new File(FileConfig.getWeatherDataDir());
        if (fileLocalPath.exists() && fileLocalPath.isFile()) {
            // delete old file because folder have the same name of file
            fileLocalPath.delete();
            fileLocalPath.mkdir();
        } else if (!fileLocalPath.exists()) {
            // create folder
            fileLocalPath.mkdir();
        }

        // save as a file named address_data.tmp.
        File tmpFile = new File(FileConfig.getWeatherDataDir() + "address_data.tmp");
        try {
            if (tmpFile.exists()) {
                // delete old file
                tmpFile.delete();
            }
            if (tmpFile.createNewFile()) {
                FileWriter fw = new FileWriter(tmpFile);
                try {
                    fw.write(newData);
                    fw.flush();
                } finally {
                    fw.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }

        return ret;
    }
}
