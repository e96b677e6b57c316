/*
 * Gathers the serving and neighbouring cell towers plus a Wi-Fi scan, posts them as JSON to a
 * geolocation server, and turns the reply into an Android Location. startTimer schedules
 * locateOnce on a Timer, and each run goes through collectCellInfo and scanWifi, then the two JSON
 * builders, then requestLocation (via postGeolocate and openConnection), and finally
 * attachScanData before the result reaches notifyLocation. The latest signal strength is written
 * into a shared field by a PhoneStateListener callback and read when the primary cell is built.
 * Static flags on LocationController are both read and set here: they stop the timer from starting
 * after a fix and decide when to fall back to startBaidu.
 */
package com.uu.location.cell;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.uu.common.log.SimpleLog;
import com.uu.location.LocationModule;
import com.uu.location.controller.LocationController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定位 Provider
 */
public class CellWifiLocator extends ProviderBase {

    /**
     * Carries the HTTP status and body of one geolocate call; postGeolocate fills body only when
     * the status was 200 and the stream was read to the end, otherwise body is null.
     */
    static class HttpResult {
        int statusCode = 0;
        byte[] body;

        public HttpResult(int resCode, byte[] resBody) {
            super();
            this.statusCode = resCode;
            this.body = resBody;
        }

    }

    /**
     * One cell tower sample; collectCellInfo fills it and buildCellTowersJson and attachScanData
     * read it back through the getters.
     */
    public class CellInfo {
        private int cid = 0;
        private String subscriberId = "";
        private int lac = 0;
        private int rssi = 0;
        private String mcc = "";
        private String mnc = "";
        /**
         * Set only by markPrimary for the serving cell and never cleared; attachScanData uses it
         * to split the serving cell from the neighbours.
         */
        private boolean primary = false;

        public CellInfo() {
            super();
        }

        final public int getCid2() {
            return cid;
        }

        final public String getSubscriberId() {
            return subscriberId;
        }

        final public int getLac2() {
            return lac;
        }

        final public int getRssi2() {
            return rssi;
        }

        final public String getMcc() {
            return mcc;
        }

        final public String getMnc() {
            return mnc;
        }

        final public void setCid(int cid) {
            this.cid = cid;
        }

        final public void setSubscriberId(String subscriberId) {
            this.subscriberId = subscriberId;
        }

        final public void setLac(int lac) {
            this.lac = lac;
        }

        final public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        final public boolean isPrimary() {
            return primary;
        }

        final public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        final public void setMnc(String mnc) {
            this.mnc = mnc;
        }

        final public void markPrimary() {
            this.primary = true;
        }
    }


