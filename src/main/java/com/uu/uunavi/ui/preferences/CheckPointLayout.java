package com.uu.uunavi.ui.preferences;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.history.HistoryManager;
import com.uu.uunavi.biz.route.history.HistoryRecord;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 我的足迹的“历史目的地”页：去过的目的地，新的在前，各带最近一次去往的时间。controller 开始时
 * 读入并显示，停下时不再读。
 */
public class CheckPointLayout extends FrameLayout {

    /**
     * Runs the page while it shows.
     */
    public class Controller {
        private final Runnable load = new Runnable() {
            @Override
            public void run() {
                HistoryManager.getInstance().loadRecords();
                show();
            }
        };

        public void start() {
            handler.post(load);
        }

        public void stop() {
            handler.removeCallbacks(load);
        }

        public void release() {
            stop();
            rows.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public final Controller controller = new Controller();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<ListRowVO> rows = new ArrayList<ListRowVO>();
    private final SimpleModeAdapter adapter;
    private final TextView emptyView;

    public CheckPointLayout(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.collection_list_page, this, true);
        adapter = new SimpleModeAdapter(activity, rows);
        ((ListView) findViewById(R.id.collection_page_list)).setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.collection_page_empty);
        emptyView.setText(R.string.check_point_none);
    }

    private void show() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        rows.clear();
        for (HistoryRecord record : HistoryManager.getInstance().getRecords()) {
            ListRowVO row = new ListRowVO();
            row.layoutId = R.layout.collection_two_line_row;
            row.contents.add(text(R.id.collection_row_title, record.getName()));
            row.contents.add(text(R.id.collection_row_detail, format.format(new Date(record.getTime()))));
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static TextRowContentVO text(int viewId, String text) {
        TextRowContentVO content = new TextRowContentVO();
        content.viewId = viewId;
        content.text = text;
        return content;
    }
}
