package com.uu.uunavi.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.uu.guide.bean.EEyeInfo;
import com.uu.guide.business.eeye.EEyeGuideManager;
import com.uu.guide.business.eeye.EEyeNRGuideObserver;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;

/**
 * 电子眼界面：显示前方正在播报的电子眼及其距离；在此界面时，退到后台也继续定位
 */
public class EEyeActivity extends BaseActivity {

    private TextView eEyeText;
    private final EEyeNRGuideObserver observer = new EEyeNRGuideObserver() {
        @Override
        public void onEEyeAnnounced(final EEyeInfo info) {
            show(getString(R.string.eeye_ahead, info.getSpeedLimit()));
        }

        @Override
        public void onEEyePassed() {
            show(getString(R.string.eeye_none));
        }

        @Override
        public void onEEyeCleared() {
            show(getString(R.string.eeye_none));
        }

        @Override
        public void onDistanceChanged(int distance) {
            show(getString(R.string.eeye_distance, distance));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eeye);
        eEyeText = (TextView) findViewById(R.id.eeye_text);
        EEyeGuideManager.getInstance().addObserver(observer);
    }

    private void show(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eEyeText.setText(text);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EEyeGuideManager.getInstance().removeObserver(observer);
        super.onDestroy();
    }
}
