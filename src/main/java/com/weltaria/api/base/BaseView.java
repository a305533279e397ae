/*
 * request() asks BaseData for one ad; on success the ResponseData is stored and either its already
 * read image is used or imgUrl is fetched through the shared Volley queue, after which showAd
 * reports RequestSuccess and routes by ad type. Image ads are laid out in rootView with a logo,
 * label and close button; a touch release on the image reports and tracks a click, and close()
 * detaches the view. Every status goes through setAdStatus, which logs it and forwards it to the
 * DBTDelegate when one is set.
 */
package com.weltaria.api.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.api.utils.BaseDataDelegate;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.DownLoadUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.api.utils.TrackUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * API 广告视图的基类: request() 通过 BaseData 取一条广告, 下载图片后按广告类型交给
 * addImages / doImageTxt / doTxt 展示, 并把请求, 展示, 点击和关闭报告给 DBTDelegate.
 */
public abstract class BaseView extends RelativeLayout {
	private static final String TAG = "API BaseView";
	/** assets 中的广告平台标志 */
	private static final String LOGO = "dbt_logo.png";

	/**
	 * Each value maps to exactly one DBTDelegate callback in setAdStatus.
	 */
	public enum AdStatus {
		RequestSuccess, RequestFail, Displayed, Clicked, Closed
	}

	protected Context ctx;
	protected String adapterType;
	protected int apiID;
	protected String appID;
	protected String locationID;
	protected RelativeLayout rootView;
	/**
	 * Set on request success; showAd, addImages and clickAd read it, so they rely on a request
	 * having succeeded first.
	 */
	protected ResponseData data;
	protected DBTDelegate dbtDelegate;
	/**
	 * Built in the constructor on the shared queue; events are tracked under apiID with
	 * adapterType as the position type.
	 */
	protected TrackUtils trackUtils;

	public BaseView(Context ctx, String adapterType, int apiID, String appID, String locationID, DBTDelegate dbtDelegate) {
		super(ctx);
		this.ctx = ctx;
		this.adapterType = adapterType;
		this.apiID = apiID;
		this.appID = appID;
		this.locationID = locationID;
		this.dbtDelegate = dbtDelegate;
		trackUtils = new TrackUtils(ctx, VolleySingleton.getInstance(ctx), apiID, adapterType);
		rootView = new RelativeLayout(ctx);
		// Runs inside the BaseView constructor, before subclass field initializers, so an
		// addRootView override must not rely on the subclass's own instance fields.
		addRootView(rootView);
	}

	protected abstract void addRootView(RelativeLayout relativeLayout);

	protected abstract RelativeLayout.LayoutParams getHtmlLayoutParams();

	public void setmListener(DBTDelegate listener) {
		dbtDelegate = listener;
	}

	public void request() {
		// Passes the Track_request URL built from adapterType and apiID along with the ad
		// identifiers.
		new BaseData(ctx, adapterType).request(apiID, appID, locationID,
				RequestUtil.getDobestTrackURL(ctx, adapterType, "Track_request", apiID), new BaseDataDelegate() {
					@Override
					public void onRecieveSuccess(ResponseData responseData) {
						data = responseData;
						loadImage();
					}

					// The list callback is empty, so a result delivered that way shows nothing and
					// reports no status.
					@Override
					public void onRecieveSuccess(List<ResponseData> list) {
					}

					@Override
					public void onRecieveFailed(String error) {
						setAdStatus(AdStatus.RequestFail, error);
					}
				});
	}

