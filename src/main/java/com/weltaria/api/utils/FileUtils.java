/*
 * Returns a directory path for app files, preferring api/<app package> under mounted external
 * storage, created if missing, and otherwise the app's internal files directory.
 */
package com.weltaria.api.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.weltaria.common.UserApp;

import java.io.File;

public class FileUtils {
	
	private static final String TAG = "FileUtils";
	public static final String LOCATDIR = "api"; //保存外部存储的根文件夹
	
	/** get locat dir */
	public static String getLocatDirPath(){
		String ret = null;
		try {
			//如果手机插入了SD卡，而且应用程序具有访问SD的权限
			boolean isExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			if (isExist) {
				String appPkgName = UserApp.getAppPkgName(UserApp.curApp());
				ret = Environment.getExternalStorageDirectory().getPath() + File.separator +  LOCATDIR  + File.separator + appPkgName;
				File fp = new File(ret);
				if (!fp.exists()) {
					if (!fp.mkdirs()) {
						ret = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogD(TAG," e : "+e.getMessage());
		}
		// Covers unmounted storage, failed mkdirs and exceptions, since each leaves ret null.
		if(TextUtils.isEmpty(ret)){
			ret = UserApp.curApp().getFilesDir().getAbsolutePath();
		}
		return ret;
	}
}
