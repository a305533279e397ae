/*
 * Turns ad data into ResponseData: stores each ad of a server reply as JSON text through
 * SqliteHelper, parses stored JSON with Gson, and builds a config ad from images in the extracted
 * language folder.
 */
package com.weltaria.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.weltaria.api.config.bean.AdsList;
import com.weltaria.api.file.ComAssetsFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtil {
	private static final String TAG = "ResponseUtil";

	/**
	 * 保存服务器返回的广告, 每条按其 apiID 与 positionType 存入本地库. status 不是 success 时抛出 SDKException.
	 */
	public static void saveResponseData(String result, Context ctx) throws SDKException, JSONException {
		JSONObject json = new JSONObject(result);
		// A missing status counts as failure; the exception carries msg, or the status text when
		// msg is absent.
		if (!"success".equals(json.optString("status"))) {
			throw new SDKException(json.optString("msg", json.optString("status")));
		}
		JSONArray ads = json.optJSONArray("ads");
		// A successful reply without an ads array stores nothing.
		if (ads == null) {
			return;
		}
		SqliteHelper sqlite = SqliteHelper.getInstance(ctx.getApplicationContext());
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			// getInt and getString throw JSONException for an ad lacking apiID or positionType,
			// and ads saved earlier from the same reply stay stored.
			sqlite.saveAdData(ad.getInt("apiID"), ad.getString("positionType"), ad.toString());
		}
	}

	public static ResponseData getDBTResponseData(JSONObject json) {
		// A new Gson per call; JSON keys must match field names such as adType and imgUrl, and
		// unknown keys are ignored.
		return new Gson().fromJson(json.toString(), ResponseData.class);
	}

	/**
	 * 配置中的广告 (apiID 21): 图片取自已解压的资源目录 adType+_ZH 或 adType+_EN, 按系统语言选择.
	 * 图片不存在时返回空列表.
	 */
	public static List<ResponseData> getApiResponseData(Context ctx, AdsList ads) {
		List<ResponseData> list = new ArrayList<ResponseData>();
		// Only a default language equal to zh selects _ZH; every other language, such as en or ja,
		// selects _EN.
		String lang = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage()) ? ComAssetsFile._ZH : ComAssetsFile._EN;
		File dir = new File(FileUtils.getLocatDirPath(), ads.getAdType() + lang);
		// String.valueOf turns a null name into the text "null", so a missing img looks up a file
		// literally named null.
		Bitmap img = readBitmap(new File(dir, String.valueOf(ads.getImg())));
		if (img == null) {
			Logger.LogD(TAG, "getApiResponseData no image in " + dir);
			return list;
		}
		ResponseData data = new ResponseData();
		data.adType = ResponseData.TYPE_IMAGE;
		data.img = img;
		// The sub image is optional and stays null when its file is absent.
		data.subImg = readBitmap(new File(dir, String.valueOf(ads.getSubImg())));
		data.clickUrl = ads.getClickUrl();
		data.packageName = ads.getPackageName();
		data.dbtApiResponse = true;
		list.add(data);
		return list;
	}

	private static Bitmap readBitmap(File file) {
		// isFile rules out missing paths and directories; decodeFile can still return null for
		// data it cannot decode.
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
