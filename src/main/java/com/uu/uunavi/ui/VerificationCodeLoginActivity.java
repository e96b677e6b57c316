/*
 * Runs the verification-code login screen, where the user enters a phone number, asks for a code,
 * types it and logs in through VerificationCodeLoginHelper. onClick routes button clicks to the
 * helper or to other screens, and every edit of the code box is forwarded to the helper's static
 * onCodeChanged. disableInputs, showCountdown and resetGetCodeButton post their work to the UI
 * thread, so they may be called from any thread. clearCodeInput touches views directly, so it must
 * run on the UI thread.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.VerificationCodeLoginHelper;

public class VerificationCodeLoginActivity extends BaseActivity implements View.OnClickListener
{

	private EditText phoneEdit;
	private EditText codeEdit;
	private Button getCodeBtn;
	
	/**
	 * Created while the object is constructed, before onCreate, so the helper receives the
	 * activity before any view exists.
	 */
	private VerificationCodeLoginHelper helper = new VerificationCodeLoginHelper(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_code_login);

		// 标题栏的布局
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView titleTextView = (TextView) titleLayout
				.findViewById(R.id.common_title_name);
		titleTextView.setText("验证码快捷登录");
		View back = findViewById(R.id.common_title_back);
		back.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.verification_phone_num);
		codeEdit = (EditText) findViewById(R.id.verification_code_num);
		Button verificationBtn = (Button) findViewById(R.id.verification_loginBtn);
		getCodeBtn = (Button) findViewById(R.id.verification_get_code);
		Button codeLoginBtn = (Button) findViewById(R.id.verification_code_login);
		Button registerBtn = (Button) findViewById(R.id.verification_register);

		verificationBtn.setOnClickListener(this);
		codeLoginBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);

		codeEdit.addTextChangedListener(codeWatcher);

		// A saved phone number is prefilled and the cursor is placed after its last character. Any
		// exception from setSelection is only logged.
		String phone = VerificationCodeLoginHelper.getSavedPhone();
		if (ValueUtil.isNotEmpty(phone)) {
			phoneEdit.setText(phone);
			try {
				phoneEdit.setSelection(phone.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final TextWatcher codeWatcher = new TextWatcher() {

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
			// Only this callback forwards text, passing the whole Editable after each change.
			VerificationCodeLoginHelper.onCodeChanged(s);
		}
	};

	public void onClick(View v) {
		String phone = null;
		switch (v.getId()) {
		case R.id.verification_loginBtn:

			// Both fields are trimmed before login, so surrounding spaces never reach the helper.
			phone = phoneEdit.getText().toString().trim();
			String pass = codeEdit.getText().toString().trim();
			helper.login(phone, pass);
			break;
		case R.id.common_title_back:

			finish();
			break;
		case R.id.verification_code_login:
			// Starts LoginActivity without finishing this screen, so it stays on the back stack.
			Intent codeLogin = new Intent();
			codeLogin.setClass(VerificationCodeLoginActivity.this,
					LoginActivity.class);
			startActivity(codeLogin);
			break;
		case R.id.verification_register:
			Intent register = new Intent();
			register.setClass(VerificationCodeLoginActivity.this,
					RegisterActivity.class);
			startActivity(register);
			break;
		case R.id.verification_get_code:
			phone = phoneEdit.getText().toString().trim();
			helper.requestCode(phone);
			break;
		default:
			break;

		}

	}

	/**
	 * Hides the soft keyboard using the phone field's window token rather than the focused view.
	 */
	public final void initAppIfNeeded() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Disables both the code request button and the phone field, so the number cannot change while
	 * a code is pending. resetGetCodeButton undoes both.
	 */
	public final void disableInputs() {
		runOnUiThread(new Runnable() {

			public void run() {
				getCodeBtn.setEnabled(false);
				phoneEdit.setEnabled(false);
			}
		});
	}

	public final void showCountdown(final int countdown) {
		runOnUiThread(new Runnable() {

			public void run() {
				// Example: a countdown of 60 shows the get_seccode text, a line break, then
				// "(60)".
				getCodeBtn.setText(getResources().getString(R.string.get_seccode)
						+ "\n" + "(" + countdown + ")");
			}
		});
	}

	public final void resetGetCodeButton() {
		runOnUiThread(new Runnable() {

			public void run() {
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText(getResources().getString(
						R.string.get_seccode));
				phoneEdit.setEnabled(true);
			}
		});
	}

	/**
	 * Unlike the three methods above, this does not post to the UI thread, so callers must already
	 * be on it.
	 */
	public final void clearCodeInput() {
		codeEdit.setEnabled(true);
		codeEdit.setText("");
		codeEdit.setHint(getResources().getString(R.string.seccode));
		codeEdit.setFocusable(true);
		codeEdit.requestFocus();
	}

	@Override
    protected void onDestroy()
    {
        super.onDestroy();
		// Releases the helper after the framework teardown.
		helper.release();

    }

}
