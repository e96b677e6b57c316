package com.uu.uunavi.biz.mine.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.uu.common.hardware.ProviderFactory;
import com.uu.common.hardware.audio.AudioProvider;
import com.uu.guide.GuideModule;
import com.uu.guide.business.overspeed.PromptSpeed;
import com.uu.uunavi.biz.guide.GuideManager;
import com.uu.uunavi.biz.guide.track.TrackNode;
import com.uu.uunavi.biz.map.MapSettingManager;
import com.uu.uunavi.biz.map.layer.LayerType;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.ui.NormandyApplication;

/**
 * 用户设置，存于应用的偏好设置中
 */
public class UserSettingManager {

    private static SharedPreferences preferences() {
        return NormandyApplication.context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
    }

    // -1 when the setting was never saved
    public static int getIntSetting(String key) {
        return preferences().getInt(key, -1);
    }

    public static void saveIntSetting(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    // null when the setting was never saved
    public static String getStringSetting(String key) {
        return preferences().getString(key, null);
    }

    public static void saveStringSetting(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Applies the saved settings to the map, the voice and guidance, as the settings screens do
     * when they are left: day or night, the layers and the track, the volume mode and language,
     * the traffic-light e-eyes and the over-speed alert.
     */
    public static void applySavedSettings() {
        MapSettingManager.getInstance().setDayMode(getIntSetting("map_color") != 1);
        MapLayerManager layers = MapLayerManager.getInstance();
        layers.setLayerShown(LayerType.MARK_POINT, isOn("mark_point", true));
        layers.setLayerShown(LayerType.HISTORY_DEST, isOn("histroy_dest", true));
        layers.setLayerShown(LayerType.EEYE, isOn("around_eeye", true));
        layers.setLayerShown(LayerType.GASSTATTION, isOn("around_gas", true));
        if (isOn("track_node", false)) {
            TrackNode.getInstance().startRecord();
            layers.showLayer(LayerType.TRACK_NODE);
        }

        AudioProvider audio = ProviderFactory.getInstance().getAudioProvider();
        int volume = getIntSetting("media_volume");
        if (volume == 100) {
            audio.setSuspended(true);
        } else if (volume != -1) {
            audio.adjustIncrease(volume);
        }
        if ("voice_yueyu".equals(getStringSetting("voice_language"))) {
            audio.switchLanguage(AudioProvider.AudioLanguage.AUDIO_YY);
        }

        GuideModule.getInstance().setIgnoreTrafficLightEeye(!isOn("traffic_light_eeye", true));
        boolean overSpeed = isOn("over_speed", false);
        if (overSpeed) {
            PromptSpeed speed = new PromptSpeed();
            speed.expressRoadSpeed = getIntSetting("express_road_speed");
            speed.nationAndProvinceRoadSpeed = getIntSetting("nation_and_province_road_speed");
            speed.cityRoadSpeed = getIntSetting("city_road_speed");
            speed.otherRoadSpeed = getIntSetting("other_road_speed");
            GuideManager.getInstance().getOverSpeedManager().setPromptSpeed(speed);
        }
        GuideManager.getInstance().getOverSpeedManager().setEnabled(overSpeed);
    }

    // A switch never saved is saved as it starts, so its screen shows what the app does.
    private static boolean isOn(String key, boolean initial) {
        if (getIntSetting(key) == -1) {
            saveIntSetting(key, initial ? 1 : 0);
        }
        return getIntSetting(key) == 1;
    }
}
