/*
 * Static helpers for the theme center: resource lookup, launcher shortcuts, APK inspection and
 * installation, and listing installed and downloaded themes. They also build the JSON state handed
 * to the web page and launch the lock-screen app, a Play Store page or a browser. Theme metadata
 * is parsed once from the theme.xml asset into the shared mThemeBean, which alertDialog and
 * isSupportTheme read through getThemeBean. In the download flow, alertDialog goes through
 * DownloadManager to installApk, and hasDownloadCmpl decides whether the file on disk is a
 * parseable package.
 */
package com.elbelix.utils;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dotools.base.PathConstance;
import com.dotools.theme.ThemeConstance;
import com.dotools.utils.UiUtils;
import com.dotools.utils.Utilities;
import com.lidroid.xutils.http.ResponseInfo;
import com.elbelix.BaseRequestCallBack;
import com.elbelix.ThemeMain;
import com.elbelix.bean.ThemeBean;
import com.elbelix.common.Constans;
import com.elbelix.common.Res;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
@Description: 工具类
 */
public class BusinessUtils {

    // 获得Drawable的id，根据Drawble名字获得id
    public static int getResId(String variableName, Context context) {
        // Looks up a drawable by name in this app's own package; getIdentifier returns 0 when no
        // drawable of that name exists.
        ApplicationInfo appInfo = context.getApplicationInfo();
        return context.getResources().getIdentifier(variableName, "drawable", appInfo.packageName);
    }

