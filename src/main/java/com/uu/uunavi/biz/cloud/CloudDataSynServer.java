package com.uu.uunavi.biz.cloud;

import com.uu.account.AccountModule;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestContentResult;
import com.uu.common.network.RequestInfo;
import com.uu.common.network.SafeRequest;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.biz.route.commonplace.NaviCommonPlaceManager;
import com.uu.uunavi.biz.route.commonplace.NaviPlace;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 云同步：已登录账号的常用地点、标记点与云同步服务器同步——送出本机的改动，换上云端的全部数据。
 * 同步在自己的后台线程上进行，每次结束时告知监听者。
 */
public class CloudDataSynServer {

    /**
     * Told on the sync thread after each sync, whether or not it reached the server.
     */
    public interface SyncListener {
        void onSyncFinished();
    }

    private static final CloudDataSynServer instance = new CloudDataSynServer();

    private boolean syncing;
    private boolean syncAgain;
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<SyncListener>();

    public static CloudDataSynServer getInstance() {
        return instance;
    }

    public void addSyncListener(SyncListener listener) {
        listeners.add(listener);
    }

    public void removeSyncListener(SyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * 开始同步，立即返回。正在同步时，这次同步结束后再同步一次。未登录或账号离线时不同步。
     */
    public void startSync() {
        synchronized (this) {
            if (syncing) {
                syncAgain = true;
                return;
            }
            syncing = true;
        }
        new Thread("CloudDataSyn") {
            @Override
            public void run() {
                boolean again = true;
                while (again) {
                    try {
                        syncPlaces();
                        syncMarkPoints();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    for (SyncListener listener : listeners) {
                        listener.onSyncFinished();
                    }
                    synchronized (CloudDataSynServer.this) {
                        again = syncAgain;
                        syncAgain = false;
                        syncing = again;
                    }
                }
            }
        }.start();
    }

    // One round of the common places: POST /cloud/places {"changes": [...]} -> {"places": [...]}.
    private static void syncPlaces() {
        AccountModule account = AccountModule.getInstance();
        String uid = account.getUid();
        if (uid == null || account.getLoginState() != AccountModule.LOGIN_STATE_ONLINE) {
            return;
        }
        NaviCommonPlaceManager manager = NaviCommonPlaceManager.getInstance();
        List<NaviPlace> changes = manager.getChangedPlaces(uid);
        RequestContentResult<List<NaviPlace>> result = new RequestContentResult<List<NaviPlace>>();
        new SafeRequest().executeContentRequest(new PlaceSyncRequest(changes, account.getAccessToken()), result);
        if (result.getContent() != null) {
            manager.applySync(uid, changes, result.getContent());
        }
    }

    // One round of the mark points: POST /cloud/markpoints {"changes": [...]} -> {"markpoints": [...]}.
    private static void syncMarkPoints() {
        AccountModule account = AccountModule.getInstance();
        String uid = account.getUid();
        if (uid == null || account.getLoginState() != AccountModule.LOGIN_STATE_ONLINE) {
            return;
        }
        List<UserMarkPointInfoBo> changes = CloudMarkPointService.getChangedMarkPoints(uid);
        RequestContentResult<List<UserMarkPointInfoBo>> result = new RequestContentResult<List<UserMarkPointInfoBo>>();
        new SafeRequest().executeContentRequest(new MarkPointSyncRequest(changes, account.getAccessToken()), result);
        if (result.getContent() != null) {
            CloudMarkPointService.applySync(uid, changes, result.getContent());
        }
    }

    private static class MarkPointSyncRequest extends IContentStringRequest<List<UserMarkPointInfoBo>> {

        private final List<UserMarkPointInfoBo> changes;
        private final String token;

        MarkPointSyncRequest(List<UserMarkPointInfoBo> changes, String token) {
            this.changes = changes;
            this.token = token;
        }

        @Override
        public RequestInfo getRequestInfo() throws Exception {
            JSONArray list = new JSONArray();
            for (UserMarkPointInfoBo point : changes) {
                list.put(new JSONObject().put("id", point.getId()).put("name", point.getName()).put("address", point.getAddress())
                        .put("phone", point.getPhone()).put("description", point.getDescription())
                        .put("latitude", point.getPoint().latitude).put("longitude", point.getPoint().longitude)
                        .put("type", point.getType()).put("status", point.getStatus()).put("time", point.getTime()));
            }
            return syncRequest("/cloud/markpoints", list, token);
        }

        // The account's mark points on the server; null for any reply but 200.
        @Override
        public List<UserMarkPointInfoBo> parseResponse(int code, String content) throws Exception {
            if (code != 200) {
                return null;
            }
            JSONArray list = new JSONObject(content).getJSONArray("markpoints");
            List<UserMarkPointInfoBo> points = new ArrayList<UserMarkPointInfoBo>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                UserMarkPointInfoBo point = new UserMarkPointInfoBo();
                point.setId(item.getString("id"));
                point.setName(item.optString("name"));
                point.setAddress(item.optString("address"));
                point.setPhone(item.optString("phone"));
                point.setDescription(item.optString("description"));
                point.setPoint(new GeoPoint(item.getInt("latitude"), item.getInt("longitude")));
                point.setType(item.optInt("type"));
                point.setTime(item.optLong("time"));
                points.add(point);
            }
            return points;
        }
    }

    // A sync POST of the changes to the path, signed with the account's token.
    private static RequestInfo syncRequest(String path, JSONArray changes, String token) throws Exception {
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Authorization", "token " + token));
        RequestInfo request = new RequestInfo();
        request.setUrl(ServerConfig.getCloudUrl() + path);
        request.setMethod(2);
        request.setHeaders(headers);
        request.setJsonContent(new JSONObject().put("changes", changes));
        return request;
    }

    private static class PlaceSyncRequest extends IContentStringRequest<List<NaviPlace>> {

        private final List<NaviPlace> changes;
        private final String token;

        PlaceSyncRequest(List<NaviPlace> changes, String token) {
            this.changes = changes;
            this.token = token;
        }

        @Override
        public RequestInfo getRequestInfo() throws Exception {
            JSONArray list = new JSONArray();
            for (NaviPlace place : changes) {
                list.put(new JSONObject().put("id", place.getId()).put("type", place.getType()).put("name", place.getName())
                        .put("address", place.getAddress()).put("latitude", place.getLatitude())
                        .put("longitude", place.getLongitude()).put("status", place.getStatus()).put("time", place.getTime()));
            }
            return syncRequest("/cloud/places", list, token);
        }

        // The account's places on the server; null for any reply but 200.
        @Override
        public List<NaviPlace> parseResponse(int code, String content) throws Exception {
            if (code != 200) {
                return null;
            }
            JSONArray list = new JSONObject(content).getJSONArray("places");
            List<NaviPlace> places = new ArrayList<NaviPlace>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject place = list.getJSONObject(i);
                places.add(new NaviPlace(place.getString("id"), place.getInt("type"), place.optString("name"),
                        place.optString("address"), place.getInt("latitude"), place.getInt("longitude"), 0,
                        place.optLong("time")));
            }
            return places;
        }
    }
}
