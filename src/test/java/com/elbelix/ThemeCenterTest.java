/*
 * Drives the theme center activity in Robolectric, opened from the main screen's title icon, and
 * checks its WebView page and the JavaScript interface registered as android_theme_itfc. The tests
 * call interface methods directly, as the page script would. They then read the scripts the app
 * pushes back, either from RecordingWebView.sUrls or from the last loaded URL. Downloads fetch
 * AURORA_URL from the test server, so waitFor and settle keep the main looper running while they
 * finish. An empty DownloadManager.mMap is taken as the sign that no download remains.
 */
package com.elbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydemex.flashlockscreen.theme.xhr.R;
import com.dotools.theme.ThemeConstance;
import com.elbelix.common.Constans;
import com.elbelix.utils.BusinessUtils;
import com.elbelix.utils.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

public class ThemeCenterTest extends ThemeTestBase {
	static final String AURORA = "com.cydemex.flashlockscreen.theme.aurora";
	/**
	 * This is the download address of the aurora theme package: the server base, then theme/, then
	 * the package name and .zip.
	 */
	static final String AURORA_URL = Constans.THEME_BASE_URL + "theme/" + AURORA + ".zip";
	ActivityController<ThemeCenter> mCenterController;
	ThemeCenter mCenter;
	WebView mWebView;
	ThemeCenterInterface mItfc;

	/** Opens the theme center from the main screen's title icon. */
	void openCenter() {
		startMain();
		press(mMain, R.id.theme_title_icon);
		// Builds the center from the intent the title icon actually started, so the test uses
		// exactly what the main screen sends.
		mCenterController = Robolectric.buildActivity(ThemeCenter.class, shadowOf(mMain).getNextStartedActivity()).setup();
		mCenter = mCenterController.get();
		mWebView = (WebView) mCenter.findViewById(R.id.theme_webview);
		// This is the object the page calls; tests invoke its methods directly in place of page
		// script.
		mItfc = (ThemeCenterInterface) shadowOf(mWebView).getJavascriptInterface("android_theme_itfc");
	}

	String lastUrl() {
		return shadowOf(mWebView).getLastLoadedUrl();
	}

	@Test
	public void theCenterOpensTheServersPageForTheMarket() {
		// With a US SIM the page address gets ?market=googleplay appended; with a CN SIM the bare
		// THEME_CENTER_URL is loaded.
		market("us");
		openCenter();
		assertEquals(mApp.getString(R.string.theme_lockscreen_landscaping), text(mCenter, R.id.theme_title_text));
		assertEquals(Constans.THEME_CENTER_URL + "?market=googleplay", lastUrl());
		market("cn");
		openCenter();
		assertEquals(Constans.THEME_CENTER_URL, lastUrl());
	}

	@Test
	public void dlByWebUnpacksAThemeThatGetInitJsonThenLists() throws Exception {
		openCenter();
		// Waits until this app's own theme is packed on start, because getInitJson is expected to
		// list it.
		waitFor(() -> new File(ThemeConstance.THEME_ZIP_PATH, mApp.getPackageName() + ".zip").isFile());
		JSONObject init = JSON.parseObject(mItfc.getInitJson());
		assertEquals(Arrays.asList(mApp.getPackageName()), init.getJSONArray("packageNames"));
		assertEquals("default", init.get("usedTheme"));
		assertEquals("china", init.get("market"));
		// deviceLang follows Robolectric's default en locale, while market follows the CN SIM set
		// in setUpDevice, so the two can differ.
		assertEquals("en", init.get("deviceLang"));
		assertEquals("480p", init.get("screenSize"));

		// Arguments here are the download URL, "1", the package name, a tag echoed back in every
		// script call, and the kind "theme".
		mItfc.dlByWeb(AURORA_URL, "1", AURORA, "t1", "theme");
		List<String> urls = RecordingWebView.sUrls;
		waitFor(() -> urls.contains("javascript:statDownload('t1','theme')"));
		assertTrue(new File(BusinessUtils.getThemeDLPath(AURORA)).isFile());
		assertTrue(urls.stream().anyMatch(url -> url.matches("javascript:setProgress\\('t1',\\d+,'theme'\\)")));
		// setButton must come directly before the final script call.
		assertEquals("javascript:setButton('t1','use','theme')", urls.get(urls.size() - 2));
		ZipFile theme = new ZipFile(new File(ThemeConstance.THEME_ZIP_PATH, AURORA + ".zip"));
		assertNotNull(theme.getEntry("assets/theme.xml"));
		theme.close();
		// Reporting aurora as the lockscreen's theme means the next init JSON should list it and
		// name it as usedTheme.
		lockscreen(1100, AURORA);
		init = JSON.parseObject(mItfc.getInitJson());
		assertEquals(new HashSet<Object>(Arrays.asList(mApp.getPackageName(), AURORA)), new HashSet<Object>(init.getJSONArray("packageNames")));
		assertEquals(AURORA, init.get("usedTheme"));

		// A package name beginning with ../ must not start a download, so the map stays empty.
		mItfc.dlByWeb(AURORA_URL, "1", "../" + AURORA, "t2", "theme");
		assertTrue(DownloadManager.mMap.isEmpty());
	}

