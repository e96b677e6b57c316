package com.uu.uunavi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.uu.uunavi.R;
import com.uu.uunavi.util.UICommonUtil;

import java.util.List;

/**
 * 选择要拨打的电话：点一个号码打开拨号界面
 */
public class PhoneSelectDialog extends Dialog {

    public PhoneSelectDialog(final Context context, final List<String> phones) {
        super(context, R.style.Dialog);
        setContentView(R.layout.phone_select_dialog);
        ListView list = (ListView) findViewById(R.id.phone_select_list);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.phone_select_item, phones));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                UICommonUtil.openUrl(context, "tel:" + phones.get(position).trim());
            }
        });
    }
}
