package com.uu.account;

import org.json.JSONArray;

/**
 * 资料中出行方式、运动、宠物的代码与文字互转：服务器存代码数组，界面显示以"，"分隔的文字
 */
public class ActivityTypeCodec {

    private static final String[] TRANSPORTS = {"自驾", "公交", "地铁", "骑行", "步行"};
    private static final String[] SPORTS = {"跑步", "游泳", "篮球", "足球", "羽毛球"};
    private static final String[] PETS = {"狗", "猫", "鸟", "鱼"};
    private static final String SEPARATOR = "，";

    public static String transportToText(JSONArray codes) {
        return toText(codes, TRANSPORTS);
    }

    public static String sportsToText(JSONArray codes) {
        return toText(codes, SPORTS);
    }

    public static String petsToText(JSONArray codes) {
        return toText(codes, PETS);
    }

    public static JSONArray transportFromText(String text) {
        return fromText(text, TRANSPORTS);
    }

    public static JSONArray sportsFromText(String text) {
        return fromText(text, SPORTS);
    }

    public static JSONArray petsFromText(String text) {
        return fromText(text, PETS);
    }

    // Codes count from 1; unknown codes are left out.
    private static String toText(JSONArray codes, String[] names) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < codes.length(); i++) {
            int code = codes.optInt(i);
            if (code >= 1 && code <= names.length) {
                text.append(text.length() > 0 ? SEPARATOR : "").append(names[code - 1]);
            }
        }
        return text.toString();
    }

    private static JSONArray fromText(String text, String[] names) {
        JSONArray codes = new JSONArray();
        for (String name : text.split(SEPARATOR)) {
            for (int code = 1; code <= names.length; code++) {
                if (names[code - 1].equals(name.trim())) {
                    codes.put(code);
                }
            }
        }
        return codes;
    }
}
