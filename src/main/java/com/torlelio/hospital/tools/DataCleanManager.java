package com.torlelio.hospital.tools;

import android.app.Activity;
import android.os.Handler;

import java.io.File;

/**
 * Clears the app's caches.
 */
public class DataCleanManager {

	/**
	 * On a background thread, deletes the contents of the app's internal and external cache
	 * folders and of each folder given (a path without leading "/" is taken from the root, e.g.
	 * "data/data/<package>/welfile"), then sends an empty message 0 to handler.
	 */
	public static void cleanApplicationData(final Handler handler, final Activity activity, final String... dirs) {
		// The cache folders are looked up on the calling thread, before the worker starts.
		final File cache = activity.getCacheDir(), externalCache = activity.getExternalCacheDir();
		new Thread() {
			@Override
			public void run() {
				deleteContents(cache);
				deleteContents(externalCache);
				for (String dir : dirs) {
					if (!StringUtils.isEmpty(dir))
						deleteContents(new File(dir.startsWith("/") ? dir : "/" + dir));
				}
				// Sent after every folder was tried, whether or not each delete worked.
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private static void deleteContents(File dir) {
		// listFiles gives null for a missing folder, a plain file or an unreadable folder; nothing
		// is deleted then.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// A folder is emptied first, since File.delete fails on one that still has contents.
			if (f.isDirectory())
				deleteContents(f);
			f.delete();
		}
	}
}
