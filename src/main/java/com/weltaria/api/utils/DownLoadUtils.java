/*
 * Downloads an APK through the system DownloadManager, opens the package installer on the file,
 * and reports each step through TrackUtils. downloadAPK launches the target app if it is already
 * installed, installs the file if it is already at the destination, and otherwise registers a
 * completion receiver and enqueues the download. When the completion broadcast arrives,
 * checkDownloadStatus reads the task by mTaskId and, on success, calls installAPK. installAPK
 * registers a package-added/replaced receiver and starts a one-second timer. track unregisters
 * receivers and stops the timer as outcomes arrive, and clear stops the timer and drops the
 * context.
 */
package com.weltaria.api.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.weltaria.common.UserApp;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownLoadUtils {
	
	private DownloadManager downloadManager;
	/**
	 * Static, so every instance shares it; each constructor overwrites it with the app's external
	 * Downloads folder plus a separator.
	 */
	private static String downloadRootDir = null;
	private String url; 
	private String fileName;
	private Context ctx;
	/**
	 * Id returned by enqueue; checkDownloadStatus filters on it so only this instance's task is
	 * read.
	 */
	private long mTaskId;
	/**
	 * Package name read from the downloaded archive in installAPK; receiverInstall compares
	 * broadcast package names against it.
	 */
	private String packageName;
	private TrackUtils trackUtils;
	private boolean isInstallFinish = false;
	private boolean isDownloadFinish = false;
	private Timer mInstallTimer;
	/**
	 * Counts timer ticks spent in the foreground; at one tick per second, 30 gives about 30
	 * foreground seconds before the install receiver is dropped.
	 */
	private int foregroundCount = 30;
	private TimerTask mInstallTimerTask;
	private ResponseData data;
	private final String KEY_LOAD_SUM = "key_load_sum";
	/**
	 * checkDownloadFail compares the stored KEY_LOAD_SUM counter against this.
	 */
	private final int SUM_COUNT = 2;
	
	public DownLoadUtils(Context ctx, String url, ResponseData data, TrackUtils trackUtils){
		this.ctx = ctx;
		this.url = url;
		this.trackUtils = trackUtils;
		this.data = data;
		// Takes the text after the last '/', so "a/b/app.apk" gives "app.apk"; with no slash,
		// lastIndexOf returns -1 and the whole URL is used.
		fileName = url.substring(url.lastIndexOf('/')+1);
		Logger.LogD("API","installAPK url: "+url);
		Logger.LogD("API","installAPK fileName : "+fileName);
		downloadRootDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
	}
	
	public void downloadAPK(){
		String dlpkg = data.getDownloadPackageName();
		if (SDKCommonFunc.checkInstallPkg(ctx, dlpkg)) {
    		track("download_open");
    		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(dlpkg);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setAction(Intent.ACTION_MAIN);
    		// ctx must be an Activity here; the cast fails for any other Context.
    		if (ctx != null && !((Activity)ctx).isFinishing()) {
    			((Activity)ctx).startActivity(intent);
    		}
    	} else {
			String downloadPath = downloadRootDir + fileName;
			File file = new File(downloadPath);
			// A file already at the destination is installed directly with isDownload false, and
			// no download or download tracking happens.
			if(file.exists()){
				Logger.LogD("API","下载文件已经存在，不重复下载");
				installAPK(file, false);
			}else{
				try {
					//开始下载APK文件
					Toast.makeText(ctx, "开始下载", 200).show();
					track("download_begin");
					// Registered before enqueue so the completion broadcast cannot arrive before
					// the receiver is listening; this also starts the stalled-download check.
					registerDownLoadReceiver();
					
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setAllowedOverRoaming(false);
					// Same path as checked above and rebuilt in checkDownloadStatus, so the
					// finished file is found by both.
					request.setDestinationUri(Uri.fromFile(file));
		            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		            request.setMimeType(mimeString);
		            request.setVisibleInDownloadsUi(true);
					request.setTitle(fileName);
					request.setDescription("");
		            downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
					// The id is kept for the status query made when the completion broadcast
					// arrives.
					mTaskId = downloadManager.enqueue(request);
				} catch (Exception e) {
					Logger.LogD("API","下载异常"+e.getMessage());
					track("download_fail");
				}
			}
		}
	}
	
	private void checkDownloadStatus(Context context){
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(mTaskId);//筛选下载任务，传入任务ID
		Cursor c = downloadManager.query(query);
		// If no row matches mTaskId, nothing is tracked, but the cursor is still closed.
		if(c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Logger.LogD("API",">>>下载暂停");
				track("download_fail");
			case DownloadManager.STATUS_PENDING:
				Logger.LogD("API",">>>下载延迟");
			case DownloadManager.STATUS_RUNNING:
				Logger.LogD("API",">>>正在下载");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Logger.LogD("API",">>>下载完成");
				//下载完成安装APK
				String downloadPath = downloadRootDir + fileName;
				// Tracking download_access also unregisters the download receiver, before the
				// installer is opened.
				track("download_access");
				installAPK(new File(downloadPath), true);
				break;
			case DownloadManager.STATUS_FAILED:
				Logger.LogD("API",">>>下载失败");
				track("download_fail");
				break;
			}
		}
		c.close();
	}
	
	 protected void installAPK(File file, boolean isDownload) { 
		if(file.exists()){
			try {
		        Logger.LogD("API","installAPK : "+file.getPath());
		        registerInstallReceiver();
		        packageName = getInstallPackageName(ctx, file.getAbsolutePath());
		        Intent intent = new Intent(Intent.ACTION_VIEW);      
		        // Android 7 起 file:// 不能交给安装器, 改用 FileProvider 的 content:// 并授权读取
		        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file) : Uri.parse("file://" + file.toString());
		        intent.setDataAndType(uri, "application/vnd.android.package-archive");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        Bundle bundle=new Bundle();
		        bundle.putString("pkg", packageName);
		        intent.putExtra("bundle", bundle);
		        if(ctx != null){
		            ctx.startActivity(intent);
		        }
			} catch (Exception e) {
				Logger.LogD("API","安装异常"+e.getMessage());
			}
	      // Runs even when startActivity threw, so the timer may release the install receiver
	      // after about 30 foreground seconds.
	      startInstallTimer();
		}else{
	       Logger.LogD("API","文件不存在:"+file.getPath());
		}
	}
	
	/**
	 * Returns false when a pending, paused or running download has exactly this URI, and true
	 * otherwise, including when the query throws.
	 */
	public boolean downloadTask(Context context,String downUrl){
		try{
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			// The status constants are bit flags, so OR-ing them matches any of the three states.
			query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED  | DownloadManager.STATUS_RUNNING);
			Cursor c =downloadManager.query(query);
			while(c.moveToNext()){ //有在下载的任务
				String uriString =c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));		
				if(downUrl.equals(uriString)){
					c.close();
					return false;
				}
			}
			c.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public String getInstallPackageName(Context context, String archiveFilePath){
		String packageName = null;
		final PackageManager pm = context.getPackageManager();
		// Returns null for a file that cannot be parsed as an APK, which leaves packageName null.
		PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		if(packageInfo != null){
			final ApplicationInfo info = packageInfo.applicationInfo;
			packageName = info.packageName;
		}
		return packageName;
	}
	
	private void track(String type){
		if(trackUtils != null && data != null){
			Logger.LogD("API","下载类App上报："+type);
			trackUtils.doTrack(data, type);
			// Download outcomes end download listening; an install confirmation marks install done
			// and ends install listening and the timer.
			if("download_fail".equals(type) || "download_access".equals(type)){
				unregisterDownLoadReceiver();
			}else if("download_install".equals(type)){
				isInstallFinish = true;
				unregisterInstallReceiver();
				stopInstallTimer();
			}
		}else{
			Logger.LogD("API", "下载类上报对象错误，请程序员检查代码.");
		}
	} 
	
	/*注册receiver*/
	private void registerDownLoadReceiver(){
		// The receiver field is nulled after unregistering, so once a download outcome is tracked,
		// later calls on this instance register nothing.
		if(receiverDownload!=null){
			Logger.LogD("API", "注册下载广播");
			IntentFilter filterDownload = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE); //动态注册下载广播监听
			if(ctx!=null){
				ctx.registerReceiver(receiverDownload,filterDownload);
				// Reset before the delayed check is posted, since that check only counts while
				// this is still false.
				isDownloadFinish = false;
				checkDownloadFail();
			}
		}
	}
	
	/*解绑receiver*/
	private void unregisterDownLoadReceiver(){
		if(receiverDownload!=null){
			Logger.LogD("API", "解绑下载广播");
			if(ctx!=null){
				ctx.unregisterReceiver(receiverDownload); //解绑定
			}
			// Nulling prevents a second unregisterReceiver call, which would throw for a receiver
			// no longer registered.
			receiverDownload = null;
		}
	}
	
	/*注册receiver*/
	private void registerInstallReceiver(){
		if(receiverInstall!=null){
			Logger.LogD("API", "注册安装广播");
			IntentFilter filterInstall = new IntentFilter();
			filterInstall.addAction(Intent.ACTION_PACKAGE_ADDED);
			filterInstall.addAction(Intent.ACTION_PACKAGE_REPLACED);
			// Package broadcasts carry package: data URIs, so without this scheme the filter
			// matches none of them.
			filterInstall.addDataScheme("package");
			if(ctx!=null){
				ctx.registerReceiver(receiverInstall,filterInstall);				
			}
		}
	}
	
	/*解绑receiver*/
	private void unregisterInstallReceiver(){
		if(receiverInstall!=null){
			Logger.LogD("API", "解绑安装广播");
			if(ctx!=null){
				ctx.unregisterReceiver(receiverInstall);
			}
			receiverInstall = null;
		}
	}
	
	private  BroadcastReceiver receiverDownload = new BroadcastReceiver(){
		 @Override
		 public void onReceive(Context ctx, Intent intent) {
			 Logger.LogD("API", " receiverDownload  ");
			 isDownloadFinish = true;
			 // Any completion broadcast resets the stalled-download counter to zero.
			 UserApp.curApp().setSharePrefParamIntValue(KEY_LOAD_SUM, 0);
			 if(intent!=null && intent.getAction()!=null && TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE, intent.getAction())){
					checkDownloadStatus(ctx); 
			 }
		 }
	};
	
	private  BroadcastReceiver receiverInstall = new BroadcastReceiver(){
		 @Override
		 public void onReceive(Context ctx, Intent intent) {
			 if(intent!=null&&intent.getAction()!=null){
				 if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
					 String pkg = intent.getDataString();
					 // The data string has the form "package:a.b.c"; splitting on ':' gives
					 // "a.b.c".
					 if(pkg.split(":").length>1){
						 pkg = pkg.split(":")[1];
					 }
					 Logger.LogD("API", String.format("packageName = %s, 安装应用:%s", packageName, pkg));
					 // Only an install of the package read from the archive counts as
					 // download_install.
					 if(TextUtils.equals(packageName, pkg)){
						 track("download_install");
					 }
				 }else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
					 String pkg = intent.getDataString();
					 Logger.LogD("API", String.format("packageName = %s, 覆盖安装应用 = %s", packageName, pkg));
					 if(pkg.split(":").length>1){
						 pkg = pkg.split(":")[1];
					 }
					 if(TextUtils.equals(packageName, pkg)){
						 track("download_install");
					 }
				 }
			 }
		 }
	};
	
	/*开启安装计时器*/
	private void startInstallTimer(){
		// Cancels any earlier timer so only one counts ticks at a time.
		stopInstallTimer();
		mInstallTimer = new Timer();
		mInstallTimerTask = new TimerTask() {
			@Override
			public void run() {
				if(ctx!=null && SDKCommonFunc.isForeground(ctx)){
					foregroundCount --;
					// Gives up on the install broadcast once the foreground count runs out without
					// an install.
					if(foregroundCount <= 0 && !isInstallFinish){
						unregisterInstallReceiver();
						stopInstallTimer();
					}
				}
			}
		};
		// First run after one second, then every second.
		mInstallTimer.schedule(mInstallTimerTask, 1000, 1000);
	}
	
	/*停止安装计时器*/
	private void stopInstallTimer(){
		if(mInstallTimer != null){
			mInstallTimer.cancel();
			mInstallTimer = null;
		}
	}
	
	public void clear(){
		if(mInstallTimerTask != null){
			mInstallTimerTask.cancel();
			mInstallTimerTask = null;
		}
		stopInstallTimer();
		if(trackUtils!=null){
			trackUtils.clear();
		}
		// With ctx null, the timer task and delayed check do nothing, and register/unregister skip
		// the receiver call.
		ctx = null;
	}
	
	private void checkDownloadFail(){
		boolean network = isNetworkAvailable(ctx);
		if(network){
			int sum = UserApp.curApp().getSharePrefParamIntValue(KEY_LOAD_SUM, 0);
			Logger.LogD("API", " sum : "+sum);
			// The counter rises once per two-minute check that finds the download unfinished;
			// after three such checks it is 3, above 2, so the URL is handed to an ACTION_VIEW
			// activity, though the download is still enqueued.
			if(sum > SUM_COUNT){
				Uri uri = Uri.parse(url) ;  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				ctx.startActivity(intent);
			}else{
				// The no-argument Handler binds to the calling thread's Looper, so this must run
				// on a Looper thread such as the main thread.
				Handler mHandler = new Handler();
				// 2*60*1000 ms is two minutes; after that, an unfinished download with the network
				// up adds one to the stored counter.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(ctx!=null && !((Activity)ctx).isFinishing() && !isDownloadFinish){
							boolean network = isNetworkAvailable(ctx);
							if(network){
								int load_sum = UserApp.curApp().getSharePrefParamIntValue(KEY_LOAD_SUM, 0);
								load_sum ++ ;
								Logger.LogD("API", " load_sum : "+load_sum);
								UserApp.curApp().setSharePrefParamIntValue(KEY_LOAD_SUM, load_sum);
							}
						}
					}
				}, 2*60*1000);
			}
		}
	}
	
	/**
	 * Returns true when any network reported by the ConnectivityManager is in the CONNECTED state;
	 * false if none is, or either lookup returns null.
	 */
	private static boolean isNetworkAvailable(Context context) 
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
              Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) 
        	return false;
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info == null) 
        	return false;
        for (int i = 0; i < info.length; i++) 
        { 
            if (info[i].getState() == NetworkInfo.State.CONNECTED) 
            { 
                return true; 
            } 
        } 
        return false; 
    } 
	
}
