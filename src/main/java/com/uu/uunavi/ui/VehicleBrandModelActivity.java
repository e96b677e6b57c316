/*
 * Lists the models of the brand held in the static VehicleType.currentBrand and returns the tapped
 * model to the caller. onCreate builds one text row per model, in model order, so a clicked row's
 * position is also the index into currentBrand.models. The click handler sets the brand, model and
 * code extras as the result and finishes. currentBrand must be set before this screen starts,
 * because onCreate dereferences it without a check.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.VehicleBrandBo;
import com.uu.uunavi.domains.VehicleType;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;

import java.util.ArrayList;

public class VehicleBrandModelActivity extends BaseActivity
{
    private ListView modelList;
    private SimpleModeAdapter adapter;
    private ArrayList<ListRowVO> modelRows = new ArrayList<ListRowVO>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_brand_model);

        // 标题
        TextView titleName = (TextView) findViewById(R.id.common_title_name);
        titleName.setText(R.string.vehicle_brand_model_title);
        ImageButton back = (ImageButton) findViewById(R.id.common_title_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        ImageButton rightBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                backToMain();
            }
        });
        
        TextView brandText = (TextView)this.findViewById(R.id.vehicle_brand_model_brand_text);
        // Throws if currentBrand is null, since the brand name is read with no guard.
        brandText.setText(VehicleType.currentBrand.brandName);
        
        modelList = (ListView)this.findViewById(R.id.vehicle_brand_model_list_view);
        modelList.setScrollingCacheEnabled(false);
        modelList.setDrawingCacheEnabled(false);
        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // This works because modelRows was built from this same list in the same
                    // order, one row per model.
                    VehicleBrandBo.VehicleModelInfo info = VehicleType.currentBrand.models.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("brand", VehicleType.currentBrand.brandName);
                    intent.putExtra("model", info.modelName);
                    intent.putExtra("code", info.code);
                    setResult(RESULT_OK, intent);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Runs even when building the result throws. In that case no result was set, and
                // the caller gets the default cancelled result.
                finish();
            }
        });
        
        // Each model becomes a row that uses the icon row layout and shows only the model name in
        // its text view.
        modelRows.clear();
        ArrayList<VehicleBrandBo.VehicleModelInfo> data = VehicleType.currentBrand.models;
        int num = data.size();
        for(int i = 0; i < num; i++)
        {
            VehicleBrandBo.VehicleModelInfo vo = data.get(i);

            ListRowVO rowVO = new ListRowVO();
            rowVO.layoutId = R.layout.list_include_icon;
            TextRowContentVO tcrc = new TextRowContentVO();
            tcrc.viewId = R.id.list_include_icon_text;
            tcrc.text = vo.modelName;
            // 0 is the value of View.VISIBLE.
            tcrc.visibility = 0;
            rowVO.contents.add(tcrc);
            
            modelRows.add(rowVO);
        }
        
        if(adapter == null)
        {
            adapter = new SimpleModeAdapter(this, modelRows);
            modelList.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }
}
