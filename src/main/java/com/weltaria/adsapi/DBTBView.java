/*
 * Banner variant of BaseView: the root layout and the ad image both fill this view with no
 * margins, and image placement, clicks and closing come from BaseView.
 */
package com.weltaria.adsapi;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.weltaria.api.base.BaseView;

/**
 * 横幅广告视图, 由适配器放进横幅布局.
 */
public class DBTBView extends BaseView {
	private static final String ADAPTERTYPE = "banner";

	public DBTBView(Activity activity, int apiID, String appID, String placementID) {
		// The delegate starts null, so status changes before setmListener is called are only
		// logged.
		super(activity, ADAPTERTYPE, apiID, appID, placementID, null);
	}

	@Override
	protected void addRootView(RelativeLayout relativeLayout) {
		addView(relativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}
}
