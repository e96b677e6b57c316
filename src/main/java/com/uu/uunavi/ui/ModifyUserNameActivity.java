/*
 * A reusable single-field text editor whose title, hint, prefilled text, maximum length and
 * empty-allowed flag all come from intent extras. A TextWatcher trims each change, undoes an
 * insertion that pushes the trimmed length past inputLimit, updates the remaining-count label and
 * calls updateFinishButton. The clear icon needs two taps: the first switches to a confirm image
 * and the second empties the field. Any touch on the field or the hide layout, and any text
 * change, returns it to the first state. Finish returns the trimmed text as "inputString" with
 * RESULT_OK; the soft keyboard is shown shortly after creation and hidden on stop, finish and
 * back.
 */
package com.uu.uunavi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;

public class ModifyUserNameActivity extends BaseActivity implements View.OnClickListener {
	
	EditText inputEdit;
	/**
	 * Integer.MAX_VALUE means no limit when the caller passes none; countView starts out showing
	 * this limit.
	 */
	private int inputLimit = Integer.MAX_VALUE;
	private String hintText;
	private String existText;
	private String inputText = "";
	private String titleName = "";
	private boolean allowNull;
	private TextView finishView;
	private TextView countView;
	private ImageView clearImage;
	/**
	 * stateNormal and stateClear are the two steps of the clear icon; clearState moves between
	 * them on taps, touches and edits.
	 */
	private final int stateNormal = 0;
	private final int stateClear = 1;
	private int clearState = stateNormal;
	/**
	 * The prefill of alreadyExistText, the first text change, is never truncated, so a longer
	 * prefilled value is kept.
	 */
	private boolean firstInput;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_input_layout);
		Intent intent = getIntent();
		// A missing extra keeps the default, so the field has no effective length cap.
		inputLimit = intent.getIntExtra("inputLimit", Integer.MAX_VALUE);
		titleName = intent.getStringExtra("titleName");
		hintText = intent.getStringExtra("inputHideText");
		existText = intent.getStringExtra("alreadyExistText");
		allowNull = intent.getBooleanExtra("isAllowNull", false);
		
		// 初始化头
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.text_input_titleLayout);
		TextView titleTextView = (TextView) headLayout
				.findViewById(R.id.common_title_name);
		titleTextView.setText(titleName);
		finishView = (TextView) headLayout
				.findViewById(R.id.common_title_right_textview);
		finishView.setEnabled(false);
		finishView.setText(getResources().getString(R.string.finishRegister));
		finishView.setOnClickListener(this);
		finishView.setVisibility(View.VISIBLE);
		ImageView back = (ImageView) headLayout
				.findViewById(R.id.common_title_back);
		back.setOnClickListener(this);
		
		countView = (TextView) findViewById(R.id.text_input_count);
		countView.setText(inputLimit+"");
		
		clearImage = (ImageView)findViewById(R.id.text_input_countImageView);
		clearImage.setOnClickListener(this);
		
		inputEdit = (EditText) findViewById(R.id.text_input_TextEditView);
		inputEdit.addTextChangedListener(textWatcher);
		inputEdit.setOnTouchListener(touchListener);
		findViewById(R.id.text_input_hide_layout).setOnTouchListener(touchListener);
		
		if (!TextUtils.isEmpty(hintText)){
			inputEdit.setHint(hintText);
		}
		if (!TextUtils.isEmpty(existText)){
			// Set before setText so that the watcher's first afterTextChanged, triggered by this
			// prefill, skips truncation and then clears the flag.
			firstInput = true;
			inputEdit.setText(existText);
			inputEdit.setSelection(existText.length());
		}
		// inputText has already been filled by the watcher during setText, so the button and clear
		// icon reflect the prefill.
		updateFinishButton();
		
		//弹出软键盘
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
			}
		}, 100);

	}
	
	/**
	 * 关闭键盘
	 */
	private void initAppIfNeeded() {
		// Hides the soft keyboard attached to the edit field's window.
		InputMethodManager inputManager = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Posted to the main handler, so the keyboard is hidden on a later message rather than
		// inside onStop.
		handler.post(new Runnable() {			
			@Override
			public void run() {
				initAppIfNeeded();
			}
		});
	}
	
	/**
	 * @Description: 根据输入框内容更新完成按钮
	 */
	private void updateFinishButton (){
		// Finish stays disabled only when the trimmed text is empty and empty input is not
		// allowed; for example, "   " trims to empty and disables it unless isAllowNull was true.
		if (TextUtils.isEmpty(inputText) && !allowNull){
			finishView.setEnabled(false);
			finishView.setTextColor(getResources().getColor(R.color.divider_color));
		} else {
			finishView.setEnabled(true);
			finishView.setTextColor(getResources().getColor(R.color.theme_color));
		}
		if (!TextUtils.isEmpty(inputText)){
			clearImage.setVisibility(View.VISIBLE);
		} else {
			clearImage.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the touch continue to the view's own handling, so the EditText
			// still focuses and places its cursor.
			clearState = stateNormal;
			clearImage.setImageDrawable(getResources()
					.getDrawable(R.drawable.feedback_picture_add_remark_delete));
			return false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {		
		return super.onKeyDown(keyCode, event);
	}



	/**文本变化监听*/
	private TextWatcher textWatcher = new TextWatcher() {
		private int start;
		private int end;
		
		@Override
		public void onTextChanged(CharSequence s, int st, int before, int count) {
			// Records the inserted range [st, st+count) so afterTextChanged can delete exactly the
			// newly added characters.
			start = st;
			end = start + count;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			clearState = stateNormal;
			clearImage.setImageDrawable(getResources()
					.getDrawable(R.drawable.feedback_picture_add_remark_delete));
			if (TextUtils.isEmpty(inputEdit.getText().toString())){
				clearImage.setVisibility(View.INVISIBLE);
			} else {
				clearImage.setVisibility(View.VISIBLE);
			}
		}
		
		@Override//完成输入后
		public void afterTextChanged(Editable s) {
			// Length is measured after trimming, so leading and trailing spaces don't count.
			// Example: limit 4, text "abcd", typing "e" at the end gives start 4 and end 5; length
			// 5 exceeds 4, so delete(4,5) restores "abcd". That delete re-enters this watcher,
			// which then sees 4 characters and only refreshes the labels.
			if (s.toString().trim().length() > inputLimit && !firstInput) {
				Toast.makeText(ModifyUserNameActivity.this, "输入已达到上限", Toast.LENGTH_SHORT)
						.show();
				s.delete(start, end);
			}
			firstInput = false;
			String text = s.toString().trim();
			//根据输入框内容更新完成按钮
			if (TextUtils.isEmpty(inputEdit.getText().toString())){
				clearImage.setVisibility(View.INVISIBLE);
			} else {
				clearImage.setVisibility(View.VISIBLE);
			}
			
			// inputText keeps the trimmed value, which is what the finish click returns.
			inputText = text;
			int count = inputText.length();
			// Example: limit 20 with 12 characters gives 8, at most 10, so the label turns red;
			// negative remainders are shown as 0.
			int remainCount = inputLimit - count;
			if (remainCount <= 10) {
				countView.setTextColor(getResources().getColor(
						R.color.text_red_color));
			} else {
				countView.setTextColor(getResources().getColor(
						R.color.BlackColor));
			}
			if (remainCount < 0){
				remainCount = 0;
			}
			countView.setText(remainCount + "");
            updateFinishButton();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right_textview:
			initAppIfNeeded();
			Intent intent = getIntent();
			// The launching intent is reused, so its original extras travel back alongside
			// inputString.
			intent.putExtra("inputString", inputText);
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.common_title_back:
			initAppIfNeeded();
			this.finish();
			break;
		
		case R.id.text_input_countImageView:
			if (clearState == stateNormal){
				clearImage.setImageDrawable(getResources()
						.getDrawable(R.drawable.feedback_picture_add_remark_confirm_delete));
				clearState = stateClear;
			} else if (clearState == stateClear){
				// setText("") fires the watcher, which empties inputText and updates the finish
				// button and clear icon.
				inputEdit.setText("");
				clearImage.setImageDrawable(getResources()
						.getDrawable(R.drawable.feedback_picture_add_remark_delete));
				clearState = stateNormal;
			}
			break;
		default:
			break;
		}
		
	}

}
