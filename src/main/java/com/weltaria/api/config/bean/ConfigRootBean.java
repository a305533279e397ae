/*
 * Root of the ad config: a status text, an integer adsVer and a list of AdsList entries.
 */
package com.weltaria.api.config.bean;

import java.util.List;

/** DbtAdsCfg.json 的根 */
public class ConfigRootBean {
	private String status;
	private int adsVer;
	/**
	 * DownLoaderUtil expects two archives for each entry here.
	 */
	private List<AdsList> adsList;

	public String getStatus() {
		return status;
	}

	public int getAdsVer() {
		return adsVer;
	}

	public List<AdsList> getAdsList() {
		return adsList;
	}
}
