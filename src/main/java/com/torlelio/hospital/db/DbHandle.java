package com.torlelio.hospital.db;

import android.content.Context;

import com.torlelio.hospital.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbHandle {

	/**
	 * Before FinalDb first opens the database, puts a ready-made one shipped as
	 * assets/dochospital_4.db in its place. Nothing happens when the app already has its database or
	 * ships none; FinalDb then opens or creates it as usual.
	 */
	public static void copyfile(Context context) {
		File target = context.getDatabasePath(AppContext.DB_NAME);
		// An existing database is never overwritten, so local data survives later starts.
		if (target.exists()) {
			return;
		}
		// FileOutputStream truncates, so a .tmp left by an earlier failed run is simply
		// overwritten.
		File temp = new File(target.getPath() + ".tmp");
		try (InputStream in = context.getAssets().open(AppContext.DB_NAME)) {
			// Its result is not checked. A missing folder surfaces as an IOException when the file
			// is opened.
			target.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(temp)) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			}
			// Renamed only once complete, so a broken copy never stands as the database.
			temp.renameTo(target);
		} catch (IOException e) {
			// Also reached when the asset is missing. Nothing is left behind in that case.
			temp.delete();
		}
	}
}
