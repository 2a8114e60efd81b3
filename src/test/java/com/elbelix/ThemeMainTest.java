/*
 * Covers the main screen of a single theme and several of its behaviours. These include showing
 * its text from assets in the device language, packing its assets on first run, choosing the
 * market, and the button that downloads, installs or hands the theme to the lockscreen app. The
 * lockscreen app's presence and version come from ThemeTestBase.lockscreen, and the market comes
 * from the SIM country. Downloads come from the test server, whose lockscreen file field is
 * changed to force failures.
 */
package com.elbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cydemex.flashlockscreen.theme.xhr.R;
import com.dotools.base.PathConstance;
import com.dotools.theme.ThemeConstance;
import com.elbelix.common.BaseConfig;
import com.elbelix.common.Constans;
import com.elbelix.common.ThemeReportHelper;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.InternationalManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

import themeserver.ThemeServer;

public class ThemeMainTest extends ThemeTestBase {

	@Test
	public void startShowsTheThemeInTheDeviceLanguage() {
		startMain();
		assertEquals("Starry Sky", text(mMain, R.id.theme_title_text));
		assertEquals("A deep blue starry sky lockscreen theme.", text(mMain, R.id.theme_brief_detail));
		// Two preview images are expected, each one child of the container.
		assertEquals(2, ((ViewGroup) mMain.findViewById(R.id.theme_imgs_container)).getChildCount());
		// Switching the qualifiers to zh and starting again must show the Chinese title and
		// description.
		RuntimeEnvironment.setQualifiers("zh");
		startMain();
		assertEquals("星空", text(mMain, R.id.theme_title_text));
		assertEquals("深蓝星空锁屏主题。", text(mMain, R.id.theme_brief_detail));
	}

	@Test
	public void firstRunPacksTheAssetsOnceAndClearsTheFirstLaunchFlag() throws Exception {
		Field firstLaunch = BaseConfig.class.getDeclaredField("isFirstLaunch");
		firstLaunch.setAccessible(true);
		// Resets BaseConfig's static isFirstLaunch to null by reflection, both before this start
		// and before the check, so no value from earlier carries over.
		firstLaunch.set(null, null);
		File zip = new File(ThemeConstance.THEME_ZIP_PATH, mApp.getPackageName() + ".zip");
		File temp = new File(PathConstance.TEMP_PATH + mApp.getPackageName());
		startMain();
		// Packing must leave the zip in place and remove the temp folder it worked in.
		waitFor(() -> zip.isFile() && !temp.exists());
		ZipFile packed = new ZipFile(zip);
		assertNotNull(packed.getEntry("assets/theme.xml"));
		packed.close();
		// Gives delayed main-thread work two seconds of looper time before the flag is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		firstLaunch.set(null, null);
		assertFalse(BaseConfig.isFirstLaunch());

		// Overwrites the zip with marker bytes; a second start must keep them, so packing does not
		// run again.
		Files.write(zip.toPath(), "packed".getBytes());
		startMain();
		settle();
		assertEquals("packed", new String(Files.readAllBytes(zip.toPath())));
		assertFalse(temp.exists());
	}

	@Test
	public void marketFollowsTheSimThenTheSavedCountryThenTheLocale() {
		market("cn");
		// onCreate is rerun after each SIM change so that values fixed at start, such as the
		// report key, follow the new market.
		mApp.onCreate();
		assertTrue(InternationalManager.isChina(mApp));
		assertEquals("c_0_click", ThemeReportHelper.LOCKSCREEN_BT_DL_CLICK);
		// With an empty SIM country isChina still returns true; with a US SIM, switching the
		// locale to zh-rCN makes it true again.
		market("");
		assertTrue(InternationalManager.isChina(mApp));
		market("us");
		mApp.onCreate();
		assertFalse(InternationalManager.isChina(mApp));
		assertEquals("g_0_click", ThemeReportHelper.LOCKSCREEN_BT_DL_CLICK);
		RuntimeEnvironment.setQualifiers("zh-rCN");
		assertTrue(InternationalManager.isChina(mApp));
	}

