package com.uu.uunavi.ui.helper;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.account.AccountModule;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.ui.CollectionMarkPointActivity;
import com.uu.uunavi.ui.CollectionMarkPointEditActivity;
import com.uu.uunavi.ui.MarkPointOnMapActivity;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;
import com.uu.uunavi.util.UICommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 标记点列表：当前账号的标记点，可按名称或地址搜索；点一项在地图上看，长按编辑或删除。
 * 已登录时，界面回到前台就同步还没同步的标记点，同步完刷新列表。
 */
public class MarkPointHelper extends BaseHelper implements CloudDataSynServer.SyncListener {

    private final CollectionMarkPointActivity activity;
    // the rows shown and the points behind them, in the same order; the screen's adapter keeps the rows list
    private final ArrayList<ListRowVO> rows = new ArrayList<ListRowVO>();
    private final List<UserMarkPointInfoBo> shownPoints = new ArrayList<UserMarkPointInfoBo>();
    private List<UserMarkPointInfoBo> markPoints = new ArrayList<UserMarkPointInfoBo>();

    // Typing searches; an emptied box shows every point again.
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() == 0) {
                show(markPoints);
            } else {
                activity.searchMarkPoints();
            }
        }
    };

    public MarkPointHelper(CollectionMarkPointActivity activity) {
        this.activity = activity;
    }

    public void init() {
        CloudDataSynServer.getInstance().addSyncListener(this);
        refreshData();
    }

    public void release() {
        CloudDataSynServer.getInstance().removeSyncListener(this);
    }

    // The points whose name or address holds the keyword.
    public void search(String keyword) {
        List<UserMarkPointInfoBo> found = new ArrayList<UserMarkPointInfoBo>();
        for (UserMarkPointInfoBo point : markPoints) {
            if (contains(point.getName(), keyword) || contains(point.getAddress(), keyword)) {
                found.add(point);
            }
        }
        show(found);
        activity.scrollToTop();
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    // Loads the points again and shows them, searched by the box's text if it holds any.
    public void refreshData() {
        markPoints = CloudMarkPointService.getMarkPoints();
        String keyword = activity.getSearchText().trim();
        if (keyword.length() == 0) {
            show(markPoints);
        } else {
            search(keyword);
        }
    }

    private void show(List<UserMarkPointInfoBo> points) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        shownPoints.clear();
        shownPoints.addAll(points);
        rows.clear();
        for (UserMarkPointInfoBo point : points) {
            ListRowVO row = new ListRowVO();
            row.layoutId = R.layout.mark_point_row;
            row.contents.add(text(R.id.mark_point_row_name, point.getName()));
            row.contents.add(text(R.id.mark_point_row_address, point.getAddress()));
            row.contents.add(text(R.id.mark_point_row_date, format.format(new Date(point.getTime()))));
            rows.add(row);
        }
        activity.updateList(rows);
        if (rows.isEmpty()) {
            activity.initAppIfNeeded();
        }
    }

    private static TextRowContentVO text(int viewId, String text) {
        TextRowContentVO content = new TextRowContentVO();
        content.viewId = viewId;
        content.text = text;
        return content;
    }

    private static boolean isLogin() {
        AccountModule account = AccountModule.getInstance();
        return account.getUid() != null && account.getLoginState() == AccountModule.LOGIN_STATE_ONLINE;
    }

    /**
     * Shows how many points are not yet in the cloud; signed in, they are synced now.
     */
    public void refreshSyncState() {
        int count = CloudMarkPointService.getUnsyncedCount();
        activity.showUnsyncHint(isLogin(), count);
        if (isLogin() && count > 0) {
            CloudDataSynServer.getInstance().startSync();
        }
    }

    // After a sync the list and the hint show what it brought.
    @Override
    public void onSyncFinished() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshData();
                activity.showUnsyncHint(isLogin(), CloudMarkPointService.getUnsyncedCount());
            }
        });
    }

    // A point tapped shows on the map among the others.
    public void handleItemClick(int position) {
        if (position < shownPoints.size()) {
            activity.startActivity(new Intent(activity, MarkPointOnMapActivity.class)
                    .putExtra("markPointId", shownPoints.get(position).getId()));
        }
    }

    // A point held is edited or deleted.
    public void handleItemLongClick(int position) {
        if (position >= shownPoints.size()) {
            return;
        }
        final UserMarkPointInfoBo point = shownPoints.get(position);
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.common_dialog_listview);
        ((TextView) dialog.findViewById(R.id.dialogTitle)).setText(R.string.select_option);
        ListView options = (ListView) dialog.findViewById(R.id.listView);
        options.setAdapter(new ArrayAdapter<String>(activity, R.layout.common_dialog_listview_item_textview, R.id.itemtext,
                Arrays.asList(activity.getString(R.string.edit), activity.getString(R.string.delete))));
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                dialog.dismiss();
                if (which == 0) {
                    edit(point);
                } else {
                    confirmDelete(point);
                }
            }
        });
        UICommonUtil.adjustListViewHeight(activity, options, (int) activity.getResources().getDimension(R.dimen.dialog_top_title_height));
        dialog.show();
    }

    // The edit screen, answering to request 0.
    private void edit(UserMarkPointInfoBo point) {
        Intent intent = new Intent(activity, CollectionMarkPointEditActivity.class);
        intent.putExtra("id", point.getId());
        intent.putExtra("name", point.getName());
        intent.putExtra("addrName", point.getAddress());
        intent.putExtra("tele", point.getPhone());
        intent.putExtra("appraise", point.getDescription());
        intent.putExtra("type", point.getType());
        intent.putExtra("time", point.getTime());
        intent.putExtra("lat", point.getPoint().latitude);
        intent.putExtra("lon", point.getPoint().longitude);
        activity.startActivityForResult(intent, 0);
    }

    private void confirmDelete(final UserMarkPointInfoBo point) {
        final Dialog dialog = new Dialog(activity, R.style.DeleteDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.common_dialog_textview);
        TextView tip = (TextView) dialog.findViewById(R.id.contentTip);
        tip.setText(R.string.sure_delete_data);
        UICommonUtil.adaptTextSize(activity, tip);
        dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // signed in, the deletion goes to the cloud with the next sync
                boolean deleted = isLogin() ? CloudMarkPointService.deleteCloudMarkPoint(point)
                        : CloudMarkPointService.deleteLocalMarkPoint(point);
                Toast.makeText(activity, deleted ? R.string.deleteSuccess : R.string.deleteFaild, Toast.LENGTH_SHORT).show();
                if (deleted) {
                    CloudDataSynServer.getInstance().startSync();
                    refreshData();
                }
            }
        });
        dialog.show();
    }

    // The edit screen saved the point.
    public void handleActivityResult(Intent data) {
        refreshData();
    }
}
