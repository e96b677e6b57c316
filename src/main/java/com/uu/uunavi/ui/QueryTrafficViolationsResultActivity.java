/*
 * Shows the traffic violations for one city, read from the intent extras "cityName", "titlePlate"
 * and a serialized ViolationInfoResultBo under "violation". onCreate fills the title, sums the
 * score and money over all violations, shows the count and totals, toggles the no-result view,
 * fills rows through buildRows and then binds a SimpleModeAdapter to it. When the "violation"
 * extra is absent, none of the counts, totals or rows are filled. The remaining lifecycle
 * overrides only call super.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.ViolationDataBo;
import com.uu.uunavi.biz.bo.ViolationInfoResultBo;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;

import java.util.ArrayList;

/**违章查询结果界面*/
public class QueryTrafficViolationsResultActivity extends BaseActivity {
	private TextView cityTextView;
	private TextView plateTextView;
	private TextView violationCountView;
	private TextView scoreView;
	private TextView moneyView;
	/**
	 * Both totals start at zero and are accumulated once, in onCreate.
	 */
	private int totalScore = 0;
	private int totalMoney = 0;
	private String cityName;
	private String plateNumber;
	private RelativeLayout noResultLayout;
	ListView violationsListView;
	SimpleModeAdapter resultAdapter;
	
	/**
	 * Filled by buildRows before the adapter is created and then passed to SimpleModeAdapter, so
	 * each entry becomes one list row.
	 */
	ArrayList<ListRowVO> rows = new ArrayList<ListRowVO>();
	
	/**
	 * Replaced in onCreate by the "violation" extra, which is null when the extra is missing.
	 */
	private ViolationInfoResultBo violationInfo = new ViolationInfoResultBo();
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.violations_result_layout);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Intent intent = getIntent();
		cityName = intent.getStringExtra("cityName");
		plateNumber = intent.getStringExtra("titlePlate");
		violationInfo = (ViolationInfoResultBo)intent.getSerializableExtra("violation");
		
		cityTextView = (TextView)findViewById(R.id.violations_result_title_city);
		plateTextView = (TextView)findViewById(R.id.violations_result_title_plate);
		ImageButton back = (ImageButton)findViewById(R.id.violations_result_title_back);
		violationCountView = (TextView)findViewById(R.id.vio_detial_num);
		scoreView = (TextView)findViewById(R.id.scroe_detial);
		moneyView = (TextView)findViewById(R.id.money_detial);
		noResultLayout = (RelativeLayout)findViewById(R.id.vio_no_result);
		violationsListView = (ListView)findViewById(R.id.violations_infos);
		violationsListView.setScrollingCacheEnabled(false);
		violationsListView.setDrawingCacheEnabled(false);
		violationsListView.setClickable(false);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
		cityTextView.setText(cityName + "");
		plateTextView.setText("(" + plateNumber + ")");
		
		// Everything below, including the list, is skipped when no violation result was passed in.
		if (violationInfo != null) {
			// For money values 200, -1 and 100 the total becomes 200 + 0 + 100 = 300; score is
			// summed the same way.
			for (int i = 0; i < violationInfo.getViolations().size(); i++) {
				// -1 (not known) adds nothing
				totalScore += Math.max(0, violationInfo.getViolations().get(i).getScore());
				totalMoney += Math.max(0, violationInfo.getViolations().get(i).getMoney());
			}
			// An empty list still gets count "0", zero totals and a visible list with no rows,
			// with the no-result layout shown over it.
			if (violationInfo.getViolations().size() == 0) {
				noResultLayout.setVisibility(View.VISIBLE);
			} else {
				noResultLayout.setVisibility(View.GONE);
			}
			violationCountView.setText(violationInfo.getViolations().size() + "");
			scoreView.setText(totalScore + "");
			moneyView.setText(totalMoney + "");

			buildRows(violationInfo.getViolations()); 
			// onCreate already runs on the UI thread, so this block runs at once; resultAdapter is
			// null on first creation and the adapter is built over rows.
			runOnUiThread(new Runnable(){
				public void run() {
					violationsListView.setVisibility(View.VISIBLE);
					if(resultAdapter == null){
						resultAdapter = new SimpleModeAdapter(QueryTrafficViolationsResultActivity.this,rows);
						violationsListView.setAdapter(resultAdapter);
					}else{
						resultAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	/**
	 * Rebuilds rows as one row per violation, each using the result item layout with five text
	 * contents in fixed order: time, address, content, money and score, each bound to its own view
	 * id. rows is cleared first, so a null or empty list leaves it empty.
	 */
	private void buildRows(ArrayList<ViolationDataBo> violations){
		rows.clear();
		if(violations==null||violations.size()<=0){
			return;
		}
			for(ViolationDataBo vd : violations){
			   ListRowVO row = new ListRowVO();
				row.layoutId = R.layout.query_traffic_violations_result_list_item;
			   TextRowContentVO contentVO1 = new TextRowContentVO();
			   contentVO1.viewId = R.id.query_violation_result_time_text;
			   // resourceType 0 is set on all five contents alike.
			   contentVO1.resourceType = 0;
			   contentVO1.text = vd.getTime();
			   
			   row.contents.add(contentVO1);
			   TextRowContentVO contentVO2 = new TextRowContentVO();
			   contentVO2.viewId = R.id.query_violation_result_address_text;
			   contentVO2.resourceType = 0;
			   contentVO2.text = vd.getAddress();
			   
			   row.contents.add(contentVO2);
			   TextRowContentVO contentVO3 = new TextRowContentVO();
			   contentVO3.viewId = R.id.query_violation_result_content_text;
			   contentVO3.resourceType = 0;
			   contentVO3.text = vd.getContent();
			   
			   row.contents.add(contentVO3);
			   TextRowContentVO contentVO4 = new TextRowContentVO();
			   contentVO4.viewId = R.id.query_violation_result_money_text;
			   contentVO4.resourceType = 0;
			   // A money or score of -1 marks it as unknown, shown as "未知".
			   if (vd.getMoney() == -1) {
					contentVO4.text = "未知";
				} else {
					contentVO4.text = vd.getMoney() + "";
				}
			   row.contents.add(contentVO4);
			   TextRowContentVO contentVO5 = new TextRowContentVO();
			   contentVO5.viewId = R.id.query_violation_result_score_text;
			   contentVO5.resourceType = 0;
			   // Score follows the same -1 rule as money above, so a known score of 0 still shows
			   // "0".
			   if (vd.getScore() == -1) {
					contentVO5.text = "未知";
				} else {
					contentVO5.text = vd.getScore() + "";
				}
			   row.contents.add(contentVO5);
			   
			   rows.add(row);
			}
		
	}
	/**
	 * These lifecycle overrides only delegate to the base class.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStart() {
		super.onStart();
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
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