	@Test
	public void cancelDLStopsTheDownloadAndReturnsItsLastProgress() throws Exception {
		openCenter();
		mItfc.dlByWeb(AURORA_URL, "1", AURORA, "t1", "theme");
		List<String> urls = RecordingWebView.sUrls;
		// Waits until the latest script is a progress update, so the download is midway when it is
		// cancelled.
		waitFor(() -> urls.get(urls.size() - 1).startsWith("javascript:setProgress('t1',"));
		// CancelDL returns the last progress, and the app is expected to push that same value once
		// more as a setProgress call.
		int progress = mItfc.CancelDL(AURORA_URL, "t1", "theme", AURORA);
		assertEquals("javascript:setProgress('t1'," + progress + ",'theme')", urls.get(urls.size() - 1));
		assertTrue(DownloadManager.mMap.isEmpty());
		settle();
		// settle gives any late callback time to run; a cancelled download must never report
		// statDownload.
		assertFalse(urls.contains("javascript:statDownload('t1','theme')"));
		// -1 comes back for a tag and package that never started a download.
		assertEquals(-1, mItfc.CancelDL(AURORA_URL, "t2", "theme", "never.downloaded"));
	}

	@Test
	public void useAppliesTheThemeOrOffersTheLockscreen() {
		openCenter();
		// With no lockscreen app installed, use asks to activate the lockscreen, and confirming
		// opens the installer on THEME_LOCK_DL_PATH.
		mItfc.use("theme", AURORA, "t1");
		assertEquals(mApp.getString(R.string.theme_active_lockscreen), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ThemeMainTest.assertInstaller(nextActivity());
		// A second use opens the installer again, and no download may stay queued afterwards.
		mItfc.use("theme", AURORA, "t1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ThemeMainTest.assertInstaller(nextActivity());
		assertTrue(DownloadManager.mMap.isEmpty());

		// At version 1099 use shows the update message, and THEME_LOCK_DL_PATH is expected to be
		// absent; at 1100 it starts the lockscreen service with the theme package.
		lockscreen(1099, null);
		mItfc.use("theme", AURORA, "t1");
		assertEquals(mApp.getString(R.string.theme_update_lockscreen), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(new File(Constans.THEME_LOCK_DL_PATH).exists());

		lockscreen(1100, null);
		mItfc.use("theme", AURORA, "t1");
		// idle runs anything posted to the main thread before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AURORA, shadowOf(mApp).getNextStartedService().getStringExtra("theme_pkg"));
	}

	@Test
	public void aDetailWindowOpensUnderTheTitleAndClosesAgain() {
		market("us");
		openCenter();
		// In the US market openGooglePlay opens the store's details address for the package.
		mItfc.openGooglePlay(AURORA);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + AURORA), nextActivity().getData());
		WebChromeClient chrome = shadowOf(mWebView).getWebChromeClient();
		WebView.WebViewTransport transport = mWebView.new WebViewTransport();
		// Simulates the page opening a child window; the message carries the transport through
		// which the new WebView comes back.
		chrome.onCreateWindow(mWebView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
		String detail = Constans.THEME_CENTER_URL + "?detail=" + AURORA;
		// Starting the child on a server URL is expected to add it as root's last child, loading
		// that URL.
		shadowOf(transport.getWebView()).getWebViewClient().onPageStarted(transport.getWebView(), detail, null);
		ViewGroup root = (ViewGroup) mCenter.findViewById(R.id.root);
		WebView child = (WebView) root.getChildAt(root.getChildCount() - 1);
		assertEquals(detail, shadowOf(child).getLastLoadedUrl());
		// The top margin is 42dp in pixels: density 1.0 gives 42 and density 1.5 gives 63.
		assertEquals(Math.round(42 * mApp.getResources().getDisplayMetrics().density), ((RelativeLayout.LayoutParams) child.getLayoutParams()).topMargin);
		// The errorPage interface is the activity itself; reload reports the child's URL while the
		// child is open and the main page's URL after it closes.
		ThemeCenter errorPage = (ThemeCenter) shadowOf(mWebView).getJavascriptInterface("errorPage");
		assertEquals(detail, errorPage.reload());
		// While a child is open, the title's back button closes it by loading window.close() into
		// it.
		press(mCenter, R.id.theme_title_back);
		assertEquals("javascript:window.close()", shadowOf(child).getLastLoadedUrl());
		mItfc.setTitle(AURORA);
		waitFor(() -> text(mCenter, R.id.theme_title_text).equals(AURORA));

		// Closing detaches the child, restores the default title and asks the main page to refresh
		// through flushStatus.
		chrome.onCloseWindow(child);
		assertNull(child.getParent());
		assertEquals(mApp.getString(R.string.theme_lockscreen_landscaping), text(mCenter, R.id.theme_title_text));
		assertEquals("javascript:flushStatus()", lastUrl());
		assertEquals(Constans.THEME_CENTER_URL, errorPage.reload());
	}

	@Test
	public void onlyTheServersPagesOpenInTheCenter() {
		openCenter();
		// File access is expected to be off for the center's WebView.
		assertFalse(mWebView.getSettings().getAllowFileAccess());
		String outside = "https://other.example/page";
		// An address outside the server is handed to an outside viewer while the WebView keeps its
		// page; server addresses load in place.
		assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, outside));
		assertEquals(Uri.parse(outside), nextActivity().getData());
		assertEquals(Constans.THEME_CENTER_URL, lastUrl());
		String detail = Constans.THEME_CENTER_URL + "?detail=" + AURORA;
		shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, detail);
		assertEquals(detail, lastUrl());

