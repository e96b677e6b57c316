/*
 * Shows a one-button dialog saying the login has expired. On confirmation it logs out, closes the
 * open screens and opens a login screen. Touching outside the window does not dismiss it, and the
 * cancel button and divider are hidden, which leaves OK as the only button.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.uu.account.AccountModule;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.util.UICommonUtil;

/**
 * <pre>
 * The Activity to inform the user that the login has expired and to log in again.
 * 
 * </pre>
 * 
 */
public class KickedOutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_dialog_textview);
        setFinishOnTouchOutside(false);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.exit_proc_dialog_title));

        TextView tipText = (TextView) findViewById(R.id.contentTip);
        tipText.setText("登录已失效，请重新登录");
        UICommonUtil.adjustTextLayout(KickedOutActivity.this, tipText);

        Button sureBtn = (Button) findViewById(R.id.sureBtn);
        sureBtn.setText(getResources().getString(R.string.ok_label));
        sureBtn.setTextSize(18);

        findViewById(R.id.divideLine).setVisibility(View.GONE);
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.GONE);

        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unset login_type (-1) is first stored as password login, so the check below
                // then picks LoginActivity; any stored type other than LOGIN_TYPE_PASSWORD picks
                // VerificationCodeLoginActivity.
                if (UserSettingManager.getIntSetting("login_type") == -1) {
                    // login type not set yet, use the default
                    UserSettingManager.saveIntSetting("login_type", AccountModule.LOGIN_TYPE_PASSWORD);
                }
                // Logout runs before the screens are closed and before the login screen starts.
                AccountModule.getInstance().logout();

                // 1. 关闭相关页面
                closeActivities();

                // 2. do relogin
                Intent toMainIntent = new Intent();
                if (UserSettingManager.getIntSetting("login_type") == AccountModule.LOGIN_TYPE_PASSWORD) {
                    toMainIntent.setClass(KickedOutActivity.this, LoginActivity.class);
                } else {
                    toMainIntent.setClass(KickedOutActivity.this, VerificationCodeLoginActivity.class);
                }
                startActivity(toMainIntent);
            }
        });
    }

}
