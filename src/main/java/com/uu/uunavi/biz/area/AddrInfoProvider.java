/*
 * Loads the area lists used for violation and weather queries from JSON into
 * SrchViolationInfoProvider.provinces and SrchWeatherInfoProvider.provinces. loadAddressData reads
 * the stored violation file, extracting it from the app assets on first run. loadProvinceInfo and
 * loadCityInfo parse the temp files that AddrInfoUpdater downloaded, then commit or discard them.
 * AddrInfoUpdater.provinceReady is shared state: it decides whether loadAddressData does any work
 * at all. Both parsers hold the class lock and replace a shared list only after a full, successful
 * parse.
 */
package com.uu.uunavi.biz.area;

import android.app.Activity;

import com.uu.common.json.JsonHelper;
import com.uu.common.util.CopyFile;
import com.uu.common.util.DenotationUtil;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.bo.SearchViolationBO;
import com.uu.uunavi.biz.bo.SearchWeatherBO;
import com.uu.uunavi.config.FileConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import uu.com.area.AreaComponent;

/**
 * Provide area information to other application components
 */
public class AddrInfoProvider {

    /**
     * Private constructor, since every member is static.
     */
    private AddrInfoProvider() {}

    /**
     * Is municipality
     * 
     * @param adCode ad code
     * @return is municipality
     */
    public static boolean isMunicipality(int adCode) {
        // True for exactly these six codes and false for every other value, including zero and
        // negatives.
        return adCode == 110000 || adCode == 120000 || adCode == 310000 || adCode == 810000 || adCode == 820000
                || adCode == 500000;
    }

    // load and extrac address data
    public static boolean loadAddressData(Activity caller) {
        // Allows one retry when the stored file fails to parse.
        return loadAddressData(caller, true);
    }

