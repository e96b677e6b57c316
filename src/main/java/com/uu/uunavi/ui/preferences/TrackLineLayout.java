package com.uu.uunavi.ui.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserTrackBo;
import com.uu.uunavi.biz.mine.track.CloudTrackService;
import com.uu.uunavi.ui.TrackLineMapActivity;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.MarkDataVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的足迹的“足迹线”页：记下的足迹线，新的在前；点一条在地图上看。controller 开始时收进新记下的
 * 定位点，读入并显示，停下时不再读。
 */
public class TrackLineLayout extends FrameLayout {

    /**
     * Runs the page while it shows; trackList holds the tracks listed.
     */
    public class Controller {
        public final List<UserTrackBo> trackList = new ArrayList<UserTrackBo>();

        private final Runnable load = new Runnable() {
            @Override
            public void run() {
                CloudTrackService.collectRecordedTracks();
                trackList.clear();
                trackList.addAll(CloudTrackService.getTracks());
                show();
            }
        };

        public void start() {
            handler.removeCallbacks(load);
            handler.post(load);
        }

        public void stop() {
            handler.removeCallbacks(load);
        }
    }

    public final Controller controller = new Controller();

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<ListRowVO> rows = new ArrayList<ListRowVO>();
    private final SimpleModeAdapter adapter;
    private final TextView emptyView;

    public TrackLineLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.collection_list_page, this, true);
        adapter = new SimpleModeAdapter(activity, rows);
        ListView listView = (ListView) findViewById(R.id.collection_page_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTrack(position);
            }
        });
        emptyView = (TextView) findViewById(R.id.collection_page_empty);
        emptyView.setText(R.string.track_line_none);
    }

    private void show() {
        rows.clear();
        for (UserTrackBo track : controller.trackList) {
            long minutes = (track.getTime() - Long.parseLong(track.getTrackNo())) / 60000;
            ListRowVO row = new ListRowVO();
            row.layoutId = R.layout.collection_two_line_row;
            row.contents.add(CheckPointLayout.text(R.id.collection_row_title, track.getName()));
            row.contents.add(CheckPointLayout.text(R.id.collection_row_detail,
                    activity.getString(R.string.track_line_detail, track.getTrackPoints().size(), (int) minutes)));
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // The map shows the track among the others of the list.
    private void openTrack(int position) {
        MarkDataVo.SaveCollectionData.saveTrackData(controller.trackList);
        activity.startActivity(new Intent(activity, TrackLineMapActivity.class).putExtra("position", position));
    }
}
