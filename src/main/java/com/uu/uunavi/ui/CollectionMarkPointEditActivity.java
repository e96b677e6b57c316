/*
 * Edit form for one mark point's name, address, phone and description. MarkPointEditHelper fills
 * the fields through the setters during init(). Tapping the "完成" title button hands all four
 * values to the helper's save(). Both the title back button and the hardware back key close the
 * keyboard first.
 */
package com.uu.uunavi.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.MarkPointEditHelper;

public class CollectionMarkPointEditActivity extends BaseActivity {
    EditText pointNameInput;
    EditText pointAddrInput;
    EditText pointTeleInput;
    EditText pointDeclareInput;
    MarkPointEditHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_mark_point_vertical);

        helper = new MarkPointEditHelper(this);

        TextView titleView = (TextView) findViewById(R.id.common_title_name);
        titleView.setText("编辑标记点");
        ImageButton backBtn = (ImageButton) findViewById(R.id.common_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftInput();
                finish();
            }
        });

        TextView confirmBtn = (TextView) findViewById(R.id.common_title_right_textview);
        confirmBtn.setVisibility(View.VISIBLE);
        confirmBtn.setText("完成");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only the name is trimmed. Address, phone and description reach save() exactly as
                // typed.
                String pointNameStr = pointNameInput.getText().toString().trim() == null ? "" : pointNameInput
                        .getText().toString().trim();
                String pointAddrStr = pointAddrInput.getText().toString() == null ? "" : pointAddrInput.getText()
                        .toString();
                String pointTeleStr = pointTeleInput.getText().toString() == null ? "" : pointTeleInput.getText()
                        .toString();
                String pointDeclareStr = pointDeclareInput.getText().toString() == null ? "" : pointDeclareInput
                        .getText().toString();

                helper.save(pointNameStr, pointAddrStr, pointTeleStr, pointDeclareStr);
            }
        });

        pointNameInput = (EditText) findViewById(R.id.point_name_text);
        pointAddrInput = (EditText) findViewById(R.id.point_addr_text);
        pointTeleInput = (EditText) findViewById(R.id.point_tele_text);
        pointDeclareInput = (EditText) findViewById(R.id.point_declare_text);

        // Runs after all four fields are assigned, because the helper fills them through the
        // setters below.
        helper.init();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 隐藏软键盘
     * */
    public final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(pointDeclareInput.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            hideSoftInput();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Places the cursor at the end of the name. A null name throws at length(), and the catch only
     * prints the trace.
     */
    public final void setPointName(String name) {
        try {
            pointNameInput.setText(name);
            pointNameInput.setSelection(name.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first cursorPos characters and puts the cursor after them. For example, "Central
     * Park" with cursorPos 7 becomes "Central" with the cursor at 7. A cursorPos beyond the length
     * throws inside the try, so the field is left unchanged.
     */
    public final void setPointNameAt(String name, int cursorPos) {
        try {
            pointNameInput.setText(name.substring(0, cursorPos));
            pointNameInput.setSelection(cursorPos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setPointAddr(String addr) {
        pointAddrInput.setText(addr);
        pointAddrInput.setSelection(addr.length());
    }

    /**
     * Here substring runs before the try, so an out-of-range cursorPos reaches the caller. Only
     * setSelection is guarded.
     */
    public final void setPointAddrAt(String addr, int cursorPos) {
        pointAddrInput.setText(addr.substring(0, cursorPos));
        try {
            pointAddrInput.setSelection(cursorPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no try, so a null tele throws to the caller after the field is emptied.
     */
    public final void setPointTele(String tele) {
        pointTeleInput.setText(tele);
        pointTeleInput.setSelection(tele.length());
    }

    public final void setPointDeclare(String declare) {
        pointDeclareInput.setText(declare);
        pointDeclareInput.setSelection(declare.length());
    }

    /**
     * Same pattern as setPointAddrAt: substring errors propagate and setSelection errors are
     * caught.
     */
    public final void setPointDeclareAt(String declare, int cursorPos) {
        pointDeclareInput.setText(declare.substring(0, cursorPos));
        try {
            pointDeclareInput.setSelection(cursorPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
