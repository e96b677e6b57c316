package com.uu.uunavi.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.uu.uunavi.R;

import java.util.List;

/**
 * 选择要拨打的客服热线号码
 */
public class AppSettingSelectCallNumDialog extends Dialog {

    public interface DialogListener {
        void onNumberSelected(int index);
    }

    public AppSettingSelectCallNumDialog(Context context, List<String> numbers, final DialogListener listener) {
        super(context);
        setTitle(R.string.about_call_title);
        setContentView(R.layout.app_setting_select_call_num_dialog);
        ListView list = (ListView) findViewById(R.id.call_num_list);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, numbers));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onNumberSelected(position);
            }
        });
    }
}
