/*
 * Shows the signed-in user's profile and sends every tap on it to a UserDetailInfoHelper, which
 * does the real work. The helper lives exactly as long as the activity: it is created at the end
 * of onCreate and gets resume, pause and destroy calls from the matching lifecycle methods. The
 * public setters change the on-screen fields. initAppIfNeeded reads those fields back into the
 * helper and then saves and submits them.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.UserDetailInfoHelper;

/**
 * @brief 用户详情Activity
 */
public class UserDetailInfoActivity extends BaseActivity implements View.OnClickListener {
	// 头像、我的账号显示
	private ImageView headPhotoView;
	private TextView nicknameView;
	private TextView signatureView;
	private TextView sexView;
	private TextView birthdayView;
	private TextView cityView;
	private TextView accountView;
	
	private UserDetailInfoHelper detailHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_info);

		// 初始化标题栏
		RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.user_detail_titleLayout);
		TextView title_tv = (TextView) title_bar.findViewById(R.id.common_title_name);
		title_tv.setText(this.getResources().getString(R.string.userDetialInfo));
		findViewById(R.id.common_title_back).setOnClickListener(this);
		ImageButton mainButton = (ImageButton) findViewById(R.id.common_title_right_btn);
        mainButton.setVisibility(View.VISIBLE);
        mainButton.setOnClickListener(this);
		
        RelativeLayout headPhotoLayout = (RelativeLayout) findViewById(R.id.head_photo_layout);
        // The photo row and the photo image get separate ids, and onClick sends them to two
        // different helper methods.
        headPhotoLayout.setOnClickListener(this);
		headPhotoView = (ImageView) findViewById(R.id.head_photo_iv);		
		headPhotoView.setOnClickListener(this);
        
        
		RelativeLayout accountLayout=(RelativeLayout) findViewById(R.id.my_account_layout);
		accountLayout.setOnClickListener(this);
		accountView=(TextView) findViewById(R.id.my_account_tv);
		RelativeLayout nicknameLayout=(RelativeLayout) findViewById(R.id.nickname_layout);
		nicknameLayout.setOnClickListener(this);
		nicknameView=(TextView) findViewById(R.id.nickname_tv);
		RelativeLayout signatureLayout=(RelativeLayout) findViewById(R.id.signature_layout);
		signatureLayout.setOnClickListener(this);
		signatureView=(TextView) findViewById(R.id.signature_tv);
		RelativeLayout sexLayout=(RelativeLayout) findViewById(R.id.sex_layout);
		sexLayout.setOnClickListener(this);
		sexView=(TextView) findViewById(R.id.sex_tv);
		
		
		RelativeLayout cityLayout=(RelativeLayout) findViewById(R.id.city_layout);
		// The city row uses a touch listener, not a click listener, so the helper hears press and
		// release as two separate events.
		cityLayout.setOnTouchListener(cityTouchListener);
		cityView=(TextView) findViewById(R.id.city_tv);
		
		RelativeLayout birthdayLaout=(RelativeLayout) findViewById(R.id.birthday_layout);
		birthdayLaout.setOnClickListener(this);
		birthdayView=(TextView) findViewById(R.id.birthday_tv);
		
		
		Button logoutBtn=(Button) findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(this);
		
		// Built after every view is found. The click and touch listeners read this field only when
		// a tap arrives, so they can be registered earlier.
		detailHelper=new UserDetailInfoHelper(UserDetailInfoActivity.this);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		detailHelper.resume();
	}
	
	@Override
	protected void onDestroy() {
		// The helper is torn down before super.onDestroy, while the activity is still fully alive.
		detailHelper.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		detailHelper.pause();
	}

	/**
	 * 把界面上的城市、生日、昵称交给助手并保存
	 */
	public final void initAppIfNeeded() {
		// Only city, birthday and nickname are read back; signature and sex are not passed. The
		// three setters run before saveUserInfo, and saveUserInfo runs before submitUserInfo.
		String cityName=cityView.getText().toString();
		detailHelper.setCity(cityName);
		String birthday = birthdayView.getText().toString();
		detailHelper.setBirthday(birthday);
		String nickname=nicknameView.getText().toString();
		detailHelper.setNickname(nickname);
		detailHelper.saveUserInfo();
		detailHelper.submitUserInfo();
		
	}
	
	
	
	/**
	 * 更新详情
	 */
	public final void showUserInfo(String account, String name,  String signature, String sex, String birthday, String city) {
		accountView.setText(account);
		// An empty value clears the text so that the hint shows in its place. Birthday and city
		// are set as given and get no hint.
		if(ValueUtil.isNotEmpty(name)){
			nicknameView.setText(name);
		}else{
			nicknameView.setText("");
			nicknameView.setHint(UserDetailInfoActivity.this.getResources().getString(R.string.signatureUnWrite));
		}
		
		if(ValueUtil.isNotEmpty(signature)){
			signatureView.setText(signature);
		}else{
			signatureView.setText("");
			signatureView.setHint(UserDetailInfoActivity.this.getResources().getString(R.string.signatureUnWrite));
		}
		
		if(ValueUtil.isNotEmpty(sex)){
			sexView.setText(sex);
		}else {
			sexView.setText("");
			sexView.setHint(UserDetailInfoActivity.this.getResources().getString(R.string.sexUnSelect));
		}
		birthdayView.setText(birthday);
		cityView.setText(city);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.common_title_back:
			detailHelper.goBack();
			break;
		case R.id.common_title_right_btn:
			backToMain();
			break;
		case R.id.head_photo_layout:
			detailHelper.onHeadPhotoLayoutClick();
			break;
		case R.id.head_photo_iv:
			detailHelper.onHeadPhotoClick();
			break;
		case R.id.nickname_layout:
			detailHelper.editNickname();
			break;
		case R.id.signature_layout:
			detailHelper.editSignature();
			break;
		case R.id.sex_layout:
			detailHelper.chooseSex();
			break;
		case R.id.birthday_layout:
			detailHelper.chooseBirthday();
			break;
		case R.id.my_account_layout:
			detailHelper.showAccount();
			break;
		case R.id.logout_btn:
			detailHelper.logout();
			break;
		default:
			break;
		}
	}
	
	private View.OnTouchListener cityTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any other action, such as move or cancel, is ignored. Every event is still consumed
			// by returning true, so no click is ever raised on this row.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				detailHelper.onCityPressed();
				break;
			case MotionEvent.ACTION_UP:
				detailHelper.onCityReleased();
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		switch (keyCode) {
		// Back calls the helper's goBack and is then still passed to super, so the default back
		// handling is not suppressed.
		case KeyEvent.KEYCODE_BACK:
			detailHelper.goBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置头像
	 */
	public final void setHeadPhoto(Bitmap bitmap ) {
		// A null bitmap leaves the current photo as it is.
		if (bitmap != null) {
			headPhotoView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 显示生日
	 */
	public final void setBirthday(String info) {
		birthdayView.setText(info);
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the helper. Any Throwable it raises is caught and printed,
		// so a bad result cannot crash the screen.
		if(resultCode == RESULT_OK) {
			try {
				detailHelper.handleActivityResult(requestCode,data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
