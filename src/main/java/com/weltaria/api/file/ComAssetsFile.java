/*
 * File helpers for the local ad resource directory: reads text there with a fallback to a
 * same-named asset, writes UTF-8 text there, unpacks the bundled DbtAdsRes.zip or a downloaded
 * stream into it, and empties it. _ZH and _EN are suffixes naming the per-language resource
 * folders.
 */
package com.weltaria.api.file;

import android.content.Context;

import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * API 资源的本地目录 (FileUtils.getLocatDirPath()) 与 assets 中自带的配置和图片包.
 */
public class ComAssetsFile {
	private static final String TAG = "ComAssetsFile";
	/**
	 * Appended to an ad type to name its extracted folder, so an ad type X uses X_ZH or X_EN.
	 */
	public static final String _ZH = "_ZH";
	public static final String _EN = "_EN";
	/** assets 中自带的图片包 */
	private static final String LOCAL_ZIP = "DbtAdsRes.zip";

	/** 本地目录中有该文件时读它, 否则读 assets 中的同名文件 */
	public static String readFileContent(Context ctx, String name) throws IOException {
		File file = new File(FileUtils.getLocatDirPath(), name);
		// A local copy takes precedence over the asset, so a written or downloaded file replaces
		// the bundled default for the same name.
		InputStream in = file.exists() ? new FileInputStream(file) : ctx.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static boolean writeFileContent(String name, String content) throws IOException {
		// Null content writes nothing and returns false; an empty string still creates or
		// truncates the file.
		if (content == null) {
			return false;
		}
		// FileOutputStream replaces any existing content of the file.
		OutputStream out = new FileOutputStream(new File(FileUtils.getLocatDirPath(), name));
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return true;
	}

	/** 把自带的图片包解压到本地目录 */
	public static void initZipFile(Context ctx) {
		try {
			InputStream in = ctx.getAssets().open(LOCAL_ZIP);
			try {
				// Extracting over an existing directory overwrites same-named files and leaves the
				// others in place.
				unZip(in, new File(FileUtils.getLocatDirPath()));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Failures, including a missing asset, are only logged, so the caller continues
			// without the bundled images.
			Logger.LogD(TAG, "initZipFile e : " + e);
		}
	}

	/** 删除本地目录中旧版本留下的配置和资源 */
	public static void deleteOldSource() {
		// Deletes every entry beneath the local directory but keeps the directory; listFiles gives
		// null when it is missing or unreadable.
		File[] files = new File(FileUtils.getLocatDirPath()).listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	private static void delete(File file) {
		// Children are removed first because File.delete only removes empty directories; for a
		// plain file listFiles returns null and the loop is skipped.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	static void unZip(InputStream in, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			// Entry names are used as paths relative to dir, so nested entries recreate their
			// folders.
			File file = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// An archive may list a file before or without its directory entry, so the parent
			// folders are created here.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				// Reading zip stops at the end of the current entry, so each file receives only
				// its own bytes; the shared stream stays open for the next entry.
				copy(zip, out);
			} finally {
				out.close();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// 8 KB buffer; only the n bytes actually read are written, since a read may return fewer.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
