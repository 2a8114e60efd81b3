/*
 * Sends MobclickAgent analytics events for theme-center actions: opening the center, the
 * lock-screen download button, download start and finish, applying a theme, and first launch.
 * initReportConstance rewrites the static event names with a region prefix and an owner prefix. It
 * has to run before any report method, or events go out under the bare default names. Each report
 * method sends the application's package name as its payload, except reportLaunch, which sends a
 * map of locale and install data.
 */
package com.elbelix.common;

import android.content.Context;

import com.dotools.utils.Utilities;
import com.elbelix.utils.BusinessUtils;
import com.elbelix.utils.InternationalManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
@Description: 友盟统计
 */
public class ThemeReportHelper {

    /*皮肤中心打开*/
    public static String THEME_OPEN = "show";

    /*点击下载黑屏按钮*/
    public static String LOCKSCREEN_BT_DL_CLICK = "click";

    /*开始下载黑屏*/
    public static String LOCKSCREEN_BT_DL_START = "start";

    /*下载完成*/
    public static String LOCKSCREEN_BT_DL_FINISH = "finish";

    /*启用皮肤点击*/
    public static String LOCKSCREEN_BT_APPLY = "apply";

    /*皮肤美化按钮*/
    public static String THEME_BEAUTIFY_BT_CLICK = "themeCenter";

    /*第一次启动*/
    public static String THEME_FIRST_LAUNCH = "launch";

    /**
     * 初始化友盟统计的事件名
     */
    public static void initReportConstance(Context ct) {
        //非国外区域 即为国内区域
        String prefix = InternationalManager.isChina(ct) ? "c_" : "g_";
        // A package whose name starts with the shared theme prefix gets owner "0_"; any other
        // package gets "__".
        String owner = ct.getPackageName().startsWith(pkgSub_common) ? "0_" : "__";
        // A package outside the shared prefix always uses "g_", whatever its region, so a
        // China-region standalone theme reports "g___click".
        if (owner.equals("__")) {
            prefix = "g_";  //第三方独立皮肤一律使用google
        }
        // Example: a China-region package under the shared prefix gets "c_0_click".
        LOCKSCREEN_BT_DL_CLICK = prefix + owner + "click";
        LOCKSCREEN_BT_DL_START = prefix + owner + "start";
        LOCKSCREEN_BT_DL_FINISH = prefix + owner + "finish";
        LOCKSCREEN_BT_APPLY = prefix + owner + "apply";
        THEME_BEAUTIFY_BT_CLICK = prefix + owner + "themeCenter";
        THEME_OPEN = prefix + owner + "show";
        THEME_FIRST_LAUNCH = prefix + owner + "launch";

    }

    /**
     * Because of the trailing dot, the package name needs a further segment after the prefix; the
     * bare prefix does not match.
     */
    private final static String pkgSub_common = "com.cydemex.flashlockscreen.theme.";

    /**
     * 上报皮肤打开是第一次启动
     */
    public static void reportFirstLaunch() {
        // The persisted flag is cleared before the event is sent, so the event goes out only while
        // the stored flag is still true.
        if (BaseConfig.isFirstLaunch()) {
            BaseConfig.setLaunch(false);
            MobclickAgent.onEvent(Utilities.getApplicationContext(), THEME_FIRST_LAUNCH, Utilities.getApplicationContext().getPackageName());
        }
    }


    public final static String REPORT_KEY_PKG = "pkg";
    public final static String REPORT_KEY_HAS_INSTALL_LOCKSCREEN = "installLS";
    public final static String REPORT_KEY_COUNTRY = "country";
    public final static String REPORT_KEY_LANGUAGE = "language";

    public static void reportLaunch() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(REPORT_KEY_COUNTRY, InternationalManager.getCurrentLocale().getCountry());
        map.put(REPORT_KEY_LANGUAGE, InternationalManager.getCurrentLocale().getLanguage());
        map.put(REPORT_KEY_PKG, Utilities.getApplicationContext().getPackageName());
        // Records "y" or "n" depending on whether the lock-screen package is installed on the
        // device.
        map.put(REPORT_KEY_HAS_INSTALL_LOCKSCREEN, BusinessUtils.hasAPKInstall("com.dotools.flashlockscreen") ? "y" : "n");
        MobclickAgent.onEvent(Utilities.getApplicationContext(), THEME_OPEN, map);
    }

    /**
     * 上报开始下载黑屏
     */
    public static void reportStartDownloadLockscreen() {
        MobclickAgent.onEvent(Utilities.getApplicationContext(), LOCKSCREEN_BT_DL_START, Utilities.getApplicationContext().getPackageName());
    }

    /**
     * 上报黑屏下载完成
     */
    public static void reportFinish() {
        MobclickAgent.onEvent(Utilities.getApplicationContext(), LOCKSCREEN_BT_DL_FINISH, Utilities.getApplicationContext().getPackageName());
    }

    /**
     * 黑屏下载点击按钮
     */
    public static void reportDlClick() {
        MobclickAgent.onEvent(Utilities.getApplicationContext(), LOCKSCREEN_BT_DL_CLICK, Utilities.getApplicationContext().getPackageName());
    }

    /**
     * 上报启用皮肤
     */
    public static void reportApply() {
        MobclickAgent.onEvent(Utilities.getApplicationContext(), LOCKSCREEN_BT_APPLY, Utilities.getApplicationContext().getPackageName());
    }

    /**
     * 上报皮肤美化打开
     */
    public static void reportThemeCenter() {
        MobclickAgent.onEvent(Utilities.getApplicationContext(), THEME_BEAUTIFY_BT_CLICK, Utilities.getApplicationContext().getPackageName());
    }
}
