/*
 * Screen for setting or changing the account password. The boolean "modifyPassword" extra chooses
 * the mode: when true it shows the current-password row and the modify title, and when false it
 * hides that row and shows the set-password title. On submit, only the mode and the
 * current-password text are passed to ModifyPasswordHelper; the new and confirm values are exposed
 * through two public getters instead. One shared watcher on all three fields strips Chinese
 * characters as they are typed.
 */
package com.uu.uunavi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.ModifyPasswordHelper;

public class ModifyPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private boolean modifyPasswordMode;
    private ModifyPasswordHelper modifyPasswordHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_password);
        modifyPasswordHelper = new ModifyPasswordHelper(this);
        // A missing extra defaults to false, which is set-password mode.
        modifyPasswordMode = getIntent().getBooleanExtra("modifyPassword",
                false);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.titleLayout);
        TextView titleView = (TextView) rl.findViewById(R.id.common_title_name);
        findViewById(R.id.common_title_back).setOnClickListener(this);
        ImageButton homeImageButton = (ImageButton) findViewById(R.id.common_title_right_btn);
        homeImageButton.setOnClickListener(this);
        homeImageButton.setImageResource(R.drawable.home);
        homeImageButton.setVisibility(View.VISIBLE);
        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        confirmPasswordEditText = (EditText) findViewById(R.id.comfirmNewPasswordEditText);
        RelativeLayout oldPasswordLayout = (RelativeLayout) findViewById(R.id.old_password);
        currentPasswordEditText = (EditText) findViewById(R.id.currentPasswordEditText);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        // 中文过滤
        currentPasswordEditText.addTextChangedListener(chineseCharFilter);
        newPasswordEditText.addTextChangedListener(chineseCharFilter);
        confirmPasswordEditText.addTextChangedListener(chineseCharFilter);

        if (!modifyPasswordMode) {
            oldPasswordLayout.setVisibility(View.GONE);
            titleView.setText(getResources().getString(
                    R.string.setting_Password));
        } else {
            oldPasswordLayout.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(
                    R.string.modifyPassword));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.common_title_back:
                finish();
                break;
            case R.id.common_title_right_btn:
                backToMain();
                break;
            case R.id.submitBtn:
                // The current password is passed untrimmed, even when its row is hidden in
                // set-password mode.
                modifyPasswordHelper.submitPassword(modifyPasswordMode,
                        currentPasswordEditText.getText().toString());
                break;
            default:
                break;
        }
    }

    public final String getNewPassword() {
        return newPasswordEditText.getText().toString();
    }

    public final String getConfirmPassword() {
        return confirmPasswordEditText.getText().toString();
    }

    private final TextWatcher chineseCharFilter = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the last character is checked, and a match in the U+4E00–U+9FA5 range is
            // deleted. Deleting inside afterTextChanged calls the watcher again, so trailing
            // matches are removed one by one: pasting "ab中文" ends as "ab", while "中a" is kept
            // unchanged.
            if (s.length() > 0) {
                int index = s.length() - 1;
                String str = String.valueOf(s.charAt(index));
                if (str.matches("[\u4E00-\u9FA5]")) {
                    s.delete(index, index + 1);
                }
            }
        }
    };

}
