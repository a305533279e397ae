package com.weltaria.api.file;

import android.content.Context;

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
 * 在后台依次下载资源包并解压到本地目录下的 dir. 每解压完一个, 下载值加一; 排队的包全部解压完时回调 onComplete.
 */
public class DownLoaderUtil {
	private static final String TAG = "DownLoaderUtil";

	public interface CompleteListener {
		void onComplete();
	}

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private CompleteListener completeListener;
	private int downLoadValue = 0;
	private int queueCount = 0;

	public DownLoaderUtil(Context ctx) {
	}

	public void setCompleteListener(CompleteListener listener) {
		completeListener = listener;
	}

	public synchronized String getDownLoadValue() {
		return String.valueOf(downLoadValue);
	}

	/** 重新计数: 之后排队的包从 value 开始计 */
	public synchronized void setDownLoadValue(int value) {
		downLoadValue = value;
		queueCount = value;
	}

	public void unPackLoadZip(Context ctx, final String url, final String dir) {
		synchronized (this) {
			queueCount++;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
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
				synchronized (DownLoaderUtil.this) {
					downLoadValue++;
					complete = downLoadValue == queueCount;
				}
				Logger.LogD(TAG, "unPackLoadZip done " + dir + " value : " + downLoadValue);
				if (complete && completeListener != null) {
					completeListener.onComplete();
				}
			}
		});
	}
}
