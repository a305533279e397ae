/*
 * Builds the full-screen splash ad on a dimmed root layer. When data.getDbtApiResponse() is true,
 * it shows the main image, an optional centered sub image and an ad label. Otherwise it shows a
 * plain full-screen image with a logo, an ad label, a close button and a touch listener. Both
 * branches call super.addImages(null) only after their views are added. Assembled image-and-text
 * or text-only ads are rejected with RequestFail.
 */
package com.weltaria.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.Logger;
import com.weltaria.common.BaseActivityHelper;

public class SplashView extends BaseView {


	/**
	 * Passed to the base constructor as the adapter type and reused as the tag for every log line
	 * here.
	 */
	private static final String ADAPTERTYPE = "splash";

	public SplashView(Context ctx, int apiID, String appID, String locationID, DBTDelegate dbtDelegate) {
		super(ctx, ADAPTERTYPE, apiID, appID, locationID, dbtDelegate);
	}
	
	@Override
	protected void addRootView(RelativeLayout relativeLayout) {
		RelativeLayout.LayoutParams lpRootEx = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// ARGB 0xB0 alpha is 176/255, about 69% opaque black behind the ad.
		this.rootView.setBackgroundColor(0xB0000000);
		this.addView(this.rootView, lpRootEx);
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Full size with CENTER_IN_PARENT and zero margins makes the HTML content cover the whole
		// root area.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);
		return lp;
	}

	@Override
	protected void addImages(Bitmap bitmap) {
		Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
		// Both branches pass null to the base method, so the base class never receives this bitmap
		// from here.
		if (data.getDbtApiResponse()) {
			addDbtView(bitmap);
			super.addImages(null);

		}else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			lp.setMargins(0, 0, 0, 0);

			ImageView imageView = new ImageView(ctx);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ScaleType.FIT_XY);
			// Both branches give the main image the same id, and the image view itself is passed
			// to addLogo and addCloseButton.
			imageView.setId(100);
			imageView.setPadding(0, 0, 0, 0);
			rootView.addView(imageView, lp);

			addLogo(imageView);
			addAdsFont();

			addCloseButton(imageView);
			imageView.setOnTouchListener(onTouchListener);
			super.addImages(null);
		}
	}
	
	private void addDbtView(Bitmap bitmap) {

		// Views added later to the same RelativeLayout draw above earlier ones, so the sub image
		// sits over the main image.
		addDbtImages(bitmap);
		
		Bitmap subBmp = data.getsubImgView();
		
		// A null sub image is skipped, leaving only the main image, close button and ad label.
		if(subBmp!=null) { 
			addDbtSubImg(subBmp);
		}
		addAdsFont();
	}
	
	private void addDbtImages(Bitmap bitmap) {
		Logger.LogD(ADAPTERTYPE, " addDbtImages");
		ImageView imageView = new ImageView(ctx);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setId(100);
		imageView.setPadding(0, 0, 0, 0);
		imageView.setOnTouchListener(onTouchListener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootView.addView(imageView, lp);
		
		addCloseButton(imageView);
	}
	
	private void addDbtSubImg(Bitmap subBmp) {
		Logger.LogD(ADAPTERTYPE, " addDbtSubImg");
		// WRAP_CONTENT keeps the sub image at its resized pixel size, centered over the full-screen
		// image.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		ImageView subImageView = new ImageView(ctx);
		subImageView.setImageBitmap(resizeSubImage(subBmp));
		subImageView.setScaleType(ScaleType.FIT_XY);
		subImageView.setPadding(0, 0, 0, 0);
		subImageView.setOnTouchListener(onTouchListener);
		rootView.addView(subImageView, lp);
		
	}
	
	@Override
	protected void doImageTxt(Bitmap bitmap) {
		// Splash only takes pure image creatives, so these paths report a request failure and
		// build no view.
		setAdStatus(AdStatus.RequestFail, "开屏暂不支持使用图文拼装广告");
	}

	@Override
	protected void doTxt() {
		setAdStatus(AdStatus.RequestFail, "开屏暂不支持使用文本拼装广告");
	}

	/**
	 * Scales uniformly by the smaller screen-to-image ratio times 0.9, so the result fits within
	 * 90% of the screen on both axes. For a 1080x1920 screen and a 600x400 image, sX is 1.8 and sY
	 * is 4.8, so s is 1.62 and the result is 972x648.
	 */
	private Bitmap resizeSubImage(Bitmap rawBitmap) {
		int w = rawBitmap.getWidth();
    	int h = rawBitmap.getHeight();
    	Logger.LogD(ADAPTERTYPE, "resizeSubImage width : "+w+" height : "+h);
    	
		int screenWidth = BaseActivityHelper.getScreenWidth(ctx);
		int screenHeigh = BaseActivityHelper.getScreenHeight(ctx);
		float sX = (float) screenWidth / w;
		float sY = (float) screenHeigh / h;
		float s;
		if (sX < sY) {
			s = (float) (sX * 0.9D);
		} else {
			s = (float) (sY * 0.9D);
		}
		Matrix matrix = new Matrix();
		matrix.postScale(s, s);
		
		// The scaled copy is returned and rawBitmap itself is not modified.
		Bitmap finalBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, w, h, matrix, true);
		Logger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : "+finalBitmap.getWidth()+" getHeight : "+finalBitmap.getHeight());
		return finalBitmap; 
	}
}
