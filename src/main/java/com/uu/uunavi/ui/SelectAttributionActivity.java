/*
 * Lets the user pick one string from the R.array.lsperfixs resource in a grid and returns it to
 * the calling activity. Each entry becomes a one-key map that SimpleAdapter binds to a grid cell's
 * text view. A tap puts the chosen string in the "attribut" extra with RESULT_OK and finishes. The
 * back button finishes without setting a result.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *选择车牌所在省短名称
 */
public class SelectAttributionActivity extends BaseActivity{
	
	/**
	 * 省短名称数组
	 */
	String[] prefixes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plate_number_lsprefix_choose);
		prefixes = getResources().getStringArray(R.array.lsperfixs);
		GridView mGridView = (GridView) findViewById(R.id.plate_number_lsprefix_grid_view);
        ArrayList<HashMap<String,Object>> gridItems = new ArrayList<HashMap<String,Object>>();
        // Each entry gets its own map under the "itemText" key, which the adapter maps to the item
        // layout's text view.
        for (int i = 0; i < prefixes.length; ++i) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemText", prefixes[i]);
            gridItems.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, gridItems,
                R.layout.plate_number_lsprefix_grid_view_item, new String[] { "itemText" },
                new int[] {R.id.plate_number_lsprefix_choose_item_text});
        mGridView.setAdapter(simpleAdapter);
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {				
				//记录被选中的attribution
				Intent data = new Intent();
				// The grid position indexes prefixes directly because gridItems was built in the
				// same order; callers must read the "attribut" key.
				data.putExtra("attribut", prefixes[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.common_title_name);
		tvTitle.setText("车辆归属地");
		ImageButton ivBack = (ImageButton) findViewById(R.id.common_title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {	
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {		
		super.onPause();	
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();		
	}
}
