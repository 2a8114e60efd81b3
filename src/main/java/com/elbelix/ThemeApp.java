/*
 * Configures the shared CommonLibrary for this app with debug mode, logging and startup profiling
 * off. It then sets up country detection in InternationalManager and the report constants in
 * ThemeReportHelper.
 */
package com.elbelix;

import android.app.Application;

import com.dotools.base.CommonLibrary;
import com.dotools.base.CommonLibraryParameter;
import com.dotools.utils.Utilities;
import com.elbelix.common.ThemeReportHelper;
import com.elbelix.utils.InternationalManager;

public class ThemeApp extends Application {
	private static final String LOGTAG = "iDO Theme";

	@Override
	public void onCreate() {

		super.onCreate();

		CommonLibraryParameter mParameter = new CommonLibraryParameter();

		mParameter.app = this;
		mParameter.appName = "App";
		mParameter.masterProcessName = getPackageName();
		mParameter.enableDebugMode = false;
		mParameter.enableLog = false;
		mParameter.enableFileLog = false;
		mParameter.logTag = LOGTAG;
		mParameter.profileStartup = false;
		mParameter.profileBufferSize = 134217728;

		// Any exception from library setup is swallowed, so startup still continues to the two
		// initialisations below.
		try {
			CommonLibrary.onApplicationCreate(mParameter);
		} catch (Exception e) {
		}
		InternationalManager.initISO(this.getApplicationContext());

		ThemeReportHelper.initReportConstance(Utilities.getApplicationContext());
	}
}
