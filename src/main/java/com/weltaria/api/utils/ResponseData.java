/*
 * One ad as used by BaseView: server ads are filled from JSON, and config ads are built by
 * ResponseUtil with their bitmaps already decoded. Fields are package-private so ResponseUtil can
 * set them directly.
 */
package com.weltaria.api.utils;

import android.graphics.Bitmap;

/**
 * 一条 API 广告. 服务器广告由 Gson 从保存的 JSON 生成; 配置广告 (DBT) 的图片已从本地资源读出.
 */
public class ResponseData {
	/**
	 * BaseView treats type 3 as unsupported and type 2 as its image only, and draws any other
	 * value as an image.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_IMAGE_TXT = 2;
	public static final int TYPE_TXT = 3;

	int adType;
	String imgUrl;
	String clickUrl;
	String packageName;
	String trackUrl;
	/**
	 * Gson skips transient fields by default, so server ads have null images and dbtApiResponse
	 * false.
	 */
	transient Bitmap img;
	transient Bitmap subImg;
	transient boolean dbtApiResponse;

	public int getAdType() {
		return adType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/** 已读出的广告图片, 没有时由 imgUrl 下载 */
	public Bitmap getImg() {
		return img;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	/** 下载类广告要安装的包名, 其他广告为空 */
	public String getDownloadPackageName() {
		return packageName;
	}

	public String getTrackUrl() {
		return trackUrl;
	}

	public boolean getDbtApiResponse() {
		return dbtApiResponse;
	}

	public Bitmap getsubImgView() {
		return subImg;
	}
}
