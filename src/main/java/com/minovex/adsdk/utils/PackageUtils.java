/*
 * Gathers app and device facts: package name and version from a lazily cached PackageInfo, plus
 * device class, OS level, RAM, language and SIM country. The getters that can fail return a
 * fallback ("", "mobile", -1 or the locale country) instead of throwing.
 */
package com.minovex.adsdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import com.minovex.adsdk.debug.AdDebugManager;

public class PackageUtils {
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Filled once by initPackageInfo and shared by both version getters. It stays null after a
	 * failed lookup, so the next call tries again.
	 */
	private static PackageInfo sPackageInfo;

	public static String getAppVersionCode(Context context) {
		initPackageInfo(context);
		if (sPackageInfo == null) {
			return "";
		}

		long versionCode;
		// From Android P onward, getLongVersionCode also carries versionCodeMajor in its high 32
		// bits; with no major set, a versionCode of 42 gives "42".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			versionCode = sPackageInfo.getLongVersionCode();
		} else {
			versionCode = sPackageInfo.versionCode;
		}

		return "" + versionCode;
	}

	public static String getAppVersionName(Context context) {
		initPackageInfo(context);
		if (sPackageInfo == null) {
			return "";
		}

		return sPackageInfo.versionName;
	}

	public static String getDevice(Context context) {
		String device = "mobile";
		try {
			UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
			if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
				return "other";
			} else {
				// Both LARGE and XLARGE count as tablet because the masked size is compared with
				// >=, and television mode is checked before size. A missing service throws inside
				// the try, which falls through to "mobile".
				if ((Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
					return "tablet";
				} else {
					return "mobile";
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return device;
	}

	public static int getDeviceOS() {
		return Build.VERSION.SDK_INT;
	}

	public static double getDeviceRAM(Context context) {
		// A positive debug RAM from AdDebugManager replaces the measured value and is returned unchanged.
		if (AdDebugManager.get().getDebugRam() > 0) {
			return AdDebugManager.get().getDebugRam();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager == null) {
				return -1;
			}
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// totalMem is in bytes and is divided by 1,000,000, giving decimal megabytes:
			// 4,000,000,000 bytes gives 4000.0. The float arithmetic keeps only about seven
			// significant digits.
			return (1.0f * memoryInfo.totalMem / 1000000);
		}

		return -1;
	}

	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}

	public static String getSimCountry(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String countryCode = tm.getSimCountryIso(); //获取sim国家码
				// A null or empty SIM code falls through to the locale country, which Locale
				// returns in upper case, while the SIM ISO code is lower case.
				if (!TextUtils.isEmpty(countryCode)) {
					return countryCode;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return Locale.getDefault().getCountry();
	}

	private static void initPackageInfo(Context context) {
		if (sPackageInfo == null) {
			try {
				sPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			} catch (PackageManager.NameNotFoundException e) {
				sPackageInfo = null;
			}
		}
	}

	public static boolean isApkInRelease(Application context) {
		try {
			// True when FLAG_DEBUGGABLE is clear; any exception, such as from a null application,
			// gives false.
			return 0 == (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
		} catch (Throwable throwable) {
			return false;
		}
	}
}
