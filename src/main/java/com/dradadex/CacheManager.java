package com.dradadex;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/**
 * Keeps text files in the app's internal cache directory.
 */
public class CacheManager {

	private static File getCacheFile(Context context, String filename) {
		return new File(context.getCacheDir(), filename);
	}

	public static boolean cacheFileFound(Context context, String filename) {
		return getCacheFile(context, filename).isFile();
	}

	/**
	 * Last modification time in milliseconds, or 0 when the file does not exist.
	 */
	public static long getCacheLastModified(Context context, String filename) {
		return getCacheFile(context, filename).lastModified();
	}

	public static void cacheDataString(Context context, String data, String filename) throws IOException {
		OutputStream out = new FileOutputStream(getCacheFile(context, filename));
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String retrieveDataString(Context context, String filename) throws IOException {
		InputStream in = new FileInputStream(getCacheFile(context, filename));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Total size in bytes of the files in the cache directory.
	 */
	public static long getDirSize(Context context) {
		long size = 0;
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				}
			}
		}
		return size;
	}

	/**
	 * Deletes the cache files whose name ends with "." + extension; returns how many went.
	 */
	public static int clearDirByExtension(Context context, String extension) {
		int count = 0;
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith("." + extension) && file.delete()) {
					count++;
				}
			}
		}
		return count;
	}
}
