package com.uu.uunavi.biz.config;

import com.uu.common.util.ServerAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * 内容服务器地址（版本、帮助信息、系统消息、意见反馈、云同步、公交换乘、广告与启动图、网页），来自 assets 的
 * content.properties，每个服务器一个键
 */
public class ServerConfig {

    private static final String ASSET = "content.properties";
    private static final String HOST_FORMAT = "https://%s%s.content.example";

    private static final Map<String, String> urls = new HashMap<String, String>();

    // The base url of the server named by the key; read once, null while the asset can't be read.
    private static synchronized String url(String key) {
        String url = urls.get(key);
        if (url == null) {
            url = ServerAddress.fromAsset(ASSET, key, HOST_FORMAT);
            if (url != null) {
                urls.put(key, url);
            }
        }
        return url;
    }

    // 版本检查与更新日志
    public static String getVersionUrl() {
        return url("version_url");
    }

    public static String getHelpUrl() {
        return url("help_url");
    }

    public static String getMessageUrl() {
        return url("message_url");
    }

    public static String getFeedbackUrl() {
        return url("feedback_url");
    }

    public static String getCloudUrl() {
        return url("cloud_url");
    }

    // 汽车品牌车系与违章查询
    public static String getVehicleUrl() {
        return url("vehicle_url");
    }

    // 违章、天气查询的省市数据
    public static String getAreaUrl() {
        return url("area_url");
    }

    // 公交换乘方案
    public static String getBusUrl() {
        return url("bus_url");
    }

    // 启动广告与启动图
    public static String getAdvUrl() {
        return url("adv_url");
    }

    // 网页：隐私政策、使用协议、商务合作
    public static String getPrivacyUrl() {
        String base = url("web_url");
        return base == null ? null : base + "/mobile/privacy-policy";
    }

    public static String getAgreementUrl() {
        String base = url("web_url");
        return base == null ? null : base + "/mobile/service-terms";
    }

    public static String getCooperationUrl() {
        String base = url("web_url");
        return base == null ? null : base + "/mobile/contactus";
    }
}
