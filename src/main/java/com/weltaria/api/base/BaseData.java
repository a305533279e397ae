/*
 * Loads ad data for one position type, either from local storage or from the network, and hands it
 * to a BaseDataDelegate. request and requestFeed first fire a tracking URL, then either answer
 * from stored data or queue a Volley StringRequest. That request's success listener saves the
 * response through ResponseUtil and reads it back through readLocalData. Ad source apiID 21 is
 * served from the config held by DobestAdsManager rather than from the database. The Context,
 * position type and shared Volley queue set in the constructor are used by every call.
 */
package com.weltaria.api.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.api.config.DobestAdsManager;
import com.weltaria.api.config.bean.AdsList;
import com.weltaria.api.config.bean.ConfigRootBean;
import com.weltaria.api.utils.BaseDataDelegate;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.api.utils.ResponseUtil;
import com.weltaria.api.utils.SDKException;
import com.weltaria.api.utils.SqliteHelper;
import com.weltaria.api.utils.TrackUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseData {

	protected VolleySingleton volleySingleton;
	protected Context ctx;
	protected String positionType;
	/**
	 * positionType feeds every log line and every URL, track and database lookup, so one instance
	 * serves one position.
	 */
	public BaseData(Context context, String positionType) {
		this.ctx = context;
		this.positionType = positionType;
		volleySingleton = VolleySingleton.getInstance(context);
	}
	
	/**
	 * Joins the asset's lines with no separator, so line breaks are dropped. On an IOException the
	 * text read so far, possibly empty, is returned instead of an error.
	 */
	public String readAssestConfig(Context ctx, String fileName) {
		BufferedReader bf;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			AssetManager assetManager = ctx.getAssets();
			bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
			String line;

			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
			bf.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}

	/**
	 * Delivers at most one ResponseData. Tracking is sent before anything else, even when the
	 * result then comes from local data, and the listeners built below are used only on the
	 * network path.
	 */
	protected void request(final int apiID, String appID, String locationID, String trackUrl, final BaseDataDelegate delegate) {

		Logger.LogD(positionType, "-------------------开始请求"+ apiID +"广告平台的数据");
		TrackUtils trackUtils = new TrackUtils(ctx, volleySingleton, apiID, positionType);
		trackUtils.doTrack(trackUrl);
		
		Response.Listener<String> requestApiSuccess = new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {

				// 数据返回解析
				try {

					// The response is not parsed here: it is stored first and then read back
					// through readLocalData, so the delegate gets the same shape as for cached
					// data. If nothing can be read back, neither delegate callback runs.
					ResponseUtil.saveResponseData(result, ctx);
					ResponseData data = readLocalData(apiID, positionType);
					if(data != null){
						delegate.onRecieveSuccess(data);
					}
				} catch (SDKException e) {
					delegate.onRecieveFailed("SDK返回错误：" + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.onRecieveFailed("解析JSON错误");
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener requestApiFail = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				delegate.onRecieveFailed("API数据请求错误:" + error.getMessage());

			}
		};


		// Local data wins: a stored entry goes straight to the delegate, synchronously inside this
		// call, and no request is queued.
		ResponseData data = readLocalData(apiID, positionType);
		if(data == null){
			Logger.LogD(positionType, "本地数据为空，从服务器获取数据");
			RequestUtil dbtRequestUtil = new RequestUtil();
			String url = dbtRequestUtil.getURL(ctx, positionType, apiID, appID, locationID);
			StringRequest request = new StringRequest(url, requestApiSuccess, requestApiFail);

			volleySingleton.addToRequestQueue(request);
		}
		else{
			delegate.onRecieveSuccess(data);
		}
	}
	
	/**
	 * Same as request, but delivers a list, and the track URL is built here from the Track_request
	 * event instead of being passed in.
	 */
	protected void requestFeed(final int apiID, String appID, String locationID, final BaseDataDelegate delegate) {

		Logger.LogD(positionType, "-------------------开始请求"+ apiID +"广告平台的数据");
		TrackUtils trackUtils = new TrackUtils(ctx, volleySingleton, apiID, positionType);
		trackUtils.doTrack(RequestUtil.getDobestTrackURL(ctx, positionType, "Track_request", apiID));

		Response.Listener<String> requestApiSuccess = new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {

				// 数据返回解析
				try {

					ResponseUtil.saveResponseData(result, ctx);
					List<ResponseData> list = new ArrayList<>();
					// Collects entries by calling readLocalData again and again; the loop ends
					// only when a read returns null.
					while (true) {
						ResponseData data = readLocalData(apiID, positionType);
						if(data != null){
							list.add(data);
						}
						else{
							break;
						}
					}
					// An empty result is reported as a failure rather than as an empty success.
					if(list.size() > 0){
						delegate.onRecieveSuccess(list);
					}
					else{
						delegate.onRecieveFailed("SDK返回错误广告数量为0");
					}
				} catch (SDKException e) {
					delegate.onRecieveFailed("SDK返回错误：" + e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.onRecieveFailed("解析JSON错误");
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener requestApiFail = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				delegate.onRecieveFailed("API数据请求错误:" + error.getMessage());

			}
		};

		// Other sources go to the network without a local lookup first. apiID 21 is answered
		// synchronously from the config, and that list can be null or empty (see getResponseList).
		if(apiID != 21){
			RequestUtil dbtRequestUtil = new RequestUtil();
			String url = dbtRequestUtil.getURL(ctx, positionType, apiID, appID, locationID);
			StringRequest request = new StringRequest(url, requestApiSuccess, requestApiFail);

			volleySingleton.addToRequestQueue(request);
		}
		else{
			List<ResponseData> list = getResponseList(positionType);
			delegate.onRecieveSuccess(list);
		}
	}
	
	/**
	 * Returns null for the native position on database-backed sources, when the database has no
	 * entry, or when the stored text is not valid JSON; the JSON error is swallowed, so callers
	 * only see null.
	 */
	private ResponseData readLocalData(final int apiID, String positionType) {
		Logger.LogD(positionType, "读取本地数据 readLocalData apiID : " + apiID);
		ResponseData data = null;
		
		if(apiID == 21){
			data = getResponseData(positionType);
		}
		else{
			if(!TextUtils.equals(positionType, "native")){		
				String dbtAdInfo = SqliteHelper.getInstance(ctx.getApplicationContext()).getAdData(apiID, positionType);
				if (dbtAdInfo != null) {
					Logger.LogD(positionType, "读取本地数据");
					try {
						data = ResponseUtil.getDBTResponseData(new JSONObject(dbtAdInfo));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}
	
	
	/**
	 * Yields an ad only when the config produces exactly one. Zero or several give null, so
	 * request then treats apiID 21 as having no local data and queues a network request.
	 */
	private ResponseData getResponseData(String positionType) {
		List<ResponseData> list = getResponseList(positionType);
		ResponseData data = null;
		if(list != null && list.size() == 1){
			data = list.get(0);
		}
		return data;
	}

	/**
	 * Returns null when no config is loaded or its ad list is empty, an empty list when no entry's
	 * ad type equals positionType, and otherwise the list ResponseUtil builds from the matching
	 * entry.
	 */
	private List<ResponseData> getResponseList(String positionType) {
		List<ResponseData> list = null;
		ConfigRootBean configBean = DobestAdsManager.getInstance().getConfig(ctx);
		if(configBean != null){
			List<AdsList> adsLists = configBean.getAdsList();
			if(adsLists != null && adsLists.size() >= 1){
				list = new ArrayList<ResponseData>();
				for (int i = 0; i < adsLists.size(); i++) {
					AdsList data = adsLists.get(i);
					if(TextUtils.equals(positionType, data.getAdType())){

						// only the first entry of this ad type is used
						list = ResponseUtil.getApiResponseData(ctx, data);
						break;
					}
				}
			}
			else{
				Logger.LogD("getResponseData", "adsLists null");
			}
		}
		return list;
	}
	
}
