/*
 * Login screen for signing in with an account number and password, with a drop-down of previously
 * used account numbers. onCreate binds the views, registers this activity as click listener,
 * creates a LoginHelper and registers loginInterface with it, then fills the history list and
 * pre-fills the last login number. The login button hands the trimmed inputs to the helper, and
 * when the helper calls onLoginFinished the screen hides the keyboard and calls
 * goToVerificationLogin. The historyShown flag must match the visibility of the history views;
 * only hideHistoryList and the open branch of onClick change it.
 */
package com.uu.uunavi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.LoginHelper;

import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * uuid
     */
    private EditText uuNumberEditText;

    /**
     * 密码
     */
    private EditText passwordEditText;

    /**
     * 历史uuid，点击gone掉，其他地方visible
     */
    private LinearLayout historyUUCodeLayout;

    /**
     * 历史uuid列表
     */
    private ListView historyUUCodeListView;

    /**
     * 搜索历史按钮
     */
    private ImageButton showHistoryUUNumberBtn;

    /**
     * 历史列表是否显示
     */
    private boolean historyShown;

    private LoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.titleLayout);
        TextView titleView = (TextView) rl.findViewById(R.id.common_title_name);
        titleView.setText(getResources().getString(R.string.login));

        findViewById(R.id.common_title_back).setOnClickListener(
                this);

        uuNumberEditText = (EditText) findViewById(R.id.uuNumberEditText);
        uuNumberEditText.addTextChangedListener(uuNumberWatcher);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        // Any touch on the password field closes the history list; returning false leaves the
        // event unconsumed so the field still gets focus and the cursor.
        passwordEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideHistoryList();
                return false;
            }
        });
        Button registerBtn = (Button) findViewById(R.id.userRegisterButton);
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        historyUUCodeLayout = (LinearLayout) findViewById(R.id.historyUUCodeLayout);
        historyUUCodeListView = (ListView) findViewById(R.id.historyUUCodeListView);
        showHistoryUUNumberBtn = (ImageButton) findViewById(R.id.showHistoryUUNumberBtn);
        ((Button) findViewById(R.id.verification_code_login)).setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        showHistoryUUNumberBtn.setOnClickListener(this);
        historyUUCodeLayout.setOnClickListener(this);
        historyUUCodeListView.setOnItemClickListener(historyItemClickListener);
        passwordEditText.addTextChangedListener(passwordWatcher);
        // The helper must exist before the history list and the last login number are read below,
        // and the callback must be set before any login can finish.
        loginHelper = new LoginHelper(this);
        loginHelper.setLoginInterface(loginInterface);
        List<String> list = loginHelper.getHistoryNumbers();
        Intent phoneIntent = getIntent();
        String phoneNumber = phoneIntent.getStringExtra("phone");
        String phoneNum = phoneIntent.getStringExtra("phoneNum");
        // A non-empty "phone" extra wins over "phoneNum"; either one replaces the first history
        // entry, or is inserted when the list is empty. For example, [A, B] with phone P becomes
        // [P, B], and [] becomes [P].
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (list.size() > 0) {
                list.remove(0);
            }
            list.add(0, phoneNumber);
        } else if (!TextUtils.isEmpty(phoneNum)) {
            if (list.size() > 0) {
                list.remove(0);
            }
            list.add(0, phoneNum);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_text_item, R.id.textName, list);
        historyUUCodeListView.setAdapter(adapter);
        // Pre-fills the last login number and puts the cursor after its last character; any
        // exception from setSelection is printed and ignored, so the field keeps its text.
        String loginUUNumber = loginHelper.getLastLoginNumber();
        if (ValueUtil.isNotEmpty(loginUUNumber)) {
            uuNumberEditText.setText(loginUUNumber);
            try {
                uuNumberEditText.setSelection(loginUUNumber.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the screen back in its closed state: down arrow, flag cleared, layout and list gone,
     * and the account cursor shown again after onClick hid it when opening.
     */
    final void hideHistoryList() {
        showHistoryUUNumberBtn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down)); // 改为向下箭头
        historyShown = false;
        historyUUCodeLayout.setVisibility(View.GONE);
        historyUUCodeListView.setVisibility(View.GONE);
        uuNumberEditText.setCursorVisible(true);
    }

    private LoginHelper.LoginInterface loginInterface = new LoginHelper.LoginInterface() {

        @Override
        public final void onLoginFinished() {
            goToVerificationLogin();
        }
    };

    private TextWatcher uuNumberWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // Any edit to the account number closes an open list, so the list never sits over a field
        // the user is typing in.
        public void afterTextChanged(Editable s) {
            if (historyShown) {
                hideHistoryList();
            }
        }
    };

    /**
     * 账号历史的监听
     */
    private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            String number;

            try {
                // The number comes from the helper by position, not from the adapter. If the
                // lookup or selection throws, the error is printed and the list stays open.
                number = loginHelper.getHistoryNumber(position);
                uuNumberEditText.setText(number);
                uuNumberEditText.setSelection(number.length());
                hideHistoryList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by the title back button, the hardware back key and a finished login. It hides the
     * keyboard first, then passes both activity classes to the inherited sendExitBroadcasts.
     */
    private void goToVerificationLogin() {
        hideKeyboard();
        sendExitBroadcasts(LoginActivity.class, VerificationCodeLoginActivity.class);
    }

    @Override
    public final void hideKeyboard() {
        try {
            // getCurrentFocus() returns null when no view has focus; the catch absorbs the
            // resulting exception, so nothing happens in that case.
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final TextWatcher passwordWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            // Every edit passes the live Editable to the helper's static filter, so any change the
            // filter makes applies to the field directly.
            LoginHelper.filterPassword(s);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One Intent is built per click; only the verification-code and register branches use it.
        Intent intent = new Intent();
        switch (id) {
            case R.id.verification_code_login:
                intent.setClass(LoginActivity.this,
                        VerificationCodeLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.common_title_back:
                goToVerificationLogin();
                break;
            case R.id.showHistoryUUNumberBtn:
                // The open branch has no break when the list is already shown, so control falls
                // into the next case and closes it. The button therefore toggles the list.
                if (!historyShown) {
                    // Opens only when the helper reports at least one stored number; with none,
                    // the click does nothing.
                    if (loginHelper.getHistoryCount() > 0) {
                        showHistoryUUNumberBtn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up)); // 改为向上箭头
                        historyShown = true;
                        historyUUCodeLayout.setVisibility(View.VISIBLE);
                        historyUUCodeListView.setVisibility(View.VISIBLE);
                        uuNumberEditText.setCursorVisible(false);
                    }
                    break;
                }
            case R.id.historyUUCodeLayout:
                hideHistoryList();
                break;
            case R.id.loginBtn:
                // Both values are trimmed, so surrounding spaces never reach the helper.
                loginHelper.login(uuNumberEditText.getText().toString().trim(),
                        passwordEditText.getText().toString().trim());
                break;
            case R.id.userRegisterButton:
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            // Back runs the same exit path as the title button and still forwards the key to the
            // superclass afterwards.
            case KeyEvent.KEYCODE_BACK:
                goToVerificationLogin();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 关闭列表
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the activity, so tapping empty space closes
        // the list.
        hideHistoryList();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the callback and helper references once the activity is destroyed.
        loginInterface = null;
        loginHelper = null;
    }

}
