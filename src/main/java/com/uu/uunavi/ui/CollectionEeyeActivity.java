package com.uu.uunavi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.bean.EEyeInfo;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.mine.eeye.CollectionEeyeManager;
import com.uu.uunavi.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * E眼点：用户自己收藏的电子眼，在当前位置添加、长按删除；行车时与服务器的电子眼一起播报
 */
public class CollectionEeyeActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TextView emptyText;
    private List<EEyeInfo> eyes = new ArrayList<EEyeInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_eeye_layout);
        ((TextView) findViewById(R.id.common_title_name)).setText(R.string.collection_eeye_title);
        findViewById(R.id.common_title_back).setOnClickListener(this);
        TextView addButton = (TextView) findViewById(R.id.common_title_right_textview);
        addButton.setText(R.string.collection_eeye_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.collection_eeye_empty);
        listView = (ListView) findViewById(R.id.collection_eeye_list);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(CollectionEeyeActivity.this).setMessage(R.string.collection_eeye_delete)
                        .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CollectionEeyeManager.getInstance().delete(eyes.get(position));
                                refresh();
                            }
                        }).setNegativeButton(R.string.cancel_label, null).show();
                return true;
            }
        });
        refresh();
    }

    private void refresh() {
        eyes = CollectionEeyeManager.getInstance().getEEyes();
        String[] names = getResources().getStringArray(R.array.collection_eeye_type_names);
        int[] types = getResources().getIntArray(R.array.collection_eeye_types);
        List<String> rows = new ArrayList<String>();
        for (EEyeInfo eye : eyes) {
            String name = names[0];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == eye.getType()) {
                    name = names[i];
                }
            }
            rows.add(getString(R.string.collection_eeye_row, name, eye.getPoint().longitude / 3600D / 2560D,
                    eye.getPoint().latitude / 3600D / 2560D));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_text_item, R.id.textName, rows));
        emptyText.setVisibility(eyes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_back) {
            finish();
            return;
        }
        final LocationInt location = LocationManager.getInstance().getLastLocation();
        if (location == null) {
            Toast.makeText(this, R.string.collection_eeye_no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        final int[] types = getResources().getIntArray(R.array.collection_eeye_types);
        new AlertDialog.Builder(this).setTitle(R.string.collection_eeye_add)
                .setItems(R.array.collection_eeye_type_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CollectionEeyeManager.getInstance().add(new GeoPoint(location.latitudeRaw, location.longitudeRaw),
                                Math.max(0, (int) location.bearing), types[which], 0);
                        refresh();
                    }
                }).show();
    }
}