	/** 配置广告的图片已读出, 文本广告没有图片, 其他广告下载 imgUrl */
	private void loadImage() {
		// Config ads already carry a bitmap and text ads need none, so both skip the download; a
		// text ad without an image reaches showAd with null.
		if (data.getImg() != null || data.getAdType() == ResponseData.TYPE_TXT) {
			showAd(data.getImg());
			return;
		}
		// Max width and height of 0 make Volley decode at full size, so CENTER_INSIDE has no limit
		// to fit into.
		ImageRequest imageRequest = new ImageRequest(data.getImgUrl(), new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				showAd(bitmap);
			}
		}, 0, 0, ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setAdStatus(AdStatus.RequestFail, "图片下载失败:" + error);
			}
		});
		// Volley delivers the listener callbacks on the main thread, so showAd can add views
		// directly.
		VolleySingleton.getInstance(ctx).addToRequestQueue(imageRequest);
	}

	private void showAd(Bitmap bitmap) {
		// RequestSuccess is reported before any view is added; for DBTIView the delegate learns of
		// the load while the image is only stored.
		setAdStatus(AdStatus.RequestSuccess, null);
		if (data.getAdType() == ResponseData.TYPE_TXT) {
			doTxt();
		} else if (data.getAdType() == ResponseData.TYPE_IMAGE_TXT) {
			doImageTxt(bitmap);
		} else {
			// Any adType other than 3 (text) or 2 (image-text), including 1 and unknown values, is
			// drawn as an image.
			addImages(bitmap);
		}
	}

	/**
	 * 有图片时按 getHtmlLayoutParams 铺上图片, 标志, 广告字样和关闭按钮; 然后报告展示并上报.
	 * 子类自己铺好视图后以 null 调用.
	 */
	protected void addImages(Bitmap bitmap) {
		// A null bitmap skips the layout but still reports Displayed and sends the show track.
		if (bitmap != null) {
			ImageView imageView = new ImageView(ctx);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ScaleType.FIT_XY);
			// The fixed id 100 is the anchor that addLogo and addCloseButton align their rules to.
			imageView.setId(100);
			// A touch listener, not a click listener, drives clickAd, and it consumes every event
			// on the image.
			imageView.setOnTouchListener(onTouchListener);
			rootView.addView(imageView, getHtmlLayoutParams());
			addLogo(imageView);
			addAdsFont();
			addCloseButton(imageView);
		}
		setAdStatus(AdStatus.Displayed, null);
		// The ad's trackUrl, when present, decides where TrackUtils sends this event.
		trackUtils.doTrack(data, "show");
	}

	/** 图文广告只展示图片 */
	protected void doImageTxt(Bitmap bitmap) {
		addImages(bitmap);
	}

	protected void doTxt() {
		// Text ads end as a failure after showAd has already reported RequestSuccess, so the
		// delegate sees both, in that order.
		setAdStatus(AdStatus.RequestFail, "暂不支持文本广告");
	}

	protected void addLogo(View anchor) {
		ImageView logo = new ImageView(ctx);
		try {
			InputStream in = ctx.getAssets().open(LOGO);
			logo.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			Logger.LogD(TAG, "addLogo e : " + e);
			// A missing or unreadable logo asset only skips the logo; the label and close button
			// are still added.
			return;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the logo at the anchor's bottom-right corner, over the image.
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.getId());
		lp.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
		rootView.addView(logo, lp);
	}

	protected void addAdsFont() {
		TextView adsFont = new TextView(ctx);
		adsFont.setText("广告");
		adsFont.setTextSize(10);
		adsFont.setTextColor(Color.WHITE);
		adsFont.setBackgroundColor(0x80000000);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligned to rootView's bottom-left, not to the image, so with DBTIView's margins the
		// label sits outside the image.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rootView.addView(adsFont, lp);
	}

	protected void addCloseButton(View anchor) {
		TextView closeButton = new TextView(ctx);
		closeButton.setText("关闭");
		closeButton.setTextColor(Color.WHITE);
		closeButton.setBackgroundColor(0x80000000);
		// Padding values are raw pixels.
		closeButton.setPadding(16, 8, 16, 8);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_TOP, anchor.getId());
		lp.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
		rootView.addView(closeButton, lp);
	}

	/** 移除广告并报告关闭 */
	public void close() {
		// Detaching only when attached lets close() run before show() or more than once and still
		// report Closed each time.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		setAdStatus(AdStatus.Closed, null);
	}

	protected OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP triggers a click, so one tap gives one click; returning true keeps
			// the gesture's later events coming to this listener.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				clickAd();
			}
			return true;
		}
	};

	/** 上报点击, 下载类广告开始下载, 其他广告打开落地页 */
	private void clickAd() {
		setAdStatus(AdStatus.Clicked, null);
		trackUtils.doTrack(data, "click");
		// A non-empty package name marks a download ad and hands clickUrl to DownLoadUtils;
		// otherwise a non-empty clickUrl opens in an outside Activity; with neither, the click is
		// only reported and tracked.
		if (!TextUtils.isEmpty(data.getDownloadPackageName())) {
			new DownLoadUtils(ctx, data.getClickUrl(), data, trackUtils).downloadAPK();
		} else if (!TextUtils.isEmpty(data.getClickUrl())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getClickUrl()));
			// Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	protected void setAdStatus(AdStatus status, String msg) {
		Logger.LogD(adapterType, "setAdStatus " + status + (msg == null ? "" : " : " + msg));
		// The log line is written first, so statuses are recorded even with no delegate.
		if (dbtDelegate == null) {
			return;
		}
		switch (status) {
		case RequestSuccess:
			dbtDelegate.onRecievedSuccess(this);
			break;
		case RequestFail:
			dbtDelegate.onRecieveFailed(this, msg);
			break;
		case Displayed:
			dbtDelegate.onDisplayed(this);
			break;
		case Clicked:
			dbtDelegate.onClicked(this);
			break;
		case Closed:
			dbtDelegate.onClosedAd(this);
			break;
		}
	}
}
