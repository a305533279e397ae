/*
 * Read-only bean for one config entry: per-language resource package URLs plus the image names and
 * click data for that package.
 */
package com.weltaria.api.config.bean;

/**
 * 配置中一个广告类型的广告: 资源包地址 (中文, 英文), 包中的图片名与点击信息.
 */
public class AdsList {
	private String adType;
	private String resUrlCn;
	private String resUrlEn;
	/**
	 * img and subImg are file names that ResponseUtil.getApiResponseData looks up inside the
	 * extracted adType_ZH or adType_EN folder.
	 */
	private String img;
	private String subImg;
	private String clickUrl;
	private String packageName;

	public String getAdType() {
		return adType;
	}

	public String getResUrlCn() {
		return resUrlCn;
	}

	public String getResUrlEn() {
		return resUrlEn;
	}

	public String getImg() {
		return img;
	}

	public String getSubImg() {
		return subImg;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getPackageName() {
		return packageName;
	}
}