		WebView.WebViewTransport transport = mWebView.new WebViewTransport();
		shadowOf(mWebView).getWebChromeClient().onCreateWindow(mWebView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
		// A child window that starts an outside page is sent out as well, and no child then counts
		// as open.
		shadowOf(transport.getWebView()).getWebViewClient().onPageStarted(transport.getWebView(), outside, null);
		assertEquals(Uri.parse(outside), nextActivity().getData());
		assertFalse(ThemeWebViewController.getInstance().isChildOpen);
	}

	@Test
	public void aLoadErrorShowsTheErrorPageAndAFullCacheIsCleared() throws Exception {
		market("us");
		openCenter();
		// The error page's deviceLang follows the market with the locale unchanged: us gives en
		// and cn gives zh.
		shadowOf(mWebView).getWebViewClient().onReceivedError(mWebView, -2, "offline", Constans.THEME_CENTER_URL);
		assertEquals("file:///android_asset/errorPage.html?deviceLang=en", lastUrl());
		market("cn");
		shadowOf(mWebView).getWebViewClient().onReceivedError(mWebView, -2, "offline", Constans.THEME_CENTER_URL);
		assertEquals("file:///android_asset/errorPage.html?deviceLang=zh", lastUrl());
		File cache = new File(mCenter.getCacheDir(), "h5Cache/page");
		cache.getParentFile().mkdirs();
		cache.createNewFile();
		// Reaching the cache size limit is expected to delete the whole h5Cache folder.
		shadowOf(mWebView).getWebChromeClient().onReachedMaxAppCacheSize(1, 1, quota -> { });
		assertFalse(cache.getParentFile().exists());
	}

	@Test
	public void focusResetsTheButtonWhenTheLockscreenUsesAnotherTheme() {
		// Focus should reset the button only when the lockscreen uses another theme; while aurora
		// is still in use, no setButton is pushed.
		lockscreen(1100, AURORA);
		openCenter();
		mItfc.use("theme", AURORA, "t1");
		mCenterController.windowFocusChanged(true);
		assertFalse(RecordingWebView.sUrls.contains("javascript:setButton('t1','use','theme')"));
		Lockscreen.sUsedTheme = "com.cydemex.flashlockscreen.theme.other";
		mCenterController.windowFocusChanged(true);
		assertEquals("javascript:setButton('t1','use','theme')", lastUrl());
	}

	@Test
	public void theBackKeyCancelsDownloadsAndFinishes() throws Exception {
		openCenter();
		mItfc.dlByWeb(AURORA_URL, "1", AURORA, "t1", "theme");
		// Back returns true, cancels running downloads and finishes the activity; after settle, no
		// completion may be reported.
		assertTrue(mCenter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitFor(() -> mCenter.isFinishing() && DownloadManager.mMap.isEmpty());
		settle();
		assertFalse(RecordingWebView.sUrls.contains("javascript:statDownload('t1','theme')"));
	}
}