	@Test
	public void chinaDownloadsTheLockscreenThenInstallsIt() {
		startMain();
		// In China with no lockscreen app, the button reads download; pressing it shows cancel,
		// progresses, then opens the installer.
		assertEquals(mApp.getString(R.string.theme_download), text(mMain, R.id.theme_pb_text));
		press(mMain, R.id.theme_pb_container);
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.theme_bt_cancel).getVisibility());
		ProgressBar bar = (ProgressBar) mMain.findViewById(R.id.theme_pb);
		waitFor(() -> bar.getProgress() > 0);
		assertInstaller(nextActivity());
		// Regaining focus with the file present turns the button into install, and pressing it
		// opens the installer again.
		mMainController.windowFocusChanged(true);
		assertEquals(mApp.getString(R.string.theme_intall), text(mMain, R.id.theme_pb_text));
		press(mMain, R.id.theme_pb_container);
		assertInstaller(nextActivity());
	}

	/**
	 * Checks that an intent views THEME_LOCK_DL_PATH with the Android package archive type.
	 */
	static void assertInstaller(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(new File(Constans.THEME_LOCK_DL_PATH)), intent.getData());
	}

	@Test
	public void cancelStopsTheLockscreenDownload() throws Exception {
		startMain();
		press(mMain, R.id.theme_pb_container);
		ProgressBar bar = (ProgressBar) mMain.findViewById(R.id.theme_pb);
		waitFor(() -> bar.getProgress() > 0);
		// Cancelling midway must hide the cancel button and empty the download map; settle then
		// confirms no installer opens late.
		press(mMain, R.id.theme_bt_cancel);
		waitFor(() -> mMain.findViewById(R.id.theme_bt_cancel).getVisibility() == View.INVISIBLE);
		assertTrue(DownloadManager.mMap.isEmpty());
		settle();
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void googlePlayAsksTheServerAndOpensTheStorePage() {
		market("us");
		// Registers a store activity that handles market: links so the app can resolve one; the
		// opened intent must target it, and nothing is downloaded.
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
		IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
		details.addDataScheme("market");
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(store, details);
		startMain();
		press(mMain, R.id.theme_pb_container);
		Intent opened = nextActivity();
		assertEquals(Uri.parse("market://details?id=" + LOCKSCREEN), opened.getData());
		assertEquals(store, opened.getComponent());
		assertFalse(new File(Constans.THEME_LOCK_DL_PATH).exists());
		assertEquals(View.INVISIBLE, mMain.findViewById(R.id.theme_bt_cancel).getVisibility());
	}

	@Test
	public void aSupportingLockscreenAppliesTheTheme() {
		lockscreen(1100, null);
		startMain();
		assertEquals(mApp.getString(R.string.theme_use), text(mMain, R.id.theme_pb_text));
		press(mMain, R.id.theme_pb_container);
		Intent service = shadowOf(mApp).getNextStartedService();
		// The theme is handed over by starting the lockscreen's BootInvoker service with
		// invoke_type theme and this app's package name.
		assertEquals(new ComponentName(LOCKSCREEN, "com.dotools.fls.BootInvoker"), service.getComponent());
		assertEquals("theme", service.getStringExtra("invoke_type"));
		assertEquals(mApp.getPackageName(), service.getStringExtra("theme_pkg"));

		// Going down to version 1099 and regaining focus turns the button back to download.
		lockscreen(1099, null);
		mMainController.windowFocusChanged(true);
		assertEquals(mApp.getString(R.string.theme_download), text(mMain, R.id.theme_pb_text));
	}

	@Test
	public void theUsedThemeShowsUsedAndIgnoresPresses() {
		// When the lockscreen already uses this package, the used mark shows, and pressing starts
		// neither a service nor a download.
		lockscreen(1100, mApp.getPackageName());
		startMain();
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.used_img).getVisibility());
		assertEquals(mApp.getString(R.string.theme_used), text(mMain, R.id.theme_pb_text));
		press(mMain, R.id.theme_pb_container);
		assertNull(shadowOf(mApp).getNextStartedService());
		assertTrue(DownloadManager.mMap.isEmpty());
	}

	@Test
	public void downloadErrorsAreShown() {
		startMain();
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, pressing shows the net error toast at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		press(mMain, R.id.theme_pb_container);
		assertEquals(mApp.getString(R.string.theme_dl_net_error), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// A missing lockscreen file on the server, and then a stopped server, must each end with
		// the download error toast.
		ThemeServer.sLockscreenApk = new File("target/none.apk");
		assertDownloadFails();
		ThemeServer.stop();
		assertDownloadFails();
	}

	/**
	 * Resets toasts first so an older one cannot satisfy the wait. Then it presses, expects cancel
	 * to show, and waits for the error toast, after which cancel must be hidden again.
	 */
	private void assertDownloadFails() {
		ShadowToast.reset();
		press(mMain, R.id.theme_pb_container);
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.theme_bt_cancel).getVisibility());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(mApp.getString(R.string.theme_dl_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, mMain.findViewById(R.id.theme_bt_cancel).getVisibility());
	}
}