    private static boolean loadAddressData(Activity caller, boolean retry) {
        boolean ret = false;
        // Runs only while provinceReady is true. The flag starts true and a successful load sets
        // it false, so a second call in the same process returns false without reading anything.
        // It stays that way until updateProvince saves new temp data and sets the flag true again.
        if (AddrInfoUpdater.provinceReady) {
            String localAddrData = FileConfig.getViolationDataDir() + "address_data";
            byte[] addrData = readOrExtractAddressData(localAddrData, caller);
            // Null comes from any read or extraction failure; an empty array is rejected the same
            // way, and provinceReady stays true.
            if (addrData == null || addrData.length == 0) {
                // invalid data
                return ret;
            }
            try {
                String addrDataStr = new String(addrData, "UTF-8");
                // If the stored file does not parse, it is deleted and the call repeats once. The
                // repeat then takes the extract branch in readOrExtractAddressData and copies the
                // data from the asset again.
                if (!parseViolationData(addrDataStr)) {
                    // reload provice data
                    new File(localAddrData).delete();
                    ret = retry && loadAddressData(caller, false);
                } else {
                    // Clearing the flag here means later calls skip the file until new province
                    // data has been downloaded.
                    AddrInfoUpdater.provinceReady = false;
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // load temporary provice data
    public static boolean loadProvinceInfo() {
        // Type 1 reads address_data.tmp in the violation data directory, the file written by
        // AddrInfoUpdater.updateProvince. Null or empty means no pending update, and false is
        // returned.
        byte[] ret = AddrInfoUpdater.readTempData(1);
        boolean bstatus = false;
        if (ret != null && ret.length > 0) {
            try {
                String provData = new String(ret, "UTF-8");
                bstatus = parseViolationData(provData);
                // On a successful parse the temp file is copied over address_data; otherwise it is
                // only deleted. Either way the temp file is gone afterwards, so a repeated call
                // returns false.
                AddrInfoUpdater.commitTempData(bstatus, 1);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one thrown from commitTempData, is reported as false.
                bstatus = false;
            }
        }
        return bstatus;
    }

    // load temporary city data
    public static boolean loadCityInfo() {
        // Type 2 reads the temp file in the weather data directory; it is parsed as weather areas
        // and committed or discarded under that same directory.
        byte[] ret = AddrInfoUpdater.readTempData(2);
        boolean bstatus = false;
        if (ret != null && ret.length > 0) {
            try {
                String cityData = new String(ret, "UTF-8");
                bstatus = parseWeatherData(cityData);
                AddrInfoUpdater.commitTempData(bstatus, 2);
            } catch (Exception e) {
                e.printStackTrace();
                bstatus = false;
            }
        }
        return bstatus;
    }

    /**
     * Returns the file's bytes. When the file is absent or unreadable, it first extracts the file
     * from assets and then reads it; on any failure it returns null.
     */
    private static byte[] readOrExtractAddressData(String localAddrData, Activity caller) {
        byte[] ret = null;
        File local = new File(localAddrData);
        if (local.exists() && local.canRead()) {
            // extracted, load data
            ret = new byte[(int) local.length() + 1];

            FileInputStream is = null;
            try {
                is = new FileInputStream(local);
                is.read(ret);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // First run: the violation value from the asset config is merged into the local global
            // config, and violation_data is copied from the asset to FileConfig.getViolationDataDir(). The method
            // then calls itself to read the copied file.
            InputStream asset = null;
            try {
                asset = ExStorageFileConfig.openAssetGlobalConfig(caller);
                // The asset config is read in one call sized by available() and decoded with the
                // platform default charset, unlike the UTF-8 decoding used elsewhere.
                byte[] buf = new byte[asset.available()];
                asset.read(buf);
                String json = new String(buf);
                JSONObject root = new JSONObject(json);
                JSONObject assetGlobalConfig = root.getJSONObject("android");

                String lcaleGlobalConfig = CopyFile.readText(ExStorageFileConfig.getGlobalConfigPath());
                // A missing config, or one holding only an empty object, is replaced by a minimal
                // one containing an empty android object and written back at once; org.json
                // accepts the single quotes.
                if (lcaleGlobalConfig == null || lcaleGlobalConfig.trim().equals("{}")) {
                    lcaleGlobalConfig = "{'android':{}}";
                    CopyFile.writeText(ExStorageFileConfig.getGlobalConfigPath(), lcaleGlobalConfig);
                }

                JSONObject localRoot = new JSONObject(lcaleGlobalConfig);
                JSONObject origin = localRoot.getJSONObject("android");
                // Only the violation value is copied into the local android object. getInt throws
                // if the asset lacks that key, and the catch below turns the throw into a null
                // result.
                origin.put("violation", assetGlobalConfig.getInt("violation"));
                // The data file is copied before the config is written. The read-back happens only
                // if that write returns true; otherwise null is returned.
                CopyFile.copyToFile(caller.getAssets().open("swap" + DenotationUtil.PATH_SEPARATOR +
                                "violation_data"),
                        new File(FileConfig.getViolationDataDir() + "address_data"));
                if (CopyFile.writeText(ExStorageFileConfig.getGlobalConfigPath(), localRoot.toString())) {
                    // On this nested call the file now exists, so the read branch runs.
                    ret = readOrExtractAddressData(localAddrData, caller);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (asset != null) {
                    try {
                        asset.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    // parse traffic violation data
    private synchronized static boolean parseViolationData(final String jsonStr) {
        boolean result = false;
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            // The cast throws if the root value is not an array; like any other error, it is
            // caught below and gives false.
            JSONArray rootEleArray = (JSONArray) jsonParser.nextValue();

            int rootLen = rootEleArray.length();
            if (rootLen > 0) {
                result = true;
                // Entries are collected first and the shared list is replaced only after every
                // entry parses. An empty array returns false and leaves the previous entries in place.
                List<SearchViolationBO> parsed = new ArrayList<SearchViolationBO>();
                for (int i = 0; i < rootLen; i++) {
                    JSONObject objProvince = rootEleArray.getJSONObject(i);
                    SearchViolationBO provinceInfo = new SearchViolationBO();
                    // A missing admin_code defaults to an empty string, which Integer.valueOf
                    // rejects. One bad entry therefore fails the whole parse, and the previous
                    // list stays in place.
                    provinceInfo.setAdminCode(Integer.valueOf(JsonHelper.getString(objProvince, "admin_code", "")));
                    provinceInfo.violationQueryable = JsonHelper.getBoolean(objProvince, "violation", false);
                    provinceInfo.setPinyin(JsonHelper.getString(objProvince, "pinyin", ""));
                    provinceInfo.setName(JsonHelper.getString(objProvince, "name", ""));

                    // A province without a cities key gets no children set here; the same applies
                    // to the city entries, which never read nested lists.
                    if (objProvince.has("cities")) {
                        JSONArray arrayCities = objProvince.getJSONArray("cities");
                        int citiesLength = arrayCities.length();
                        List<AreaComponent> listCities = new ArrayList<AreaComponent>();
                        for (int j = 0; j < citiesLength; j++) {
                            JSONObject objCity = arrayCities.getJSONObject(j);
                            SearchViolationBO cityInfo = new SearchViolationBO();
                            cityInfo.setAdminCode(Integer.valueOf(JsonHelper.getString(objCity, "admin_code", "")));
                            cityInfo.violationQueryable = JsonHelper.getBoolean(objCity, "violation", false);
                            cityInfo.setPinyin(JsonHelper.getString(objCity, "pinyin", ""));
                            cityInfo.setName(JsonHelper.getString(objCity, "name", ""));
                            listCities.add(cityInfo);
                        }
                        provinceInfo.setChildren(listCities);
                    }
                    parsed.add(provinceInfo);
                }
                // Clear and addAll run inside this synchronized method, which holds the class lock
                // shared with parseWeatherData.
                SrchViolationInfoProvider.provinces.clear();
                SrchViolationInfoProvider.provinces.addAll(parsed);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    // parse weather data
    private synchronized static boolean parseWeatherData(final String jsonStr) {
        // Same steps as parseViolationData, but reads the weather flag and fills
        // SrchWeatherInfoProvider.provinces. For example,
        // [{"admin_code":"1","weather":true,"name":"A","pinyin":"a"}] gives one province with no
        // children and returns true, while [] returns false and changes nothing.
        boolean result = false;
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            JSONArray rootEleArray = (JSONArray) jsonParser.nextValue();

            int rootLen = rootEleArray.length();
            if (rootLen > 0) {
                // result is set true before the loop, but an exception anywhere in the loop
                // returns false instead and leaves the shared list as it was.
                result = true;
                List<SearchWeatherBO> parsed = new ArrayList<SearchWeatherBO>();
                for (int i = 0; i < rootLen; i++) {
                    JSONObject objProvince = rootEleArray.getJSONObject(i);
                    SearchWeatherBO provinceInfo = new SearchWeatherBO();
                    provinceInfo.setAdminCode(Integer.valueOf(JsonHelper.getString(objProvince, "admin_code", "")));
                    provinceInfo.weatherQueryable = JsonHelper.getBoolean(objProvince, "weather", false);
                    provinceInfo.setName(JsonHelper.getString(objProvince, "name", ""));
                    provinceInfo.setPinyin(JsonHelper.getString(objProvince, "pinyin", ""));

                    if (objProvince.has("cities")) {
                        JSONArray arrayCities = objProvince.getJSONArray("cities");
                        int CitiesLength = arrayCities.length();
                        List<AreaComponent> listCities = new ArrayList<AreaComponent>();
                        for (int j = 0; j < CitiesLength; j++) {
                            JSONObject objCity = arrayCities.getJSONObject(j);
                            SearchWeatherBO cityInfo = new SearchWeatherBO();
                            // A city with a non-numeric or missing admin_code throws here and
                            // fails the whole parse, just as a province would.
                            cityInfo.setAdminCode(Integer.valueOf(JsonHelper.getString(objCity, "admin_code", "")));
                            cityInfo.weatherQueryable = JsonHelper.getBoolean(objCity, "weather", false);
                            cityInfo.setName(JsonHelper.getString(objCity, "name", ""));
                            cityInfo.setPinyin(JsonHelper.getString(objCity, "pinyin", ""));
                            listCities.add(cityInfo);
                        }
                        provinceInfo.setChildren(listCities);
                    }
                    parsed.add(provinceInfo);
                }
                // The shared weather list is replaced only after every province and city has
                // parsed.
                SrchWeatherInfoProvider.provinces.clear();
                SrchWeatherInfoProvider.provinces.addAll(parsed);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }
}
