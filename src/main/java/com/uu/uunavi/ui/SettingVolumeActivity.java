/*
 * Lets the user pick one of three volume modes and choose Mandarin or Cantonese for voice prompts.
 * onCreate reads the stored media_volume and voice_language settings into both the working fields
 * and the saved copies, and ticks the matching radios. onClick then changes only the working
 * fields and the radios. Nothing reaches the audio provider or the settings store until
 * initAppIfNeeded runs, which the title back button, the home button and the hardware back key
 * each call before leaving; it compares working values with saved ones and applies only what
 * differs.
 */
package com.uu.uunavi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.uu.common.hardware.ProviderFactory;
import com.uu.common.hardware.audio.AudioProvider;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.ui.base.BaseActivity;

/**
 * 语音设置界面
 */
public class SettingVolumeActivity extends BaseActivity implements
		View.OnClickListener {
	/** 标准音量模式 */
	private RadioButton standardSoundRadio;
	/** 嘹亮音量模式 */
	private RadioButton sonoritySoundRadio;
	/** 宏亮音量模式 */
	private RadioButton resonantSoundRadio;

	/** 普通话 */
	private RadioButton normalTypeRadio;
	/** 粤语 */
	private RadioButton yueyuTypeRadio;

	/** 当前选择的音量模式的ID */
	private int volume;
	/**
	 * Working language key, set to voice_putonghua or voice_yueyu when a row is tapped; it is
	 * compared with savedLanguage to decide whether to switch.
	 */
	private String language;

	/** 保存的音量模式的ID */
	private int savedVolume;
	/**
	 * Language last applied. initAppIfNeeded calls equals on it, so it must be non-null, which
	 * onCreate ensures by defaulting an empty stored value.
	 */
	private String savedLanguage;

	private LinearLayout normalTypeLayout;

	private LinearLayout yueyuTypeLayout;

	private LinearLayout standardSoundLayout;
	private LinearLayout sonoritySoundLayout;
	private LinearLayout resonantSoundLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_volume);
		/** 标题栏 */
		TextView mTitleTextView = (TextView) findViewById(R.id.common_title_name); /* 标题栏标题 */
		mTitleTextView.setText("语音");

		findViewById(R.id.common_title_back).setOnClickListener(this);
		ImageButton mMainPageBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
		mMainPageBtn.setImageResource(R.drawable.home);
		mMainPageBtn.setVisibility(View.VISIBLE);
		mMainPageBtn.setOnClickListener(this);

		normalTypeRadio = (RadioButton) findViewById(R.id.voice_mute_sound_normal);
		// The radios are not clickable, so taps land on the enclosing rows. The row's onClick sets
		// its radio, clears the sibling radios and updates the working field in one step.
		normalTypeRadio.setClickable(false);
		normalTypeLayout = (LinearLayout) findViewById(R.id.voice_mute_sound_type_normal);
		normalTypeLayout.setOnClickListener(this);
		yueyuTypeRadio = (RadioButton) findViewById(R.id.voice_mute_sound_yueyu);
		yueyuTypeRadio.setClickable(false);
		yueyuTypeLayout = (LinearLayout) findViewById(R.id.voice_mute_sound_type_yueyu);
		yueyuTypeLayout.setOnClickListener(this);

		standardSoundRadio = (RadioButton) findViewById(R.id.voice_standard_sound);
		standardSoundRadio.setClickable(false);
		standardSoundLayout = (LinearLayout) findViewById(R.id.voice_standard_sound_layout);
		standardSoundLayout.setOnClickListener(this);

		sonoritySoundRadio = (RadioButton) findViewById(R.id.voice_sonority_sound);
		sonoritySoundRadio.setClickable(false);
		sonoritySoundLayout = (LinearLayout) findViewById(R.id.voice_sonority_sound_layout);
		sonoritySoundLayout.setOnClickListener(this);

		resonantSoundRadio = (RadioButton) findViewById(R.id.voice_resonant_sound);
		resonantSoundRadio.setClickable(false);
		resonantSoundLayout = (LinearLayout) findViewById(R.id.voice_resonant_sound_layout);
		resonantSoundLayout.setOnClickListener(this);

		// Both copies start equal, so leaving without tapping a row applies nothing.
		savedVolume = volume = UserSettingManager.getIntSetting("media_volume");
		/** 根据音选择量模式的ID设置单选框是否选中 */
		switch (volume) {
		case 0:
			standardSoundRadio.setChecked(true);
			break;
		case 2:
			sonoritySoundRadio.setChecked(true);
			break;
		case 3:
			resonantSoundRadio.setChecked(true);
			break;
		// A stored 100, or any other unlisted value such as 1, ticks the standard radio. The
		// volume field still keeps the stored number, so that value is left as it is unless a row
		// is tapped.
		case 100:
			standardSoundRadio.setChecked(true);
			break;
		default:
			standardSoundRadio.setChecked(true);
			break;
		}

		language = UserSettingManager.getStringSetting("voice_language");
		// An empty or missing setting defaults to Mandarin. A stored value that matches neither
		// key leaves both radios unticked.
		if (TextUtils.isEmpty(language)) {
			language = "voice_putonghua";
		}
		savedLanguage = language;
		if ("voice_putonghua".equals(language)) {
			normalTypeRadio.setChecked(true);
		} else if ("voice_yueyu".equals(language)) {
			yueyuTypeRadio.setChecked(true);
		}
	}

	/**
	 * 按钮响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_mute_sound_type_normal:
			normalTypeRadio.setChecked(true);
			yueyuTypeRadio.setChecked(false);
			language = "voice_putonghua";
			break;
		case R.id.voice_mute_sound_type_yueyu:
			normalTypeRadio.setChecked(false);
			yueyuTypeRadio.setChecked(true);
			language = "voice_yueyu";
			break;
		/** 标准音量模式 */
		case R.id.voice_standard_sound_layout:
			// The mode IDs set here are 0, 2 and 3. These are the values saved under media_volume
			// and passed to adjustIncrease.
			volume = 0;
			standardSoundRadio.setChecked(true);
			sonoritySoundRadio.setChecked(false);
			resonantSoundRadio.setChecked(false);
			break;
		/** 嘹亮音量模式 */
		case R.id.voice_sonority_sound_layout:
			volume = 2;
			standardSoundRadio.setChecked(false);
			sonoritySoundRadio.setChecked(true);
			resonantSoundRadio.setChecked(false);
			break;
		/** 宏亮音量模式 */
		case R.id.voice_resonant_sound_layout:
			volume = 3;
			standardSoundRadio.setChecked(false);
			sonoritySoundRadio.setChecked(false);
			resonantSoundRadio.setChecked(true);
			break;

		case R.id.common_title_back:
			// Changes are applied before finishing, because tapping a row saves nothing.
			initAppIfNeeded();
			finish();
			break;

		case R.id.common_title_right_btn:
			initAppIfNeeded();
			backToMain();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存音量模式和语音语言的修改
	 */
	private void initAppIfNeeded() {
		/** 音量模式切换 */
		if (volume != savedVolume) {
			// savedVolume advances before the provider answers. If adjustIncrease returns anything
			// but 1, the stored setting keeps its old value while this screen treats the new mode
			// as applied.
			savedVolume = volume;
			// 100 表示暂停语音播报
			if (volume == 100) {
				ProviderFactory.getInstance().getAudioProvider().setSuspended(true);
				UserSettingManager.saveIntSetting("media_volume", volume);
			} else {
				// Any mode other than 100 first lifts the suspension before the volume is
				// adjusted.
				ProviderFactory.getInstance().getAudioProvider().setSuspended(false);
				/** 调节语音音量 */
				int result = ProviderFactory.getInstance().getAudioProvider().adjustIncrease(volume);
				if (result == 1) {
					/** 保存音量的模式ID */
					UserSettingManager.saveIntSetting("media_volume", volume);
				}
			}
		}

		// Only the two known keys switch the provider and are persisted, although savedLanguage
		// takes whatever value language holds.
		if (!savedLanguage.equals(language)) {
			savedLanguage = language;
			if ("voice_putonghua".equals(language)) {
				ProviderFactory.getInstance().getAudioProvider()
						.switchLanguage(AudioProvider.AudioLanguage.AUDIO_PTH);
				UserSettingManager.saveStringSetting("voice_language", "voice_putonghua");
			} else if ("voice_yueyu".equals(language)) {
				ProviderFactory.getInstance().getAudioProvider().switchLanguage(AudioProvider.AudioLanguage.AUDIO_YY);
				UserSettingManager.saveStringSetting("voice_language", "voice_yueyu");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// The hardware back key applies pending changes, then still passes the event on to the
			// default handling.
			initAppIfNeeded();
			break;

		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

}
