/*
 * Registers a user by phone number and verification code, leaving the request and registration
 * logic to RegisterHelper. Clicks are routed through one onClick: the code button sends the
 * trimmed phone to requestSecCode, and the finish button sends the phone and code to register once
 * the code is non-empty. The public UI methods (disabling, countdown, re-enabling, resetting the
 * code box, closing the login screens, going to login) let the helper drive the screen, and the
 * ones that change the code button post their work with runOnUiThread so they may be called off
 * the UI thread.
 */
package com.uu.uunavi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.RegisterHelper;

/**注册界面*/
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Button sendCodeButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private RegisterHelper helper;
	/**删除最后输入的汉字*/
	private final TextWatcher chineseFilterWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			// Only the last character is checked. Deleting it re-enters afterTextChanged, so a
			// trailing run of characters in that range is removed one by one; for example "ab中文"
			// ends as "ab".
			if (editable.length() > 0) {
				int last = editable.length() - 1;
				if (String.valueOf(editable.charAt(last)).matches("[\u4e00-\u9fa5]")) {
					editable.delete(last, last + 1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.register_layout);
		helper = new RegisterHelper(this);
		// 返回按钮
		ImageButton back = (ImageButton) findViewById(R.id.common_title_back);
		back.setOnClickListener(this);
		// 注册标题
		TextView title = (TextView) findViewById(R.id.common_title_name);
		title.setText(getResources().getString(R.string.userRegister));
		// 手机号编辑框
		phoneEdit = (EditText) findViewById(R.id.phonenum_EditText);
		//验证码输入框
		codeEdit = (EditText)findViewById(R.id.phone_code_edit);
		// 获取验证码按钮
		sendCodeButton = (Button) findViewById(R.id.phone_codeButton);
		// 注册完成按钮
		 Button	registerButton = (Button) findViewById(R.id.phoneRegisterFinishBtn);
		registerButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}

	/**
	 * Clears and re-enables the code box, restores its hint and moves focus to it.
	 */
	public final void initAppIfNeeded(){
		codeEdit.setEnabled(true);
		codeEdit.setText("");
		codeEdit.setHint(getResources().getString(R.string.seccode));
		codeEdit.setFocusable(true);
		codeEdit.requestFocus();
	}
	
	public final void hideKeyboard2() {//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using phoneEdit's window token; HIDE_NOT_ALWAYS leaves a keyboard
		// that was shown by force open.
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_title_back:// 返回按钮监听
				hideKeyboard2();
				finish();
				break;
			case R.id.phone_codeButton:// 验证码按钮监听
				// The phone is passed on with only surrounding spaces trimmed.
				String phone = phoneEdit.getText().toString().trim();
				helper.requestSecCode(phone);
				break;
			case R.id.phoneRegisterFinishBtn:// 注册按钮监听
				String code = codeEdit.getText().toString().trim();
				// A code that is empty after trimming shows a toast and wipes the field, so
				// whitespace-only input is cleared as well.
				if(code == null || code.length() == 0){
					helper.showToast("验证码不能为空");
					codeEdit.setText("");
				}else{
					String phoneNum = phoneEdit.getText().toString().trim();
					helper.register(phoneNum, code);
				}
		}
	}

	@Override
	protected void onDestroy() {
		// The helper is released before the base class tears the activity down.
		helper.release();
		super.onDestroy();
	}
	/**不可用*/
	public final void disableInputs(){
		runOnUiThread(new Runnable(){
			public void run() {
				sendCodeButton.setEnabled(false);
				phoneEdit.setEnabled(false);
			}
		});
	}
	
	public final void showCountdown(final int time){
		runOnUiThread(new Runnable(){
			public void run() {
				// With time 42 the button reads the get-code string, a line break, then "(42)".
				String getCode = getResources().getString(R.string.get_seccode)+"\n("+time+")";
				sendCodeButton.setText(getCode);
			}
		});
	}
	
	/**可用*/
	public final void enableInputs(){
		runOnUiThread(new Runnable(){
			public void run() {
				sendCodeButton.setEnabled(true);
				// Restores the plain label without the countdown suffix and unlocks the phone box
				// again.
				String getCode = getResources().getString(R.string.get_seccode);
				sendCodeButton.setText(getCode);
				phoneEdit.setEnabled(true);
			}
		});
	}
	/**
	 * 关闭注册及登陆相关界面
	 */
	public final void returnToLogin(){
		// Each of the three screen classes, this one included, is passed to sendExitBroadcasts
		// from BaseActivity.
		Class<?>[] obj = new Class<?>[3];
		obj[0] = RegisterActivity.class;//注册界面
		obj[1] = LoginActivity.class;//登陆界面
		obj[2] = VerificationCodeLoginActivity.class;//验证码登陆界面
		sendExitBroadcasts(obj);
	}
	/**跳转到登陆界面*/
	public final void goToLoginWithPhone(){
		// The trimmed phone goes to LoginActivity as the "phone" extra, and finish removes this
		// screen from the back stack.
		String phone = phoneEdit.getText().toString().trim();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("phone", phone);
		startActivity(intent);
		finish();
	}
}
