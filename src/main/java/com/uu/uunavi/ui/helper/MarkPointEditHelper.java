package com.uu.uunavi.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.ui.CollectionMarkPointEditActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 编辑标记点：打开时填入所给的名称、地址、电话和备注（带 id 的是已有的标记点，否则是从地点详情
 * 收藏的新标记点）；完成时存下并同步，把地点连同改过的各项交回打开它的界面。
 */
public class MarkPointEditHelper extends BaseHelper {

    // the fields' lengths, as the layout caps them
    private static final int MAX_NAME = 20;
    private static final int MAX_ADDRESS = 50;
    private static final int MAX_DECLARE = 100;

    private final CollectionMarkPointEditActivity activity;

    public MarkPointEditHelper(CollectionMarkPointEditActivity activity) {
        this.activity = activity;
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    public void init() {
        Intent intent = activity.getIntent();
        String name = orEmpty(intent.getStringExtra("name"));
        String address = orEmpty(intent.getStringExtra("addrName"));
        String declare = orEmpty(intent.getStringExtra("appraise"));
        if (name.length() > MAX_NAME) {
            activity.setPointNameAt(name, MAX_NAME);
        } else {
            activity.setPointName(name);
        }
        if (address.length() > MAX_ADDRESS) {
            activity.setPointAddrAt(address, MAX_ADDRESS);
        } else {
            activity.setPointAddr(address);
        }
        activity.setPointTele(orEmpty(intent.getStringExtra("tele")));
        if (declare.length() > MAX_DECLARE) {
            activity.setPointDeclareAt(declare, MAX_DECLARE);
        } else {
            activity.setPointDeclare(declare);
        }
    }

    /**
     * Saves the point; a name left empty is refused. The screen that opened this one gets RESULT_OK
     * with the place: what it sent, with type, origin, name, address, collect_date, appraise,
     * phone_number, lat and lon as saved.
     */
    public void save(String name, String addr, String tele, String declare) {
        if (name.length() == 0) {
            Toast.makeText(activity, R.string.mark_point_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = activity.getIntent();
        UserMarkPointInfoBo point = new UserMarkPointInfoBo();
        point.setId(intent.getStringExtra("id"));
        point.setName(name);
        point.setAddress(addr);
        point.setPhone(tele);
        point.setDescription(declare);
        point.setType(intent.getIntExtra("type", 0));
        point.setPoint(new GeoPoint(intent.getIntExtra("lat", 0), intent.getIntExtra("lon", 0)));
        if (!CloudMarkPointService.saveMarkPoint(point)) {
            Toast.makeText(activity, R.string.mark_point_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        CloudDataSynServer.getInstance().startSync();

        Intent result = new Intent();
        if (intent.getExtras() != null) {
            result.putExtras(intent.getExtras());
        }
        result.putExtra("type", point.getType());
        result.putExtra("origin", intent.getIntExtra("origin", 0));
        result.putExtra("name", name);
        result.putExtra("address", addr);
        result.putExtra("collect_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(point.getTime())));
        result.putExtra("appraise", declare);
        result.putExtra("phone_number", tele);
        result.putExtra("lat", point.getPoint().latitude);
        result.putExtra("lon", point.getPoint().longitude);
        result.putExtra("id", point.getId());
        activity.hideSoftInput();
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