    //创建快捷方式
    public static void createShortCut(Context context) {
        Intent shortcutIntent = new Intent(Utilities.getApplicationContext(), ThemeMain.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Launcher broadcast action for adding a home-screen shortcut; the extras below set its
        // title, icon and the intent it fires.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //直接添加成功并且不允许重复添加
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(Res.string.theme_title));
        // False asks the launcher not to add a second shortcut with the same title.
        intent.putExtra("duplicate", false);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, Res.drawable.theme_img_press);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        Intent i = new Intent();
        // The shortcut fires an intent that carries only the custom theme-detail action and names
        // no component, so whichever activity declares that action handles the tap.
        i.setAction(Constans.THEME_DETAIL_WEB_PAGE_INTENT);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
        context.sendBroadcast(intent);
    }


    //判断快捷方式是否存在
    public static boolean isShortcutExist(Context paramContext, String name)
    {
        boolean isInstallShortcut = false;
        ContentResolver cr = paramContext.getContentResolver();
        // Queries the launcher's favorites table for rows whose title equals name; the result is
        // true when at least one row matches.
        String AUTHORITY = "com.android.launcher.settings";
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=false");
        Cursor c = cr.query(CONTENT_URI, new String[] {
                "title", "iconResource"
        }, "title=?", new String[] {
                name
        }, null);

        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        // The cursor is closed whenever the query returned one, whether or not it matched.
        if (c != null) {
            c.close();
        }
        return isInstallShortcut;
    }

    public static boolean hasShortCut(Context paramContext) {
        boolean result = false;
        String url = null;
        // Picks the provider authority by API level: the older launcher settings below level 8,
        // the launcher2 settings from level 8 on.
        if (Build.VERSION.SDK_INT < 8) {
            url = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        ContentResolver resolver = paramContext.getContentResolver();
        Uri CONTENT_URI = Uri.parse(url);
        Cursor cursor = resolver
                .query(CONTENT_URI, null, "title=?", new String[] {
                        paramContext.getResources().getString(Res.string.theme_title)
                }, null);// 查询结果可能为空,先判空再使用
        // moveToFirst is true only when at least one row matches the theme title.
        if (cursor != null && cursor.moveToFirst()) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * 获得APK 文件的包名，文件不存在或无法解析时返回 null
     */
    public static String getPathApkPack(String filePath) {
        PackageManager pm = Utilities.getApplicationContext().getPackageManager();
        String packageName = null;
        // Checking existence first keeps PackageManager from being asked to parse a missing path.
        if (new File(filePath).exists()) {   //防止文件不存在
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                packageName = info.packageName;
            }
        }
        return packageName;
    }

    /**
     * 获得对应安装包 VersionCode
     */
    public static int getPathApkVersionCode(String filePath) {
        PackageManager pm = Utilities.getApplicationContext().getPackageManager();
        // getPackageArchiveInfo gives null for a missing or unparseable file, and the method then
        // returns -1.
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.versionCode;
        }
        return -1;
    }


    /**
     * 安装APK
     */
    public static void installApk(Context context, String packPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(packPath)), "application/vnd.android.package-archive");
        // NEW_TASK is needed because callers pass the application context, which has no task of
        // its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //下载是否完成
    public static boolean hasDownloadCmpl(String filePath) {
        // A file counts as complete only when it exists and parses as a package, so a truncated
        // download that fails to parse returns false.
        return new File(filePath).exists() && getPathApkPack(filePath) != null;
    }

    /**
     * 黑屏是否安装
     */
    public static boolean hasAPKInstall(String pkg) {
        PackageManager packageManager = Utilities.getApplicationContext().getPackageManager();
        try {
            // getPackageInfo throws when the package is not installed, and any exception here is
            // read as not installed.
            packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 获取安装版本黑屏
     */
    public static int getPackageVersion(String pkg) {
        PackageManager packageManager = Utilities.getApplicationContext().getPackageManager();
        PackageInfo packageinfo = null;
        try {
            // Returns -1 when the package is not installed, because getPackageInfo throws in that
            // case.
            packageinfo = packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return packageinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获得皮肤下载路径
     *
     * @param themePack
     * @return
     */
    public static String getThemeDLPath(String themePack) {
        // Concatenates DOWNLOAD_PATH, the package name and ".apk" as they are, with nothing
        // inserted between them.
        return PathConstance.DOWNLOAD_PATH + themePack + ".apk";
    }

    /**
     * 获得已经安装的 皮肤包名
     *
     * @param ct
     */
    public static ArrayList<String> getIstlThemePack(Context ct) {
        // 获取PackageManager
        PackageManager mPackageManager = ct.getPackageManager();
        // Flag 0 requests basic PackageInfo only, which is enough to read the package name.
        List<PackageInfo> packinfos = mPackageManager.getInstalledPackages(0);
        //选择皮肤包名
        ArrayList<String> ret_packs = null;
        for (PackageInfo packinfo : packinfos) {
            String packName = packinfo.packageName;
            // Uses contains, not startsWith, so the prefix may appear anywhere in the name.
            if (packName.contains(Constans.THEME_PACK_PREFIX)) {
                // The list is created only on the first match, so the method returns null, not an
                // empty list, when no theme package is installed.
                if (ret_packs == null)
                    ret_packs = new ArrayList<String>();
                ret_packs.add(packName);
            }
        }
        return (ret_packs);
    }

    /**
     * 获得已经下载的皮肤包名
     *
     * @return 返回主题列表
     */
    public static JSONArray getDlThemeName(Context ct) {
        JSONArray themePacks = new JSONArray();
        ArrayList<String> packNames = new ArrayList<String>();
        // Collects the names of files in THEME_ZIP_PATH without their last extension and drops
        // duplicates, so "a.zip" and "a.tmp" give one entry "a"; a missing directory gives an
        // empty array.
        File fileDir = new File(ThemeConstance.THEME_ZIP_PATH);
        if (!fileDir.exists()) {
            themePacks = new JSONArray();
        } else {
            File[] files = fileDir.listFiles();
            for (File file : files) {
                // Subdirectories and files without a dot are skipped, since lastIndexOf would give
                // -1 for a name with no dot.
                if (!file.isDirectory() && file.getName().contains(".")) {
                    if (!packNames.contains(file.getName().substring(0, file.getName().lastIndexOf(".")))) {
                        packNames.add(file.getName().substring(0, file.getName().lastIndexOf(".")));
                    }
                }
            }
            // Turns the list into a fastjson JSONArray by serializing it to text and parsing it
            // back; a null parse result falls back to an empty array.
            String text = JSON.toJSONString(packNames);
            themePacks = JSON.parseArray(text);
            if (themePacks == null) {
                themePacks = new JSONArray();
            }
        }
        return themePacks;
    }

    /**
     * Runs the same scan as getDlThemeName over the "wallpaper" folder under BASE_PATH.
     */
    public static JSONArray getDlWallPapers() {
        JSONArray wallpapers = new JSONArray();
        ArrayList<String> wallNames = new ArrayList<String>();
        File fileDir = new File(PathConstance.BASE_PATH + File.separator + "wallpaper");
        if (!fileDir.exists()) {
            wallpapers = new JSONArray();
        } else {
            File[] files = fileDir.listFiles();
            for (File file : files) {
                if (!file.isDirectory() && file.getName().contains(".")) {
                    if (!wallNames.contains(file.getName().substring(0, file.getName().lastIndexOf(".")))) {
                        wallNames.add(file.getName().substring(0, file.getName().lastIndexOf(".")));
                    }
                }
            }
            String text = JSON.toJSONString(wallNames);
            wallpapers = JSON.parseArray(text);
            if (wallpapers == null) {
                wallpapers = new JSONArray();
            }
        }
        return wallpapers;
    }

    /**
     * 获得当前机型的屏幕像素
     *
     * @param ct
     * @return "480p", "720p" or "1080p"
     */
    public static String getScreenSize(Context ct) {
        DisplayMetrics dm = ct.getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        // Buckets by pixel width only: up to 500 gives "480p", 501 to 740 gives "720p", anything
        // wider gives "1080p"; a screen 720 pixels wide gives "720p".
        return width <= 500 ? "480p" : (width <= 740) ? "720p" : "1080p";
    }

    public static String getLanguageInfo() {
        String language = Utilities.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        // Any language other than Chinese is reported as "en", so "fr" becomes "en".
        return language.equals("zh") ? "zh" : "en";
    }

    /**
     * Returns the screen width in dp as a decimal string, using the UiUtils pixel conversion.
     */
    private static String getScreenWidthDP() {
        int px = UiUtils.getScreenWidthPixels();
        int dp = UiUtils.pxToDip(px);
        return dp + "";
    }

    /**
     * @return 组装json
     */
    public static String getInitJson(Context ct) {
        // The same region test as getLockScreenDlUrl picks "china" or "googleplay".
        final String market = InternationalManager.isChina(Utilities.getApplicationContext()) ? Constans.MARKET_CHINA : Constans.MARKET_GOOGLEPLAY;
        final String PROVIDER_URI = "content://com.dotools.flashlockscreen";
        final String CONTENT_URI = PROVIDER_URI + "/used_theme";
        // The lock-screen app's provider returns the name of its current theme through getType for
        // this URI.
        String usedTheme = Utilities.getApplicationContext().getContentResolver().getType(Uri.parse(CONTENT_URI));
        // 组装json
        JSONObject vJsonObject = new JSONObject();
        vJsonObject.put("packageNames", getDlThemeName(ct));
        // A null or empty answer is sent as "default".
        if (usedTheme == null) {
            vJsonObject.put("usedTheme", "default");
        } else {
            usedTheme = usedTheme.equals("") ? "default" : usedTheme;
            vJsonObject.put("usedTheme", usedTheme);
        }
        // The wallpaper fields are fixed: an empty array and "default".
        vJsonObject.put("wallpapers", new JSONArray());
        vJsonObject.put("usedWallpaper", "default");
        vJsonObject.put("screenSize", getScreenSize(ct));
        vJsonObject.put("deviceLang", getLanguageInfo());
        vJsonObject.put("market", market);
        vJsonObject.put("screenDP", getScreenWidthDP());
        return vJsonObject.toJSONString();
    }

    /**
     * 创建设置对话框
     */
    public static void alertDialog(final String tag, final boolean hasDlCmp, Activity ct) {
        Builder builder = new Builder(ct);
        builder.setTitle(Utilities.getApplicationContext().getString(Res.string.theme_dialog_title));
        // The tag picks the message; any tag other than "install" or "update" shows only the title
        // and buttons.
        if ("install".equals(tag)) {
            builder.setMessage(Utilities.getApplicationContext().getString(Res.string.theme_active_lockscreen));
        } else if ("update".equals(tag)) {
            builder.setMessage(Utilities.getApplicationContext().getString(Res.string.theme_update_lockscreen));
        }
        // ok
        builder.setPositiveButton(Utilities.getApplicationContext().getString(Res.string.theme_dialog_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // True means the installer is already at THEME_LOCK_DL_PATH, so it installs
                    // directly; otherwise it downloads first.
                    if (hasDlCmp) {
                        try {
                            installApk(Utilities.getApplicationContext(), Constans.THEME_LOCK_DL_PATH);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The same lock-screen URL goes both to DownloadManager and to the
                        // BaseRequestCallBack constructor.
                        DownloadManager.getInstance().download(getLockScreenDlUrl(getThemeBean()),
                                Constans.THEME_LOCK_DL_PATH, true, false,
                                new BaseRequestCallBack(getLockScreenDlUrl(getThemeBean())) {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        super.onSuccess(responseInfo);
                                        // Installs only when the downloaded file parses as a
                                        // package. If it does not, or if starting the installer
                                        // throws, the file is deleted so nothing unusable stays at
                                        // the shared path.
                                        if (hasDownloadCmpl(Constans.THEME_LOCK_DL_PATH)) {
                                            try {
                                                installApk(Utilities.getApplicationContext(), Constans.THEME_LOCK_DL_PATH);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FileUtils.deleteFile(Constans.THEME_LOCK_DL_PATH);
                                            }
                                        } else {
                                            FileUtils.deleteFile(Constans.THEME_LOCK_DL_PATH);
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes after either branch, even when starting the download threw.
                dialog.dismiss();
            }
        });

        // Cancle
        builder.setNegativeButton(Utilities.getApplicationContext().getString(Res.string.theme_dialog_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opens an explicit component with the VIEW action; failures such as a missing activity are
     * printed and swallowed.
     */
    public static void startApp(String pkgName, String clsName, Context ct) {
        try {
            Intent intent = new Intent();
            ComponentName cName = new ComponentName(pkgName, clsName);
            intent.setComponent(cName);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ct.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param bean
     * @return 黑屏安装包的下载地址
     */
    public static String getLockScreenDlUrl(ThemeBean bean) {
        String publishType = InternationalManager.isChina(Utilities.getApplicationContext()) ? Constans.MARKET_CHINA : Constans.MARKET_GOOGLEPLAY;
        String packageName = Utilities.getApplicationContext().getPackageName();
        try {
            publishType = URLEncoder.encode(publishType, "utf-8");
            packageName = URLEncoder.encode(packageName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example result: the prefix, then "publishType=china&packageName=" and this app's
        // URL-encoded package name.
        return Constans.THEME_LOCKSCREEN_DOWN_URL_PREFIX + "publishType=" + publishType + "&packageName=" + packageName;
    }

    /**
     * Filled lazily by getThemeBean; it stays null when parsing fails, so a later call tries
     * again.
     */
    public static ThemeBean mThemeBean;

    public static ThemeBean getThemeBean() {
        if (mThemeBean == null) {
            try {
                // XStream reads theme.xml using ThemeBean's annotations. convert() runs before the
                // bean is stored, so callers never get an unconverted bean.
                final InputStream is = Utilities.getApplicationContext().getAssets().open("theme.xml");
                XStream xStream = new XStream(new DomDriver());
                xStream.processAnnotations(ThemeBean.class);
                ThemeBean bean = (ThemeBean) xStream.fromXML(is);
                is.close();
                bean.convert();
                mThemeBean = bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mThemeBean;
    }


    public static void useTheme(String packName, ViewGroup mThemeCenterRootView) {
        try {
            Intent intent = new Intent();
            // Passes the chosen theme package to the lock-screen app's BootInvoker service with
            // invoke_type "theme"; exceptions, such as the service being absent, are printed.
            ComponentName cName = new ComponentName("com.dotools.flashlockscreen", "com.dotools.fls.BootInvoker");
            intent.setComponent(cName);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("invoke_type", "theme");
            intent.putExtra("theme_pkg", packName);
            Utilities.getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否支持 套壳
    public static boolean isSupportTheme() {
        final String PROVIDER_URI = "content://com.dotools.flashlockscreen";
        final String CONTENT_URI_VERSION = PROVIDER_URI + "/version";
        String data = Utilities.getApplicationContext().getContentResolver().getType(Uri.parse(CONTENT_URI_VERSION));
        // Compares only the installed version code modulo 1000. For example, 3012 becomes 12 and
        // passes a minimum of "10". An uninstalled app gives -1, and -1 % 1000 stays -1 in Java.
        int installedVersion = BusinessUtils.getPackageVersion("com.dotools.flashlockscreen") % 1000;
        final ThemeBean themeBean = BusinessUtils.getThemeBean();
        // Support also needs the lock-screen version provider to answer and theme.xml to load; if
        // either fails, the result is false.
        if (data == null || themeBean == null) {
            return false;
        }
        final int mMinSuppVersion = Integer.parseInt(themeBean.mVersions.get("lockscreenVersion"));
        return installedVersion >= mMinSuppVersion;
    }

    public static void openWebPage(String urlStr){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed because the activity is started from the application context.
        Utilities.getApplicationContext().startActivity(intent);
    }

    public static void openGooglePlay(String pkgName) {
        final String googlePlayPkg = "com.android.vending";
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = Utilities.getApplicationContext().getPackageManager().queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (!otherApp.activityInfo.applicationInfo.packageName.equals(googlePlayPkg)) {
                continue;
            }

            final ActivityInfo otherAppActivity = otherApp.activityInfo;
            final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
            // make sure it does NOT open in the stack of your activity
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            rateIntent.setComponent(componentName);
            Utilities.getApplicationContext().startActivity(rateIntent);
            marketFound = true;
            // Stops at the first Play Store activity, so only one is launched.
            break;
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            loadGooglePlayPage(pkgName);
        }
    }

    public static void loadGooglePlayPage(String pkgName) {
        // Browser fallback that opens the store web page with the same package id in the query.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utilities.getApplicationContext().startActivity(webIntent);
    }

}
