/*
 * Loads the AdsContant.properties asset once and answers string and boolean lookups from it,
 * falling back to the caller's default when a key is absent.
 */
package com.weltaria.ad;

import com.weltaria.common.UserApp;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets 中的广告配置 AdsContant.properties (各平台 ID, 开关和服务器地址).
 */
public class AdsContantReader {
	private static final String CONTANT_FILE = "AdsContant.properties";
	private static Properties contants = null;

	/**
	 * Synchronized so concurrent first lookups load the file once; on failure the uncached,
	 * possibly empty Properties is still returned, so lookups fall back to their defaults.
	 */
	private static synchronized Properties getContants() {
		if (contants != null) {
			return contants;
		}
		Properties props = new Properties();
		try {
			InputStream in = UserApp.curApp().getAssets().open(CONTANT_FILE);
			props.load(in);
			in.close();
			contants = props;
		} catch (Exception e) {
			// 读取失败时不缓存, 下次再读
			UserApp.LogD("AdsContantReader", "read " + CONTANT_FILE + " failed: " + e);
		}
		return props;
	}

	public static String getAdsContantValueString(String key, String defValue) {
		return getContants().getProperty(key, defValue);
	}

	public static boolean getAdsContantValueBool(String key, boolean defValue) {
		String value = getContants().getProperty(key);
		// Boolean.parseBoolean accepts only "true" in any case, so a present value such as "1" or
		// "yes" gives false, not the default.
		return value == null ? defValue : Boolean.parseBoolean(value.trim());
	}
}