    /**
     * Keeps signalStrength current for the primary cell: phone type 1 (GSM) stores the GSM signal
     * strength value, type 2 (CDMA) stores the CDMA dBm, and any other type leaves the previous
     * value in place.
     */
    private class SignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            int type = telephonyManager.getPhoneType();
            if (1 == type) {
                CellWifiLocator.this.signalStrength = signalStrength.getGsmSignalStrength();
            } else if (2 == type) {
                CellWifiLocator.this.signalStrength = signalStrength.getCdmaDbm();
            }
        }

    }


    /**
     * Written on the listener's callback thread and read on the timer thread in collectCellInfo;
     * it stays 0 until the first callback arrives.
     */
    private int signalStrength;
    private SignalListener signalListener;
    private String serverUrl = "";
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set by startTimer; stopTimer does not reset it.
     */
    private boolean started = false;

    /**
     * 构造函数
     */
    public CellWifiLocator(Context context, String locationServerUrl, LocationObserverAdapter observer) {
        super(observer);
        this.serverUrl = locationServerUrl;

        // If any service lookup throws, the later fields stay null; scanWifi checks wifiManager
        // for null, and collectCellInfo's own catch returns an empty list when telephonyManager is
        // missing.
        try {
            this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            this.signalListener = new SignalListener();
            // Listening starts at construction, so signalStrength can already hold a value before
            // the first timer run.
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定时采集基站wifi数据线程
     */
    final public void startTimer(final int interval) {
        // Once a fix has been received or acquired, the call returns without scheduling; stopTimer
        // clears firstFixReceived but not fixAcquired, so a restart works only while fixAcquired
        // is false.
        if (LocationController.firstFixReceived || LocationController.fixAcquired) {
            return;
        }

        // Cancelling the old timer and task first keeps a single schedule running when startTimer
        // is called repeatedly.
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (timerTask != null) {
            try {
                timerTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Registers the listener again because stopTimer switches it to LISTEN_NONE.
        if (telephonyManager != null && signalListener != null) {
            try {
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new Timer is needed because a cancelled java.util.Timer cannot schedule further tasks.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Catching here matters: an exception escaping run would end the Timer thread and
                // with it every later run.
                try {
                    locateOnce();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Runs immediately, then again interval ms after each previous start, with delays piling
        // up when a run is slow; one run alone blocks at least 4 s in scanWifi plus any HTTP wait.
        timer.schedule(timerTask, 0, interval);
        started = true;
    }

    /**
     * 停止采集基站wifi数据
     */
    final public void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timer = null;
        }

        if (timerTask != null) {
            try {
                timerTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timerTask = null;
        }

        if (telephonyManager != null && signalListener != null) {
            try {
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing this lets a later startTimer schedule again, as long as fixAcquired is also
        // false.
        if (LocationController.firstFixReceived) {
            LocationController.firstFixReceived = false;
        }
    }


    /**
     * 采集基站和wifi数据，并上报
     */
    final public void locateOnce() {
        // The fallback starts only when this run produced no location and no fix is held yet, so
        // startBaidu is called again on every failed run.
        boolean success = tryLocate();
        if (!success) {
            // 没有收到定位结果，启动备用定位
            if (!LocationController.fixAcquired) {
                LocationModule.getInstance().startBaidu();
            }
        }
    }

    /**
     * 尝试上报
     */
    private boolean tryLocate() {
        // Returns false when there is no scan data, when the server gives no location, or when
        // anything throws; it returns true even if delivery was skipped because fixAcquired was
        // already set.
        boolean success = true;
        try {
            JSONObject requestJsonObject = new JSONObject();

            List<CellInfo> cellInfos = collectCellInfo();
            List<ScanResult> scanResults = scanWifi();

            JSONArray cellTowerJsonArray = buildCellTowersJson(cellInfos);
            JSONArray wifiJsonArray = buildWifiJson(scanResults);

            // With no usable cells and no access points, no request is sent at all.
            boolean isEmpty = cellTowerJsonArray.length() == 0 && wifiJsonArray.length() == 0;
            if (isEmpty) {
                return false;
            }

            // Each key is added only when its array is non-empty, so the request carries just the
            // sources actually seen.
            if (cellTowerJsonArray.length() > 0) {
                requestJsonObject.put("cell_towers", cellTowerJsonArray);
            }

            if (wifiJsonArray.length() > 0) {
                requestJsonObject.put("wifi_access_points", wifiJsonArray);
            }

            Location location = requestLocation(requestJsonObject);
            // attachScanData hands a null location back unchanged, so the null check below still
            // decides success.
            location = attachScanData(location, cellInfos, scanResults);

            if (location != null) {
                if (!LocationController.locationReceived) {
                    LocationController.locationReceived = true;
                }

                if (!LocationController.firstFixReceived) {
                    LocationController.firstFixReceived = true;
                }

                // Once fixAcquired is true, results are still fetched and the flags updated, but
                // the location is no longer delivered.
                if (!LocationController.fixAcquired) {
                    notifyLocation(location);
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Copies the raw scan data into the location's extras: cid, lac and systemid come from the
     * primary cell, otherCids joins the other cells as lac:cid pairs with ';', and mac joins the
     * BSSIDs with ';'. Example: neighbours with lac 10 and cids 5 and 7 give "10:5;10:7". systemid
     * is the primary cell's mnc parsed as an int.
     */
    private Location attachScanData(Location location, List<CellInfo> cellInfos, List<ScanResult> scanResults) {
        if ((cellInfos != null || scanResults != null) && location != null) {
            try {
                String otherCids = "";
                int cid = 0, lac = 0, systemId = 0;
                if (cellInfos != null && cellInfos.size() > 0) {
                    for (int ic = 0; ic < cellInfos.size(); ic++) {
                        try {
                            CellInfo ci = cellInfos.get(ic);
                            if (ci.isPrimary()) {
                                cid = ci.getCid2();
                                lac = ci.getLac2();
                                // The cid and lac are already stored before this parse, so a
                                // non-numeric or empty mnc leaves them set and systemId at 0, and
                                // the catch below keeps the loop going.
                                systemId = Integer.valueOf(ci.getMnc());
                            } else {
                                otherCids = otherCids + ci.getLac2() + ":" + ci.getCid2() + ";";
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    // Drops the trailing ';'; otherCids starts as "" and is never null, so only
                    // the empty check matters.
                    if (otherCids != null && !otherCids.equals("")) {
                        otherCids = otherCids.substring(0, otherCids.length() - 1);
                    }
                }

                String macs = "";
                if (scanResults != null && scanResults.size() > 0) {
                    for (int iw = 0; iw < scanResults.size(); iw++) {
                        try {
                            macs = macs + scanResults.get(iw).BSSID + ";";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Drops the trailing ';' after the last BSSID; with no scan results mac stays
                    // "".
                    if (macs != null && !macs.equals("")) {
                        macs = macs.substring(0, macs.length() - 1);
                    }
                }

                // Keeps the bundle set by requestLocation (decrypted, frequency) and merges the
                // new keys into it.
                Bundle extras = location.getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }

                extras.putInt("cid", cid);
                extras.putInt("lac", lac);
                extras.putString("otherCids", otherCids);
                extras.putString("mac", macs);
                extras.putInt("systemid", systemId);
                location.setExtras(extras);

            } catch (Exception e) {
                // On failure the error is reported and the location is still returned, possibly
                // without the new extras.
                notifyError(e);
                e.printStackTrace();
            }
        }

        return location;
    }

    /**
     * 构造基站数据JSON
     */
    private JSONArray buildCellTowersJson(List<CellInfo> listSmlpCells) {
        // Sends only cells whose subscriber id is not blank; collectCellInfo gives every cell the
        // same id, so a missing id leaves this array empty. Each entry mirrors the CellInfo fields
        // cid, lac, mcc, mnc and rssi. A failing entry is reported through notifyError and skipped
        // while the remaining cells are still added.
        JSONArray jsonArray = new JSONArray();
        try {
            if (listSmlpCells != null && listSmlpCells.size() != 0) {
                for (CellInfo cell : listSmlpCells) {
                    try {
                        JSONObject cellJsonObj = new JSONObject();
                        if (cell.getSubscriberId() != null && !cell.getSubscriberId().trim().equals("")) {
                            cellJsonObj.put("cid", cell.getCid2());
                            cellJsonObj.put("lac", cell.getLac2());
                            cellJsonObj.put("mcc", cell.getMcc());
                            cellJsonObj.put("mnc", cell.getMnc());
                            cellJsonObj.put("rssi", cell.getRssi2());
                            jsonArray.put(cellJsonObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(e);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            notifyError(e1);
        }
        return jsonArray;
    }

    /**
     * Turns every scan result, with no filtering, into an object holding its BSSID as mac and its
     * level as rssi; a failing entry is reported and skipped.
     */
    private JSONArray buildWifiJson(List<ScanResult> listScanResult) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (listScanResult != null && listScanResult.size() != 0) {
                for (ScanResult sr : listScanResult) {
                    try {
                        JSONObject wifiJsonObj = new JSONObject();
                        wifiJsonObj.put("mac", sr.BSSID);
                        wifiJsonObj.put("rssi", sr.level);
                        jsonArray.put(wifiJsonObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(e);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            notifyError(e1);
        }
        return jsonArray;
    }

    /**
     * Asks for a scan, blocks the timer thread for 4 s to give it time, then reads whatever
     * results the system holds at that point; returns null when there is no WifiManager.
     */
    private List<ScanResult> scanWifi() {
        List<ScanResult> listScanResult = null;
        if (wifiManager != null) {
            wifiManager.startScan();
            try {
                Thread.sleep(4000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listScanResult = wifiManager.getScanResults();
        }
        return listScanResult;
    }

    /**
     * 请求定位结果
     */
    private Location requestLocation(JSONObject requestJsonObject) {
        // Makes at most two attempts. Only status 504 (gateway timeout) and 408 (request timeout)
        // count down ret and retry; any other status ends the loop after one attempt. Example: 504
        // then 408 takes ret from 2 to 1 to 0 and returns null. A non-200 status other than these
        // has a null body and breaks at once.
        int ret = 2;
        Location location = null;
        while (ret > 0) {
            try {
                HttpResult result = postGeolocate(requestJsonObject);
                if (result.statusCode != 504 && result.statusCode != 408) {
                    if (result.body == null) {
                        break;
                    }

                    // The body is decoded as UTF-8 JSON and logged before use.
                    JSONObject dataJsonObj = new JSONObject(new String(result.body, "UTF-8"));
                    SimpleLog.log("sunmap", dataJsonObj.toString());
                    // Without loc_type there is no location; its value becomes the Location's
                    // provider name.
                    if (!dataJsonObj.has("loc_type")) {
                        break;
                    }

                    location = new Location(dataJsonObj.getString("loc_type"));
                    if (dataJsonObj.has("lat")) {
                        location.setLatitude(dataJsonObj.getDouble("lat"));
                    }

                    if (dataJsonObj.has("lon")) {
                        location.setLongitude(dataJsonObj.getDouble("lon"));
                    }

                    // Accuracy falls back to 1000 m when the field is missing or cannot be read as
                    // a number.
                    if (dataJsonObj.has("accuracy")) {
                        try {
                            location.setAccuracy((float) dataJsonObj.getDouble("accuracy"));
                        } catch (Exception e) {
                            location.setAccuracy(1000.0f);
                        }
                    } else {
                        location.setAccuracy(1000.0f);
                    }

                    // Replaces any extras on the new location; attachScanData later adds its keys
                    // to this same bundle.
                    Bundle b = new Bundle();
                    b.putBoolean("decrypted", true);
                    b.putInt("frequency", 1);
                    location.setExtras(b);
                    break;
                }
                ret--;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return location;
    }

    /**
     * 采集基站数据。
     */
    private List<CellInfo> collectCellInfo() {
        // Builds the list with the serving cell first, when it is valid, followed by distinct
        // neighbours. mcc and mnc come from the first three and the next two characters of the
        // subscriber id; for example "12345678" gives mcc "123" and mnc "45".
        List<CellInfo> cellInfos = new ArrayList<CellInfo>();

        try {
            CellInfo cellInfo = new CellInfo();
            int type = telephonyManager.getPhoneType();
            int lac = 0, cid = 0;
            String subscriberId, mcc = "", mnc = "";
            subscriberId = telephonyManager.getSubscriberId();
            if (subscriberId != null && !subscriberId.trim().equals("")) {
                mcc = subscriberId.substring(0, 3);
                mnc = subscriberId.substring(3, 5);
            }

            // GSM (type 1) supplies lac and cid directly; CDMA (type 2) uses the network id as lac
            // and the base station id as cid, and replaces mnc with the system id.
            if (1 == type) {
                GsmCellLocation gsmCell = (GsmCellLocation) telephonyManager.getCellLocation();
                if (gsmCell != null) {
                    lac = gsmCell.getLac();
                    cid = gsmCell.getCid();
                }
            } else if (2 == type) {
                CdmaCellLocation cdmaCell = (CdmaCellLocation) telephonyManager.getCellLocation();
                if (cdmaCell != null) {
                    lac = cdmaCell.getNetworkId();
                    cid = cdmaCell.getBaseStationId();
                    mnc = String.valueOf(cdmaCell.getSystemId());
                }
            }

            // The serving cell is added and marked primary only when both lac and cid are
            // non-zero; otherwise the list holds neighbours only.
            if (lac != 0 && cid != 0) {
                cellInfo.setCid(cid);
                cellInfo.setLac(lac);
                cellInfo.setSubscriberId(subscriberId);
                cellInfo.setRssi(signalStrength);
                cellInfo.setMcc(mcc);
                cellInfo.setMnc(mnc);
                cellInfo.markPrimary();
                cellInfos.add(cellInfo);
            }

            // Neighbours get the shared subscriber id and their own rssi, but mcc and mnc stay ""
            // and they are never primary.
            List<NeighboringCellInfo> listNeighboringCellInfo = telephonyManager.getNeighboringCellInfo();
            if (listNeighboringCellInfo != null) {
                int cellToAdd = listNeighboringCellInfo.size();
                for (int i = 0; i < cellToAdd; i++) {
                    // Ensure this neighboring CID is valid
                    int aCid = listNeighboringCellInfo.get(i).getCid();
                    // Cids of 0 or -1 are treated as unknown, so those neighbours are skipped.
                    if (aCid == 0 || aCid == -1) {
                        continue;
                    }
                    // Build the neighboring cell parameters
                    int aLac = listNeighboringCellInfo.get(i).getLac();
                    // Fall back to the serving cell's LAC when the neighbor reports none
                    if (aLac == -1 || aLac == 0) {
                        // When no serving cell was found, lac is still 0 here, so the fallback
                        // value is 0.
                        aLac = lac;
                    }
                    // Save the parameters of this neighboring cell
                    CellInfo ci = new CellInfo();
                    ci.setCid(aCid);
                    ci.setLac(aLac);
                    ci.setSubscriberId(subscriberId);
                    ci.setRssi(listNeighboringCellInfo.get(i).getRssi());
                    // Looks for an existing entry with the same cid and lac pair; a match at index
                    // 0 copies the neighbour's rssi onto that entry, and a match anywhere else
                    // simply drops the neighbour.
                    int icl = 0;
                    for (icl = 0; icl < cellInfos.size(); icl++) {
                        CellInfo cc = cellInfos.get(icl);
                        if (cc.getCid2() == ci.getCid2() && cc.getLac2() == ci.getLac2()) {
                            if (icl == 0) cellInfos.get(0).setRssi(ci.getRssi2());
                            break;
                        }
                    }
                    // icl reaches size only when the loop ran to the end without a match, so only
                    // new pairs are appended.
                    if (icl == cellInfos.size()) {
                        cellInfos.add(ci);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception above ends collection, and the cells gathered up to that point are
        // returned.
        return cellInfos;
    }

    /**
     * POSTs the JSON to serverUrl plus "/location/geolocate" and reads the body only on status
     * 200. Any other outcome returns a null body with the status, which stays 0 when the request
     * failed before any response code was read. The request bytes use the platform's default
     * charset.
     */
    private HttpResult postGeolocate(JSONObject requestJson) {

        int statusCode = 0;
        InputStream inputStream = null;
        HttpURLConnection httpConngetion = null;
        String postUrl = serverUrl + "/location/geolocate";
        try {
            URL url = new URL(postUrl);
            byte[] body = requestJson.toString().getBytes();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            // Content-Length is taken from the same byte array that is written below, so the two
            // always agree.
            headers.put("Content-Length", String.valueOf(body.length));

            URLConnection conn = openConnection(url, "POST", headers);
            httpConngetion = (HttpURLConnection) conn;

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(body);
            outputStream.flush();
            outputStream.close();

            statusCode = httpConngetion.getResponseCode();
            if (statusCode == 200) {
                inputStream = httpConngetion.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inputStream != null) {
            try {
                ByteArrayBuffer baf = new ByteArrayBuffer(512);
                byte[] buf = new byte[512];
                // Reads in 512-byte chunks until read returns -1, collecting everything into the
                // growing buffer.
                while (true) {
                    int read = inputStream.read(buf);
                    if (-1 == read) {
                        break;
                    }

                    baf.append(buf, 0, read);
                }

                return new HttpResult(statusCode, baf.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on both the return path and the error path, closing the stream and
                // disconnecting before the method exits.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                httpConngetion.disconnect();
            }
        }

        // Disconnects on paths that never got a response stream, such as a non-200 status or a
        // failed write.
        if (httpConngetion != null) {
            httpConngetion.disconnect();
        }
        return new HttpResult(statusCode, null);
    }

    /**
     * 开启 HTTP Post 请求
     */
    private static HttpURLConnection openConnection(URL url, String method, Map<String, String> headerParms) throws IOException, ProtocolException {
        // Applies 10 s connect and read timeouts, enables both output and input, then sets the
        // method and headers before connect, since HttpURLConnection refuses request properties
        // once it is connected.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000); // 10 seconds connection timeout
        connection.setReadTimeout(10000); // 10 seconds read timeout
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        for (Map.Entry<String, String> entry : headerParms.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        connection.connect();
        return connection;
    }

}
