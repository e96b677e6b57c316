/*
 * A form for adding or editing a vehicle; the "FormType" extra picks the title, with 2 meaning
 * edit and anything else meaning add. Brand, plate attribution and plate type are picked on
 * separate screens started for result with request codes 1, 2 and 4, and onActivityResult writes
 * their answers into the fields. EditVehilceHelper is built with this activity and is called here
 * to check input, save, show toasts and show the date picker. The public setters and getters
 * expose each field, and most getters return trimmed text. On submit the input is checked, and
 * then either the helper saves it or RESULT_OK is returned, depending on confirmRequired.
 */
package com.uu.uunavi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.domains.VehicleType;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.EditVehilceHelper;

public class EditVehilceInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditVehilceHelper vehicleHelper;

	// 车牌类型
	public String vehiclePlateType = "小型汽车号牌";
	/**
	 * This default text and value pair stays in place until a plate-type result replaces both
	 * together.
	 */
	public String vehiclePlateTypeValue = "02";

	private TextView vehicleBrandText, vehicleBrandModelText, vehicleTypeText, attributionText;

	private EditText plateNumberEdit, engineNumberEdit, vehicleIdentificationCodeEdit, vehicleBirthdayEdit;

	private RelativeLayout exampleParentLayout;

	private ImageView exampleImage;

	private PopupWindow popupWindow;

	/**
	 * Set only while the submit branch runs the check and save, and cleared afterwards whatever
	 * the outcome.
	 */
	private boolean submitting = false;

	/**
	 * Chooses what a valid submit does: when true the helper saves the vehicle, and when false the
	 * form just returns RESULT_OK.
	 */
	public boolean confirmRequired = true;

	private DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Records that a press started on the birthday field, so a date picker opens only for a down
	 * followed by an up.
	 */
	private boolean inputTouched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_vehicle_info_layout);

		// Fills dm with the current display metrics once, when the screen is created.
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		TextView title = (TextView) findViewById(R.id.common_title_name);

		// With no extra the default is 1, so the title reads as "add".
		if (getIntent().getIntExtra("FormType", 1) == 2) {
			title.setText("编辑车辆");
		} else {
			title.setText("添加车辆");
		}

		((ImageButton) findViewById(R.id.common_title_back)).setOnClickListener(this);

		TextView rightButton = (TextView) findViewById(R.id.common_title_right_textview);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("完成");
		rightButton.setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.plate_number_lsprefix_layout)).setOnClickListener(this);
		attributionText = (TextView) findViewById(R.id.plate_number_lsprefix);
		attributionText.setOnClickListener(this);

		plateNumberEdit = (EditText) findViewById(R.id.plate_number_lsnum_edit);

		((RelativeLayout) findViewById(R.id.vehicle_brand_text_layout)).setOnClickListener(this);
		vehicleBrandText = (TextView) findViewById(R.id.vehicle_brand_text_view);
		vehicleBrandModelText = (TextView) findViewById(R.id.vehicle_brand_model_text_view);

		vehicleTypeText = (TextView) findViewById(R.id.vehicle_type_text_view);
		vehicleTypeText.setText(vehiclePlateType);

		engineNumberEdit = (EditText) findViewById(R.id.engine_number_edit);
		// The engine number and the identification code share one watcher, so both fields give the
		// same length warning.
		engineNumberEdit.addTextChangedListener(lengthLimitWatcher);
		vehicleIdentificationCodeEdit = (EditText) findViewById(R.id.vehicle_identification_code_edit);
		vehicleIdentificationCodeEdit.addTextChangedListener(lengthLimitWatcher);
		vehicleBirthdayEdit = (EditText) findViewById(R.id.vehicle_birthday_edit);
		// A touch listener is used instead of a click listener so the field's own keyboard
		// handling can be replaced by the date picker.
		vehicleBirthdayEdit.setOnTouchListener(birthdayTouchListener);
		
		((RelativeLayout) findViewById(R.id.vehicle_type_text_layout)).setOnClickListener(this);
		exampleImage = (ImageView) findViewById(R.id.example_image);
		exampleParentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
		exampleParentLayout.setOnClickListener(this);
		((TextView) findViewById(R.id.example_text)).setOnClickListener(this);

		vehicleHelper = new EditVehilceHelper(this);

	}

	// 关闭软键盘
	@Override
	public final void hideKeyboard() {

		// When no view has focus, getCurrentFocus returns null. The exception that follows is
		// caught and logged, so the call then does nothing.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openAttributionSelect() {
		Intent attributionIntent = new Intent();
		attributionIntent.setClass(EditVehilceInfoActivity.this, SelectAttributionActivity.class);
		// Request code 2 routes the result to the attribution branch of onActivityResult.
		startActivityForResult(attributionIntent, 2);
	}

	@Override
	public void onClick(View view) {
		// All title-bar buttons, picker rows and example views registered in onCreate are sent to
		// this one handler by view id.
		switch (view.getId()) {
		case R.id.common_title_back:

			hideKeyboard();

			finish();

			break;

		case R.id.common_title_right_textview:

			hideKeyboard();

			// The keyboard is hidden before validation, so it is already closed when the helper
			// shows any message.
			if (!submitting) {
				submitting = true;

				boolean valueEvent = vehicleHelper.checkInput();

				// When checkInput fails, neither branch runs and the form stays open for
				// correction.
				if (valueEvent && confirmRequired) {

					vehicleHelper.saveVehicleInfo();

				} else if (valueEvent && !confirmRequired) {

					Intent intent = new Intent();

					// The result intent has no extras, so the caller learns only that the form was
					// completed.
					setResult(RESULT_OK, intent);
					finish();
				}

				submitting = false;
			}

			break;

		// 选择车辆属地
		case R.id.plate_number_lsprefix_layout:
		case R.id.plate_number_lsprefix:

			// A tap on the attribution row does nothing while a popup is showing.
			if (popupWindow != null && popupWindow.isShowing()) {
				break;
			}

			hideKeyboard();

			openAttributionSelect();

			break;

		// 选择汽车品牌和汽车型号
		case R.id.vehicle_brand_text_layout:

			hideKeyboard();

			Intent vehicleBrandIntent = new Intent();
			vehicleBrandIntent.setClass(EditVehilceInfoActivity.this, VehicleBrandActivity.class);
			// Request code 1 routes the chosen brand, model and code to the matching branch below.
			startActivityForResult(vehicleBrandIntent, 1);

			break;
		// 选择其他车辆号牌
		case R.id.vehicle_type_text_layout:

			hideKeyboard();

			Intent vehicleTypeIntent = new Intent();
			vehicleTypeIntent.setClass(EditVehilceInfoActivity.this, OtherVehicleTypeActivity.class);
			startActivityForResult(vehicleTypeIntent, 4);

			break;
		// 查看示例
		case R.id.example_text:

			// The example overlay is shown with its image set each time. Tapping the overlay
			// itself is handled by the parent_layout case, which hides it again.
			exampleParentLayout.setVisibility(View.VISIBLE);

			exampleImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.example_image));

			break;
		// 关闭示例对话框
		case R.id.parent_layout:

			exampleParentLayout.setVisibility(View.GONE);

			break;

		default:

			break;
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Dismissing the popup and clearing the reference on pause keeps a popup from staying
		// attached to a window that is going to the background.
		if (null != popupWindow) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Each branch changes fields only on RESULT_OK and reads the extras from data, so a
		// successful result must carry an intent. Cancelled results leave the form unchanged.
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = data.getExtras();
				vehiclePlateType = bundle.getString("text");
				vehiclePlateTypeValue = bundle.getString("value");
				vehicleTypeText.setText(vehiclePlateType);
				break;
			default:
				break;
			}
		}
		// 车辆品牌和型号
		else if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = data.getExtras();
				vehicleBrandText.setText(bundle.getString("brand"));
				// The model is prefixed with "-" so the two text views read as brand-model, for
				// example a brand followed by "-" and its model.
				vehicleBrandModelText.setText("-" + bundle.getString("model"));

				// The model code is stored in the shared VehicleType instance, not in this
				// activity, so it outlives this screen.
				VehicleType.instance.vehicleInfo.modelCode = bundle.getString("code");

				break;
			default:
				break;
			}
		}
		// 车辆归属地
		else if (requestCode == 2) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = data.getExtras();
				attributionText.setText(bundle.getString("attribut"));
				break;
			default:
				break;
			}
		}
		// 其他车辆号牌
		else if (requestCode == 4) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// A plate-type result replaces both the shown text and the stored value together,
				// keeping the pair consistent.
				Bundle bundle = data.getExtras();
				vehiclePlateType = bundle.getString("text");
				vehiclePlateTypeValue = bundle.getString("value");
				vehicleTypeText.setText(vehiclePlateType);
				break;
			default:
				break;
			}
		}
	}

	// 设置归属地
	public final void setAttribution(String attribution) {
		attributionText.setText(attribution);
	}

	// 设置车牌号
	public final void setPlateNumber(String plateNumber) {
		// A null plateNumber makes length() throw after setText. The exception is caught and
		// logged here, so the field is simply left empty.
		try {
			plateNumberEdit.setText(plateNumber);
			plateNumberEdit.setSelection(plateNumber.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置车辆品牌
	public final void setVehicleBrand(String vehicleBrand) {
		vehicleBrandText.setText(vehicleBrand);
	}

	// 设置车型
	public final void setVehicleBrandModel(String vehicleBrandModel) {
		vehicleBrandModelText.setText(vehicleBrandModel);
	}

	// 车辆类型
	public final void setVehicleType(String vehicleType) {
		vehicleTypeText.setText(vehicleType);
	}

	// 发动机号
	public final void setEngineNumber(String engineNumber) {
		engineNumberEdit.setText(engineNumber);
		// Placing the selection at the text length puts the cursor after the last character. A
		// null argument would throw at length().
		engineNumberEdit.setSelection(engineNumber.length());
	}

	// 车辆识别代码
	public final void setVehicleIdentificationCode(String vehicleIdentificationCode) {
		vehicleIdentificationCodeEdit.setText(vehicleIdentificationCode);
		vehicleIdentificationCodeEdit.setSelection(vehicleIdentificationCode.length());
	}

	// 车辆生日
	public final void setVehicleBirthday(String vehicleBirthday) {
		vehicleBirthdayEdit.setText(vehicleBirthday);
		vehicleBirthdayEdit.setSelection(vehicleBirthday.length());
	}

	// 获取车辆归属地
	public final CharSequence getAttribution() {
		// Unlike the other getters, this returns the raw text without trimming.
		return attributionText.getText();
	}

	// 取车牌号
	public final String getPlateNumber() {
		// Surrounding whitespace is trimmed, so input that is only spaces reads back as an empty
		// string.
		return plateNumberEdit.getText().toString().trim();
	}

	// 获取车辆品牌
	public final String getVehicleBrand() {
		return vehicleBrandText.getText().toString().trim();
	}

	// 获取车型
	public final String getVehicleBrandModel() {
		return vehicleBrandModelText.getText().toString().trim();
	}

	// 获取发动机号
	public final String getEngineNumber() {
		return engineNumberEdit.getText().toString().trim();
	}

	// 获取车辆识别代码
	public final String getVehicleIdentificationCode() {
		return vehicleIdentificationCodeEdit.getText().toString().trim();
	}

	// 输入达到上限时提示
	private TextWatcher lengthLimitWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

			// The toast appears on every change while the length is 20 or more. Typing the 20th
			// character shows it, and so does deleting from 21 down to 20. The watcher does not
			// cut the text short.
			if (s.length() >= 20) {
				vehicleHelper.showToast("输入达到上限");
			}

		}
	};

	// 车辆生日点击
	private View.OnTouchListener birthdayTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// TYPE_NULL stops the soft keyboard from opening for this field, so the date picker is
			// the only way to enter a value.
			vehicleBirthdayEdit.setInputType(InputType.TYPE_NULL);

			hideKeyboard();

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				// The picker waits for the matching ACTION_UP, so a press that starts elsewhere
				// and lifts here does not open it.
				inputTouched = true;
				break;
			case MotionEvent.ACTION_UP:

				if (inputTouched) {
					vehicleHelper.showDatePicker();
					inputTouched = false;
				}
				break;
			default:
				break;

			}

			// Returning false lets the EditText still handle the touch itself, for example to take
			// focus.
			return false;
		}
	};

}
