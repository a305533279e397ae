/*
 * Runs archive downloads one at a time on a background thread, streaming each HTTP response
 * straight into ComAssetsFile.unZip under the local directory. A successful unpack increments a
 * shared counter under this object's lock, and the unpack that makes it equal twice the backup
 * config's entry count calls the listener on that background thread. Failed downloads are logged
 * and not counted.
 */
package com.weltaria.api.file;

import android.content.Context;

import com.weltaria.api.config.DobestAdsManager;
import com.weltaria.api.config.bean.ConfigRootBean;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台依次下载资源包并解压到本地目录下的 dir. 每解压完一个, 下载值加一; 备份配置所列的包 (每个广告类型中英各一) 全部解压完时回调 onComplete.
 */
public class DownLoaderUtil {
	private static final String TAG = "DownLoaderUtil";

	public interface CompleteListener {
		void onComplete();
	}

	/**
	 * One worker thread keeps this instance's downloads sequential, so its archives do not unpack
	 * concurrently.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private CompleteListener completeListener;
	private int downLoadValue = 0;

	/**
	 * The context argument is not stored.
	 */
	public DownLoaderUtil(Context ctx) {
	}

	public void setCompleteListener(CompleteListener listener) {
		completeListener = listener;
	}

	public synchronized String getDownLoadValue() {
		return String.valueOf(downLoadValue);
	}

	public synchronized void setDownLoadValue(int value) {
		downLoadValue = value;
	}

	public void unPackLoadZip(final Context ctx, final String url, final String dir) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						// Any status other than 200 counts as a failure.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + conn.getResponseCode());
						}
						InputStream in = conn.getInputStream();
						ComAssetsFile.unZip(in, new File(FileUtils.getLocatDirPath(), dir));
						in.close();
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					Logger.LogD(TAG, "unPackLoadZip " + url + " e : " + e);
					return;
				}
				boolean complete;
				// Increment and comparison share the lock used by the getter and setter, so the
				// comparison sees the value this step produced.
				synchronized (DownLoaderUtil.this) {
					downLoadValue++;
					// Example: two AdsList entries give 4 archives (Cn and En for each), so the
					// fourth successful unpack completes.
					complete = downLoadValue == archiveCount(ctx);
				}
				Logger.LogD(TAG, "unPackLoadZip done " + dir + " value : " + downLoadValue);
				// The listener runs on the executor thread, so UI work inside it must be posted to
				// the main thread.
				if (complete && completeListener != null) {
					completeListener.onComplete();
				}
			}
		});
	}

	private static int archiveCount(Context ctx) {
		ConfigRootBean backup = DobestAdsManager.getInstance().getBackupConfig(ctx);
		// Returns -1 when the backup config or its list is missing, which no count reached by
		// incrementing from 0 can equal.
		return backup == null || backup.getAdsList() == null ? -1 : backup.getAdsList().size() * 2;
	}
}
