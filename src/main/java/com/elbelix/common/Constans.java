/*
 * Shared string constants: preference keys, server endpoints, the download path for the
 * lock-screen installer, button tags, the prefix that marks installed theme packages, market names
 * and asset locations.
 */
package com.elbelix.common;

import com.dotools.base.PathConstance;

import java.io.File;

/**
@Description: 配置项
 */
public class Constans {
	// 是否为第一次启动，用于判断启动应用
	public static String THEME_FIRST_LAUNCH = "first_launch";
	public static String COMMON_CONFIG = "common_config";

	// 皮肤中心地址
	public static final String THEME_CENTER_URL = "https://theme.host.example:16070/themes";

	// 黑屏安装包的下载路径
	public static final String THEME_LOCK_DL_PATH = PathConstance.DOWNLOAD_PATH + File.separator + "flashlockscreen.apk";

	// 皮肤中心点击黑屏下载的标签
	public static final String THEME_DL_TAG_DOWNLOAD = "download";

	// 皮肤中心点击黑屏启用的标签
	public static final String THEME_DL_TAG_USE = "use";

	/**
	 * BusinessUtils.getIstlThemePack treats any installed package whose name contains this string
	 * as a theme package.
	 */
	public static final String THEME_PACK_PREFIX = "com.cydemex.flashlockscreen.theme";
	/**
	 * 桌面快捷方式所用的自定义Intent action
	 */
	public static String THEME_DETAIL_WEB_PAGE_INTENT = "com.idotools.theme_detail";

	public static final String KEY_EN = "en";
	public static final String KEY_CN = "cn";

	/**
	 * InternationalManager.isChina chooses between the two market values, and BusinessUtils sends
	 * the chosen one as the market or publishType value.
	 */
	public static final String MARKET_CHINA = "china";

	public static final String MARKET_GOOGLEPLAY = "googleplay";

	// 拉取新的黑屏版本号
	public static final String LOCK_VERSION = "lockscreenVersion";

	// 服务器最新的黑屏安装包的下载地址前缀
	public static final String THEME_LOCKSCREEN_DOWN_URL_PREFIX = "https://theme.host.example:16070/getLockScreen?";

	// 拉取新的皮肤版本号
	public static final String THEME_VERSION = "themeVersion";

	// 拉取新的皮肤的基本URL
	public static final String THEME_BASE_URL = "https://theme.host.example:16070/";

	// 黑屏的包名
	public static final String THEME_LOCKSCREEN_PKG = "com.dotools.flashlockscreen";
	
	public static final String ERROR_PAGE_URL = "errorPage.html";
	
	/**
	 * Base URI for files bundled in the assets folder; the trailing slash lets a file name such as
	 * ERROR_PAGE_URL be appended directly.
	 */
	public static final String ASSET_URI = "file:///android_asset/";

}
