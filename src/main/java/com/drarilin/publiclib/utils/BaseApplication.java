/*
 * Starts the helper library through the superclass, then loads the privacy address and app list
 * from assets/public_config.json into static fields that the static getters return. getApp finds
 * an entry by its code. The class also holds one lazily created PushManager and clears saved user
 * settings on logout.
 */
package com.drarilin.publiclib.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.push.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import my.function_library.HelperClass.HelperManager;
import my.function_library.HelperClass.MyApplicationHelper;

/**
 * 应用类：启动帮助库，读取设置文件 assets/public_config.json（隐私政策地址和各应用的地址）。
 */
public class BaseApplication extends MyApplicationHelper {
    private static final String CONFIG_FILE = "public_config.json";
    /**
     * 退出登录时清除的保存项（保留 userCode、userPwd 用于填充登录页）
     */
    private static final String[] USER_KEYS = {"token", "requestCode", "tabs", "roleTypeSet", "carrierId", "carrierName",
            "userId", "userCnName", "carNumber", "carrierButtons", "driverButtons"};

    /**
     * Both values are null until onCreate has read the configuration.
     */
    private static String sPrivacyUrl;
    private static List<AppModel> sApps;
    private static PushManager sPushManager;

    @Override
    public void onCreate() {
        super.onCreate();//帮助库以本应用为 Context（MyApplicationHelper.getMyApplicationHelper()）
        // A missing or unreadable file stops application start with an IllegalStateException.
        try (InputStream in = getAssets().open(CONFIG_FILE)) {
            JSONObject config = JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
            sPrivacyUrl = config.getString("privacyUrl");
            // Each element of the apps array is mapped to an AppModel by field name.
            sApps = config.getJSONArray("apps").toJavaList(AppModel.class);
        } catch (IOException e) {
            throw new IllegalStateException("无法读取 " + CONFIG_FILE, e);
        }
    }

    public static String getPrivacyUrl() {
        return sPrivacyUrl;
    }

    public static List<AppModel> getApps() {
        return sApps;
    }

    /**
     * 编码为 appCode 的应用的地址
     */
    public static String getAppUrl(String appCode) {
        AppModel app = getApp(appCode);
        return app == null ? null : app.url;
    }

    /**
     * Searches in file order, so the first match wins; returns null when no code matches.
     */
    public static AppModel getApp(String appCode) {
        for (AppModel app : sApps) {
            if (app.code.equals(appCode)) {
                return app;
            }
        }
        return null;
    }

    public static PushManager getPushManager() {
        // Created on first use and reused afterwards.
        if (sPushManager == null) {
            sPushManager = new PushManager();
        }
        return sPushManager;
    }

    public static void unBindAlias() {
        getPushManager().unBindAlias();
        // The saved alias is overwritten with an empty string, not removed.
        HelperManager.getAppConfigHelper().putData("bindAlias", "");
    }

    /**
     * 退出登录：解绑推送别名，清除 token 等用户数据，下次启动进入登录页
     */
    public static void clearAppResources() {
        // Each listed key is set to an empty string; userCode and userPwd are not listed, so they
        // remain.
        unBindAlias();
        for (String key : USER_KEYS) {
            HelperManager.getAppConfigHelper().putData(key, "");
        }
    }
}
