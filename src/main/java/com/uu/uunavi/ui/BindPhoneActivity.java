/*
 * Lets the user bind a phone number, or change one already bound, by requesting a verification
 * code and then submitting it. The "phoneNum" intent extra picks the title, the tip text and the
 * isNewBinding flag. All code requests and the bind itself go to BindPhoneHelper, which drives the
 * screen back through the public methods here: it locks the number field, runs the countdown on
 * the get-code button and re-enables it. The countdown methods post to the UI thread, so the
 * helper may call them from any thread.
 */
package com.uu.uunavi.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.BindPhoneHelper;
import com.uu.uunavi.util.UICommonUtil;

public class BindPhoneActivity extends BaseActivity implements OnClickListener {

    private EditText phoneNumberInput;
    private EditText identifyCodeInput;
    private Button getIdentifyCodeButton;
    private BindPhoneHelper bindPhoneHelper;

    /**
     * True when the intent carried no usable "phoneNum" extra, meaning a first binding. False when
     * an existing binding is being changed.
     */
    public boolean isNewBinding;

    /**
     * Makes Enter act on the focused field. In the phone field it requests a code, like the
     * get-code button. In the code field it only drops focus. Both the DOWN and the UP event of
     * Enter are consumed, so the field never sees Enter. Any other key returns false and gets
     * normal handling.
     */
    private OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                case R.id.inputBindingPhoneNumber:
                    String phoneNumber = phoneNumberInput.getText().toString();
                    bindPhoneHelper.requestIdentifyCode(phoneNumber);
                    break;
                case R.id.inputIdentifyCode:
                    identifyCodeInput.clearFocus();
                default:
                    break;
                }
                result = true;
            } else if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                result = true;
            }
            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_bind_phone);
        
        // The helper is built before the views are looked up, but its init() is deferred to the
        // end of onCreate.
        bindPhoneHelper = new BindPhoneHelper(this);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        ImageButton backBtn = (ImageButton) titleLayout.findViewById(R.id.common_title_back);
        backBtn.setOnClickListener(this);

        TextView titleView = (TextView) titleLayout.findViewById(R.id.common_title_name);

        ImageButton backToMainBtn = (ImageButton) titleLayout.findViewById(R.id.common_title_right_btn);
        backToMainBtn.setOnClickListener(this);
        backToMainBtn.setVisibility(View.VISIBLE);

        TextView tipTextView = (TextView) findViewById(R.id.bindingPhoneNumberTopTip);

        String phoneNum = getIntent().getStringExtra("phoneNum");
        // Null and empty extras both count as no existing binding. For that case the title and tip
        // switch to the "bind new number" texts.
        if (ValueUtil.isNotEmpty(phoneNum)) {
            isNewBinding = false;
            titleView.setText(getResources().getString(R.string.change_binding_phone_num));
            tipTextView.setText(getResources().getString(R.string.has_bind_phone_num)
                    + UICommonUtil.formatPhoneNumber(getIntent().getStringExtra("phoneNum")));
        } else {
            isNewBinding = true;
            titleView.setText(getResources().getString(R.string.bindPhoneNumber));
            tipTextView.setText(getResources().getString(R.string.not_bind_phone_num));
        }

        phoneNumberInput = (EditText) findViewById(R.id.inputBindingPhoneNumber);
        phoneNumberInput.setOnKeyListener(keyListener);

        identifyCodeInput = (EditText) findViewById(R.id.inputIdentifyCode);
        identifyCodeInput.setOnKeyListener(keyListener);

        getIdentifyCodeButton = (Button) findViewById(R.id.getIdentifyCodeButton);
        getIdentifyCodeButton.setOnClickListener(this);

        Button bindingButton = (Button) findViewById(R.id.binding);
        bindingButton.setOnClickListener(this);

        // Runs last so that any callback the helper makes during init finds every view field
        // already assigned.
        bindPhoneHelper.init();
    }

    /**
     * Any view's window token identifies the window, so the phone field's token also closes a
     * keyboard opened for the code field. HIDE_NOT_ALWAYS leaves a keyboard that was force-shown.
     */
    public final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Moves the form from number entry to code entry. The number is fixed in a disabled field, and
     * focus passes to the enabled code field.
     */
    public final void lockPhoneNumber(String phoneNum) {
        phoneNumberInput.setText(phoneNum);
        phoneNumberInput.setEnabled(false);

        identifyCodeInput.setHint(getResources().getString(R.string.verification_code));
        identifyCodeInput.setEnabled(true);
        identifyCodeInput.requestFocus();
    }

    /**
     * Puts the form in the same code-entry state as lockPhoneNumber but keeps the current number
     * text. It also empties any code typed earlier.
     */
    public final void initAppIfNeeded() {
        phoneNumberInput.clearFocus();

        phoneNumberInput.setEnabled(false);
        identifyCodeInput.setEnabled(true);
        identifyCodeInput.requestFocus();
        identifyCodeInput.setText("");
        identifyCodeInput.setHint(getResources().getString(R.string.verification_code));
    }

    public final void disableGetCodeButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getIdentifyCodeButton.setEnabled(false);
            }
        });
    }

    /**
     * For example, seconds = 45 makes the button read the get_seccode string, a line break, then
     * "(45)".
     */
    public final void updateCountdown(final long seconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getIdentifyCodeButton.setText(getResources().getString(R.string.get_seccode) + "\n" + "(" + seconds
                        + ")");
            }
        });
    }

    /**
     * Ends the countdown. The button is enabled again with its plain label, and the phone field is
     * editable again, undoing the lock set by lockPhoneNumber or initAppIfNeeded.
     */
    public final void enableGetCodeButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getIdentifyCodeButton.setEnabled(true);
                getIdentifyCodeButton.setText(getResources().getString(R.string.get_seccode));
                phoneNumberInput.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_title_back:
            hideSoftInput();
            finish();
            break;
        case R.id.common_title_right_btn:
            backToMain();
            break;
        case R.id.getIdentifyCodeButton:
            String phoneNumber = phoneNumberInput.getText().toString();
            bindPhoneHelper.requestIdentifyCode(phoneNumber);
            break;
        // Both strings are passed as typed, without trimming.
        case R.id.binding:
            String phoneNumberTemp = phoneNumberInput.getText().toString();
            String identifyCodeTemp = identifyCodeInput.getText().toString();
            bindPhoneHelper.bindPhone(phoneNumberTemp, identifyCodeTemp);
            break;
        default:
            break;
        }
    }

    public final void clearPhoneNumber() {
        phoneNumberInput.setText("");
    }

    public final void clearIdentifyCode() {
        identifyCodeInput.setText("");
    }

    /**
     * Only hides the keyboard before handing the event to the superclass, so the normal back
     * handling still proceeds.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            hideSoftInput();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Locks the code field and resets its hint. Any text already in it is kept.
     */
    public final void disableIdentifyCodeInput() {
        identifyCodeInput.setHint(getResources().getString(R.string.verification_code));
        identifyCodeInput.setEnabled(false);
    }
}
