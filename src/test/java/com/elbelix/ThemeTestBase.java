/*
 * Gives every test a fresh device. setUpDevice starts the theme server with target/lockscreen.apk,
 * deletes the shared storage folder, clears recorded WebView URLs, drops the
 * ThemeWebViewController singleton and sets a CN SIM. Helpers install a lockscreen app entry and
 * start the main screen. They wait by alternating real sleeps with main-looper time, so background
 * threads and posted work both move forward.
 */
package com.elbelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cydemex.flashlockscreen.theme.xhr.R;
import com.dotools.base.PathConstance;
import com.dotools.utils.FileUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/** The device: the stand-in theme server, a clean storage, the market, and the lockscreen app played by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class ThemeTestBase {
	static final String LOCKSCREEN = "com.dotools.flashlockscreen";
	final Application mApp = RuntimeEnvironment.getApplication();
	ActivityController<ThemeMain> mMainController;
	ThemeMain mMain;

	@Before
	public void setUpDevice() throws Exception {
		ThemeServer.sLockscreenApk = new File("target/lockscreen.apk");
		ThemeServer.start();
		FileUtils.delete(PathConstance.BASE_PATH);
		RecordingWebView.sUrls.clear();
		Field controller = ThemeWebViewController.class.getDeclaredField("instance");
		controller.setAccessible(true);
		// Nulls the static instance so the next getInstance builds a new controller instead of
		// keeping state from an earlier test.
		controller.set(null, null);
		market("cn");
	}

	void market(String simCountry) {
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
	}

	/** The lockscreen app with this versionCode, its provider naming usedTheme as the theme in use. */
	void lockscreen(int versionCode, String usedTheme) {
		PackageInfo info = new PackageInfo();
		info.packageName = LOCKSCREEN;
		info.versionCode = versionCode;
		shadowOf(mApp.getPackageManager()).installPackage(info);
		// Registers the Lockscreen provider under an authority equal to the lockscreen package
		// name.
		Robolectric.setupContentProvider(Lockscreen.class, LOCKSCREEN);
		Lockscreen.sUsedTheme = usedTheme;
	}

	void startMain() {
		mMainController = Robolectric.buildActivity(ThemeMain.class).setup();
		mMain = mMainController.get();
		// Waits for the title to be filled, then gives the window focus.
		waitFor(() -> text(mMain, R.id.theme_title_text).length() > 0);
		mMainController.windowFocusChanged(true);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Runs the main thread, its clock going on with the real one, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// Fails after 1000 rounds, which is about 10 s of real sleep plus 10 s of looper time.
			assertTrue(i < 1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				// Real sleep lets worker threads make progress, which advancing looper time alone
				// would not do.
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets whatever is under way go on for a second, running the main thread meanwhile. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			TimeUnit.MILLISECONDS.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	Intent nextActivity() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it found.
		waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The lockscreen app's provider: getType answers /used_theme with the theme in use, /version with a version. */
	public static class Lockscreen extends ContentProvider {
		/**
		 * This is static so tests can change the answer after the provider is set up.
		 */
		static String sUsedTheme;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Any other path, such as /version, answers "1"; sUsedTheme may be null when no theme
			// is set.
			return uri.getPath().equals("/used_theme") ? sUsedTheme : "1";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
