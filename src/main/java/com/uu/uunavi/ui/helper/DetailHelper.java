package com.uu.uunavi.ui.helper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.ui.CollectionMarkPointEditActivity;
import com.uu.uunavi.ui.DetailActivity;
import com.uu.uunavi.ui.RouteEntranceActivity;
import com.uu.uunavi.ui.SearchAroundActivity;

import java.util.List;

/**
 * 地点详情的助手：收藏为标记点，在周边搜索，设为路线的起点或终点，在周边找一类地点
 */
public class DetailHelper extends BaseHelper {

    // the request of the mark point edit screen, which answers with the place as saved
    public static final int COLLECT_REQUEST = 1;
    // the most mark points kept
    public static final int MAX_MARK_POINTS = 1000;

    public int type;
    public int origin;
    public int iconType;
    public String sourceId;
    public String name;
    public String address;
    public String collectDate;
    public String appraise;
    public String phoneNumber;
    public GeoPoint point;
    public int fromWhere;

    private final DetailActivity activity;

    public DetailHelper(DetailActivity activity) {
        this.activity = activity;
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    // The place is collected when a mark point of its name stands at it; the loading mark goes.
    public void loadDetail() {
        boolean collected = false;
        for (UserMarkPointInfoBo markPoint : CloudMarkPointService.getMarkPoints()) {
            GeoPoint at = markPoint.getPoint();
            if (markPoint.getName() != null && markPoint.getName().equals(name) && at.latitude == point.latitude
                    && at.longitude == point.longitude) {
                collected = true;
            }
        }
        if (collected) {
            activity.setCollected(true);
        }
        activity.findViewById(R.id.detail_loading_progress).setVisibility(View.GONE);
    }

    // The mark point edit screen, filled with the place; refused when the mark points are full.
    public void collect() {
        if (CloudMarkPointService.getMarkPointCount() >= MAX_MARK_POINTS) {
            showToast(activity.getString(R.string.detail_mark_points_full));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("addrName", address);
        bundle.putString("appraise", appraise);
        bundle.putString("tele", phoneNumber);
        bundle.putInt("type", type);
        bundle.putLong("time", System.currentTimeMillis());
        bundle.putInt("lon", point.longitude);
        bundle.putInt("lat", point.latitude);
        bundle.putBoolean("isFromPoiDetail", true);
        activity.startActivityForResult(new Intent(activity, CollectionMarkPointEditActivity.class).putExtras(bundle),
                COLLECT_REQUEST);
    }

    // The nearby search around the place.
    public void searchNearby() {
        Intent intent = new Intent(activity, SearchAroundActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("lat", point.latitude);
        intent.putExtra("lon", point.longitude);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        intent.putExtra("address", address);
        intent.putExtra("fromWhere", fromWhere);
        activity.startActivity(intent);
    }

    public void setAsStart(boolean fromBubble) {
        openRoute("start", fromBubble);
    }

    public void setAsDestination(boolean fromBubble) {
        openRoute("end", fromBubble);
    }

    // The route screen with the place as its start or end.
    private void openRoute(String end, boolean fromBubble) {
        Intent intent = new Intent(activity, RouteEntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromBubble", fromBubble);
        intent.putExtra("isRestoreDefaultSetting", true);
        intent.putExtra(end + "Lat", point.latitude);
        intent.putExtra(end + "Lon", point.longitude);
        intent.putExtra(end + "Name", name);
        intent.putExtra(end + "Address", address);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Searches the categories (comma separated) around the place, as the nearby search does; a
     * first page found opens the result list, named by the title.
     */
    public void searchCategory(String title, String categories) {
        SearchResultHelper.searchAround(activity, categories, title, point, address, new SearchResultHelper.SearchEndListener() {
            @Override
            public void onSearchEnd(int messageId) {
                if (messageId != 0) {
                    showToast(activity.getString(messageId));
                }
            }
        });
    }

    // One line a bus or subway line through the station.
    public void showBusLines(LinearLayout layout, List<String> lines) {
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String line : lines) {
            TextView text = (TextView) inflater.inflate(R.layout.detail_bus_line_item, layout, false);
            text.setText(line.trim());
            layout.addView(text);
        }
    }
}
