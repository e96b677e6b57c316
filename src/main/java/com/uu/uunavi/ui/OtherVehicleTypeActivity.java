package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;

/**
 * 号牌种类：选中的种类以 text（名称）和 value（代码，如“02”）返回
 */
public class OtherVehicleTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_vehicle_type);
        ((TextView) findViewById(R.id.common_title_name)).setText(R.string.vehicle_plate_type_title);
        ((ImageButton) findViewById(R.id.common_title_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        final String[] types = getResources().getStringArray(R.array.vehicle_plate_types);
        final String[] values = getResources().getStringArray(R.array.vehicle_plate_type_values);
        ListView list = (ListView) findViewById(R.id.other_vehicle_type_list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_text_item, R.id.textName, types));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("text", types[position]);
                data.putExtra("value", values[position]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
