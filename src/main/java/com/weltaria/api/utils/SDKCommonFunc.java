/*
 * Small device checks: whether a package is installed and whether this app's process is in the
 * foreground.
 */
package com.weltaria.api.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class SDKCommonFunc {

	public static boolean checkInstallPkg(Context ctx, String pkg) {
		if (TextUtils.isEmpty(pkg)) {
			return false;
		}
		try {
			// Flag 0 asks for basic info only; the lookup succeeding is the sole signal that the
			// package exists.
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 本应用是否在前台 */
	public static boolean isForeground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Matches only the process named exactly like the package, so secondary processes
			// named pkg:suffix are skipped.
			if (info.processName.equals(ctx.getPackageName())) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
