/*
 * Holds the ad configuration as a process-wide singleton and keeps it current. initSDK does
 * nothing on the very first launch. On later launches with no config loaded, it reads the live
 * config file, unpacks bundled resources, sets up the downloader and schedules ReqTask every 600
 * seconds. Each run requests a fresh config, saves it to the backup file and may start resource
 * downloads. Only when the downloader reports completion is the backup copied over the live file
 * and promoted to mApiConfig, which getConfig exposes to readers such as BaseData.
 */
package com.weltaria.api.config;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.api.config.bean.AdsList;
import com.weltaria.api.config.bean.ConfigRootBean;
import com.weltaria.api.file.ComAssetsFile;
import com.weltaria.api.file.DownLoaderUtil;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DobestAdsManager {

	private static final String TAG = "API DobestAdsManager";
	private static String ApiConfigPath = "DbtAdsCfg.json";
	private static String ApiBackupConfigPath = "DbtAdsCfg_backup.json";
	/**
	 * Both keys default to true, so a missing value counts as first launch and as needing an
	 * update.
	 */
	private final static String KEY_API_FIRST_LOAD = "key_api_first_load";
	private final static String KEY_API_UPDATE_VERSION = "key_api_update_version";
	
	// Read and written by the scheduled task, the main thread and the download thread.
	private static volatile ConfigRootBean mApiConfig = null;
	private static volatile ConfigRootBean mApiBackupConfig = null;

	private static DobestAdsManager instance = null;

	/**
	 * Lazily creates the single manager; the class lock is taken only while instance is still
	 * null.
	 */
	public static DobestAdsManager getInstance() {
		if (instance == null) {
			synchronized (DobestAdsManager.class) {
				if (instance == null) {
					instance = new DobestAdsManager();
				}
			}
		}
		return instance;
	}

	
	public void initSDK(Context ctx) {
		// On first launch the flag is cleared and setup is skipped entirely, so no config is read
		// and no refresh scheduled until initSDK runs again with the stored flag false.
		boolean firstload = UserApp.curApp().getSharePrefParamBooleanValue(KEY_API_FIRST_LOAD, true);
		Logger.LogD(TAG, "initSDK firstload : " + firstload);
		if(firstload){
			UserApp.curApp().setSharePrefParamBooleanValue(KEY_API_FIRST_LOAD, false);
			return;
		}

		// Old resources are deleted once, while the update flag is still true, before the zip
		// assets are unpacked again below.
		boolean update = UserApp.curApp().getSharePrefParamBooleanValue(KEY_API_UPDATE_VERSION, true);
		if(update){
			ComAssetsFile.deleteOldSource();
			UserApp.curApp().setSharePrefParamBooleanValue(KEY_API_UPDATE_VERSION, false);
		}
		Logger.LogD(TAG, "initSDK mApiConfig is null ? : " + (mApiConfig == null));
		// Once a config has loaded, this check stops a second initSDK call from scheduling another
		// task. If the live file fails to parse, mApiConfig stays null and a later call repeats
		// the setup.
		if(mApiConfig == null){
			// Order matters: the request helper must exist before ReqTask calls requestConfig, and
			// the downloader before checkBackupConfig or loadApiZip use it.
			initRequestUtil(ctx);
			initConfig(ctx);
			initLocalImg(ctx);
			initBackupDowload(ctx);
			//定時更新配置信息
			ReqTask task = new ReqTask(ctx);
			// Initial delay 0 runs the first refresh at once on the executor's single thread, so
			// refreshes never overlap each other.
			service.scheduleAtFixedRate(task, 0, 600, TimeUnit.SECONDS);
		}

	}

	ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
	class ReqTask implements Runnable{

		private Context ctx;
		public ReqTask (Context context){
			ctx = context;
		}
		public void run() {

			// Exceptions are caught so one failed run does not cancel the schedule; a
			// ScheduledExecutorService suppresses later runs after a task throws.
			try {
				requestConfig(ctx);
				checkBackupConfig(ctx);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.LogD(TAG, "ReqTask Exception e : " + e.getMessage());
			}
		}
	}

	RequestUtil dbtRequestUtil;
	private void initRequestUtil(Context ctx) {
		dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(ctx);
	}
	
	private void initConfig(Context ctx) {
		mApiConfig = readApiConfig(ctx, ApiConfigPath);
	}
	
	private void initLocalImg(Context ctx) {
		ComAssetsFile.initZipFile(ctx);
	}
	
	DownLoaderUtil mDownLoaderUtil;
	private void initBackupDowload(final Context ctx) {
		mDownLoaderUtil = new DownLoaderUtil(ctx);
		mDownLoaderUtil.setCompleteListener(new DownLoaderUtil.CompleteListener() {
			@Override
			public void onComplete() {
				// The backup file's text is copied over the live file. Only if that write succeeds
				// does the in-memory config switch to the backup snapshot, so the file and
				// mApiConfig change together.
				boolean copyConfigSuccess = false;
				try {
					String content = ComAssetsFile.readFileContent(ctx, ApiBackupConfigPath);
					copyConfigSuccess = ComAssetsFile.writeFileContent(ApiConfigPath, content);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Logger.LogD(TAG, "download copyConfigSuccess=" + copyConfigSuccess);
				if(copyConfigSuccess){
					mApiConfig = mApiBackupConfig;
				}
			}
		});
	}

	/**
	 * Shares the manager's lock with the save in requestConfig. If either config is missing,
	 * nothing happens. Downloads restart when the backup version is higher (live 3, backup 5) or
	 * when the downloader value is not "8". With equal versions and "8", nothing is done.
	 */
	private synchronized void checkBackupConfig(final Context ctx) {
		mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
		if(mApiBackupConfig != null && mApiConfig != null){
			Logger.LogD(TAG, "checkBackupConfig config ver : " + mApiConfig.getAdsVer());
			Logger.LogD(TAG, "checkBackupConfig backup ver : " + mApiBackupConfig.getAdsVer());
			Logger.LogD(TAG, "checkBackupConfig download value : " + mDownLoaderUtil.getDownLoadValue());
			if(mApiConfig.getAdsVer() < mApiBackupConfig.getAdsVer() || !TextUtils.equals("8", mDownLoaderUtil.getDownLoadValue())){
				loadApiZip(ctx);
			}
		}
	}

	/**
	 * Ignores ctx; returns null before initConfig succeeds or after initSDK returned early on
	 * first launch.
	 */
	public ConfigRootBean getConfig(Context ctx) {
		return mApiConfig;
	}
	
	public ConfigRootBean getBackupConfig(Context ctx) {
		return mApiBackupConfig;
	}
	public String getConfigPath() {
		return ApiConfigPath;
	}
	
	public String getBackupConfigPath() {
		return ApiBackupConfigPath;
	}
	
	/**
	 * Any failure, a missing file or bad JSON, is logged and returned as null; Gson also returns
	 * null for empty content.
	 */
	private ConfigRootBean readApiConfig(Context ctx, String configPath) {
		ConfigRootBean data = null;
		try {
			String content = ComAssetsFile.readFileContent(ctx, configPath);
			// 將得到的 JSON 字串實體化為一個物件
			Gson gson = new Gson();

			data = gson.fromJson(content, ConfigRootBean.class);

		} catch (Exception e) {
			Logger.LogD(TAG, "readApiConfig e : " + e.getMessage());
		}
		return data;
	}
	
	/**
	 * Uses the helper created in initSDK with the splash position and apiID 21. The response
	 * arrives asynchronously, so this call only queues the request.
	 */
	private void requestConfig(final Context ctx) throws Exception {
		
		Response.Listener<String> configComplateListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String data) {
				Logger.LogD(TAG, "配置结果返回 data : " + data);
				boolean isSuccess = false;
				ConfigRootBean jsonBean = null;
				try {
					Gson gson = new Gson();
					jsonBean = gson.fromJson(data, ConfigRootBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.LogD(TAG, "Exception e : " + data);
				}

				// Only a parsed response with status "success" is saved, and only to the backup
				// file. The live config is replaced later, in the download completion listener.
				// Saved under the manager's lock, so checkBackupConfig never reads a half-written file.
				synchronized (DobestAdsManager.this) {
					if (jsonBean != null && TextUtils.equals(jsonBean.getStatus(), "success")) {
						try {
							isSuccess = ComAssetsFile.writeFileContent(ApiBackupConfigPath, data);
						} catch (IOException e) {
							e.printStackTrace();
							Logger.LogD(TAG, "IOException e : " + e);
						}
						Logger.LogD(TAG, "配置结果返回 isSuccess : " + isSuccess);
						if (isSuccess) {
							mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
							// Downloads start here directly, so a new backup does not wait for the
							// next checkBackupConfig run.
							loadApiZip(ctx);
						}
					}
				}

			}

		};

		Response.ErrorListener configErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.LogD(TAG, "requestConfig onErrorResponse : " + error);

			}
		};

		String url = dbtRequestUtil.getURL(ctx, "splash", 21, "1", "1");
		Logger.LogD(TAG, "requestConfig url : " + url);
		StringRequest request = new StringRequest(url, configComplateListener, configErrorListener);
		VolleySingleton.getInstance(ctx).addToRequestQueue(request);
	}
	
	
	/**
	 * Expects mApiBackupConfig to be loaded. It resets the downloader value to 0, then queues the
	 * getResUrlCn and getResUrlEn archives for each entry, stored under the ad type plus
	 * ComAssetsFile._ZH or _EN.
	 */
	private void loadApiZip(Context ctx) {
		List<AdsList> adsList = mApiBackupConfig.getAdsList();
		if(adsList != null && adsList.size() >= 1){
			mDownLoaderUtil.setDownLoadValue(0);
			for (int i = 0; i < adsList.size(); i++) {
				AdsList ads = adsList.get(i);
				mDownLoaderUtil.unPackLoadZip(ctx, ads.getResUrlCn(), ads.getAdType()+ComAssetsFile._ZH);
				mDownLoaderUtil.unPackLoadZip(ctx, ads.getResUrlEn(), ads.getAdType()+ComAssetsFile._EN);
			}
		}
	}
	
	
}
