/*
 * Decides whether the device counts as Chinese and tracks the UI locale in static fields. initISO
 * reads the SIM country code, falls back to the code saved in BaseConfig, saves it back and
 * compares it with China's code; isChina adds the cached locale's country as a second test.
 */
package com.elbelix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dotools.utils.Utilities;
import com.elbelix.common.BaseConfig;

import java.util.Locale;

public class InternationalManager {

	private static Locale mLocale;
	private static String m_sim_county_iso = "";
	/**
	 * Keeps its previous value when no country code is found, so it stays false until a code has
	 * been seen.
	 */
	private static boolean mIsChinaISO = false;

	// 根据SIM卡国家码判断是否为中国
	public static boolean initISO(Context ct) {
		initLocal(ct);
		TelephonyManager mTelephonyManager = (TelephonyManager) ct
				.getSystemService(Context.TELEPHONY_SERVICE);
		m_sim_county_iso = mTelephonyManager.getSimCountryIso();
		// An empty SIM code, e.g. with no SIM, falls back to the code last saved in BaseConfig.
		if (TextUtils.isEmpty(m_sim_county_iso)) {
			m_sim_county_iso = BaseConfig
					.getCountyISO(Utilities.getApplicationContext());
		}
		if (!TextUtils.isEmpty(m_sim_county_iso)) {
			mIsChinaISO = (m_sim_county_iso).equalsIgnoreCase(Locale.CHINA
					.getCountry());
			BaseConfig.setCountyISO(Utilities.getApplicationContext(),
					m_sim_county_iso);
		}
		return mIsChinaISO;
	}

	/**
	 * 初始化local
	 */
	public static void initLocal(Context ct) {
		mLocale = ct.getResources().getConfiguration().locale;

	}

	/**
	 * 判断是否切换
	 */
	public static boolean checkLocaleChanged(Context ct) {
		Locale cl = ct.getResources().getConfiguration().locale;

		// mLocale is null until initLocal runs, so the first check returns true and caches the
		// locale.
		if (cl.equals(mLocale)) {
			return false;
		}
		mLocale = cl;
		return true;
	}

	public static boolean isChina(Context ct) {
		if (initISO(ct))
			return true;
		// Reached only when the country code is not China's; initISO has just refreshed mLocale,
		// so SIM "us" with a zh_CN locale still counts as China.
		return mLocale.getCountry().equals(Locale.CHINA.getCountry());
	}

	public static String getSIMCounty() {
		if (TextUtils.isEmpty(m_sim_county_iso))
			return "";
		else
			return m_sim_county_iso;
	}

	/**
	 * 获取当前language
	 */
	public static Locale getCurrentLocale() {
		return mLocale;
	}

	public static boolean currentLanguageIsZH() {
		Configuration config = Utilities.getApplicationContext().getResources().getConfiguration();
		Locale locale = config.locale;
		// 获取系统语言
		String language = locale.getLanguage().toLowerCase();
		// Compares the language only, so zh_TW and zh_HK also return true.
		if (language.contains(Locale.CHINA.getLanguage().toLowerCase())) {
			return true;
		} else {
			return false;
		}
	}

}
