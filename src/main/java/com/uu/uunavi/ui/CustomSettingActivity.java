/*
 * Lets the user switch the traffic light camera prompt, parking recommendation near the
 * destination and over-speed prompt on or off, and pick a prompt speed for four road classes.
 * onCreate reads each value from UserSettingManager into the widgets. onDestroy reads the widgets
 * back, saves them under the same keys, and pushes the traffic light and over-speed values into
 * the guide module and the over-speed manager. Speeds are stored as plain integers but shown as
 * string array entries ending in km/h, so findSpeedIndex turns a stored number into a list index
 * and onDestroy parses the selected text back into a number.
 */
package com.uu.uunavi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.guide.GuideModule;
import com.uu.guide.business.overspeed.PromptSpeed;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.guide.GuideManager;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.widget.AdjustView;

public class CustomSettingActivity extends BaseActivity {

    private CheckBox trafficLightEeyeCheck;
    private CheckBox overSpeedCheck;
    private CheckBox parkRecommendCheck;
    private View overSpeedLayout;
    private AdjustView expressRoadAdjust;
    private AdjustView nationAndProvinceRoadAdjust;
    private AdjustView cityRoadAdjust;
    private AdjustView otherRoadAdjust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_setting);

        // 标题名
        TextView titleName = (TextView) findViewById(R.id.common_title_name);
        titleName.setText("个性定制");

        // 返回按钮
        View back = findViewById(R.id.common_title_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 首页按钮
        ImageButton toMainBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
        toMainBtn.setImageResource(R.drawable.home);
        toMainBtn.setVisibility(View.VISIBLE);
        toMainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               backToMain();
            }
        });

        // 目的地附近停车推荐
        parkRecommendCheck = (CheckBox) findViewById(R.id.destination_park_recommend);
        // A stored value of 1 means on; any other value leaves the box unchecked.
        parkRecommendCheck.setChecked(UserSettingManager.getIntSetting("destation_park_recommend") == 1);

        // 交通信号灯电子眼
        trafficLightEeyeCheck = (CheckBox) findViewById(R.id.traffic_light_eeye_switch);
        trafficLightEeyeCheck.setChecked(UserSettingManager.getIntSetting("traffic_light_eeye") == 1);

        // 超速提醒
        overSpeedLayout = findViewById(R.id.overspeed_layout);
        expressRoadAdjust = (AdjustView) findViewById(R.id.express_road_adjust_view);
        nationAndProvinceRoadAdjust = (AdjustView) findViewById(R.id.nation_and_province_road_adjust_view);
        cityRoadAdjust = (AdjustView) findViewById(R.id.city_road_adjust_view);
        otherRoadAdjust = (AdjustView) findViewById(R.id.other_road_adjust_view);

        overSpeedCheck = (CheckBox) findViewById(R.id.over_speed_swtich);
        // The listener is attached before the saved state is applied below, so a stored 1 also
        // makes the speed layout visible through this callback.
        overSpeedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                overSpeedLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        if (UserSettingManager.getIntSetting("over_speed") == 1) {
            overSpeedCheck.setChecked(true);
        }

        // Each picker is placed on the entry matching its stored speed; for example a stored 80 is
        // looked up as an entry starting with 80km/h in the array passed here.
        expressRoadAdjust.setSelectedIndex(findSpeedIndex(R.array.express_road_speed_array, UserSettingManager.getIntSetting("express_road_speed")));
        nationAndProvinceRoadAdjust.setSelectedIndex(findSpeedIndex(R.array.city_road_speed_array,
                UserSettingManager.getIntSetting("nation_and_province_road_speed")));
        cityRoadAdjust.setSelectedIndex(findSpeedIndex(R.array.city_road_speed_array, UserSettingManager.getIntSetting("city_road_speed")));
        otherRoadAdjust.setSelectedIndex(findSpeedIndex(R.array.other_road_speed_array, UserSettingManager.getIntSetting("other_road_speed")));
    }

    @Override
    protected void onDestroy() {
        // Settings are written back only here, when the screen is destroyed, so changes made on it
        // take effect once it is left.
        super.onDestroy();
        
        // 交通信号灯电子眼
        UserSettingManager.saveIntSetting("traffic_light_eeye", trafficLightEeyeCheck.isChecked() ? 1 : 0);
        // The guide module takes an ignore flag, so it gets the inverse of the checkbox.
        GuideModule.getInstance().setIgnoreTrafficLightEeye(!trafficLightEeyeCheck.isChecked());

        // 目的地附近停车推荐
        UserSettingManager.saveIntSetting("destation_park_recommend", parkRecommendCheck.isChecked() ? 1 : 0);

        // 超速提醒
        UserSettingManager.saveIntSetting("over_speed", overSpeedCheck.isChecked() ? 1 : 0);
        GuideManager.getInstance().getOverSpeedManager().setEnabled(overSpeedCheck.isChecked());
        // Each selected text must begin with the integer speed followed by km/h: 80km/h splits to
        // 80 and parses to 80, while text without a leading integer makes parseInt throw.
        int value1 = Integer.parseInt(expressRoadAdjust.getSelectedText().split("km/h")[0]);
        int value2 = Integer.parseInt(nationAndProvinceRoadAdjust.getSelectedText().split("km/h")[0]);
        int value3 = Integer.parseInt(cityRoadAdjust.getSelectedText().split("km/h")[0]);
        int value4 = Integer.parseInt(otherRoadAdjust.getSelectedText().split("km/h")[0]);
        UserSettingManager.saveIntSetting("express_road_speed", value1);
        UserSettingManager.saveIntSetting("nation_and_province_road_speed", value2);
        UserSettingManager.saveIntSetting("city_road_speed", value3);
        UserSettingManager.saveIntSetting("other_road_speed", value4);

        // The same four parsed speeds go to the over-speed manager, so its prompt speeds match
        // what was just saved.
        PromptSpeed speedParam = new PromptSpeed();
        speedParam.expressRoadSpeed = value1;
        speedParam.nationAndProvinceRoadSpeed = value2;
        speedParam.cityRoadSpeed = value3;
        speedParam.otherRoadSpeed = value4;
        GuideManager.getInstance().getOverSpeedManager().setPromptSpeed(speedParam);
    }

    /**
     * @Title findSpeedIndex
     * @Description 查找速度值的索引，没找到则返回0
     * @param arrayId
     * @param speed
     * @return
     */
    private int findSpeedIndex(int arrayId, final int speed) {
        // No match falls back to index 0.
        String speedStr = Integer.toString(speed) + "km/h";
        // Matching uses startsWith, so an entry only has to begin with the number and unit, and
        // the first such entry wins.
        String[] valueArray = getResources().getStringArray(arrayId);
        for (int index = 0; index < valueArray.length; index++) {
            if (valueArray[index].startsWith(speedStr)) {
                return index;
            }
        }
        return 0;
    }
}
