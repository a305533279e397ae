/*
 * Interstitial variant of BaseView that keeps the loaded bitmap until show() attaches this view
 * over the Activity's content, then lays out the image centered with margins on a translucent
 * backdrop. Closing removes it and reports onClosedAd.
 */
package com.weltaria.adsapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weltaria.api.base.BaseView;

/**
 * 插屏广告: request() 加载广告 (onRecievedSuccess), show() 在当前页面之上展示 (onDisplayed).
 */
public class DBTIView extends BaseView {
	private static final String ADAPTERTYPE = "interstitial";
	private Bitmap bitmap;

	public DBTIView(Activity activity, int apiID, String appID, String placementID) {
		super(activity, ADAPTERTYPE, apiID, appID, placementID, null);
	}

	@Override
	protected void addRootView(RelativeLayout relativeLayout) {
		// Alpha 0xB0 is 176 of 255, about 69% opaque black, dimming the page behind the ad.
		relativeLayout.setBackgroundColor(0xB0000000);
		addView(relativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Raw pixel margins around the centered image: 48 left and right, 96 top and bottom.
		lp.setMargins(48, 96, 48, 96);
		return lp;
	}

	/** 加载完成时只保存图片, show() 时才展示 */
	@Override
	protected void addImages(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void show() {
		// Until a request has delivered an image, bitmap is null, so show() reports a request
		// failure instead of displaying anything.
		if (bitmap == null) {
			setAdStatus(AdStatus.RequestFail, "插屏广告尚未加载");
			return;
		}
		((ViewGroup) ((Activity) ctx).findViewById(android.R.id.content)).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The base implementation adds image, logo, label and close button, then reports Displayed
		// and sends the show track.
		super.addImages(bitmap);
	}

	public void onClosedOrPassed(View view) {
		close();
	}
}
