package com.torlelio.hospital.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * File helpers: Base64, MD5, object caches and logs under Tools.getStorageDir.
 */
public class FileUtil {

	public static String encodeBase64File(String path) throws IOException {
		return Base64.encodeToString(Tools.readFile(new File(path)), Base64.NO_WRAP);
	}

	/** Lower-case hex MD5 of the file, or null when it cannot be read. */
	public static String getFileMD5(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(path);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read gives -1 at the end; 0 is not expected from a file.
				while ((n = in.read(buf)) > 0)
					md.update(buf, 0, n);
			} finally {
				in.close();
			}
			return Tools.toHex(md.digest());
		} catch (Exception e) {
			return null;
		}
	}

	/** The extension of a file name, lower case, without the dot; "" when it has none. */
	public static String getFileFormat(String fileName) {
		if (fileName == null)
			return "";
		int dot = fileName.lastIndexOf('.');
		// A dot before the last slash belongs to a folder name: "a.b/c" gives "".
		return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
	}

	/** Kind of file for an extension: "photo", "audio", "video" or "file". */
	public static String getContentType(String format) {
		String f = format == null ? "" : format.toLowerCase(Locale.US);
		// matches tests the whole text, so "jpgx" is a "file".
		if (f.matches("jpg|jpeg|png|gif|bmp|webp"))
			return "photo";
		if (f.matches("amr|aac|mp3|wav|m4a|ogg"))
			return "audio";
		if (f.matches("mp4|3gp|avi|mkv"))
			return "video";
		return "file";
	}

	/** The last path segment of the URL with its leading "/", to be appended to a folder. */
	public static String getUrlName(URL url) {
		String path = url.getPath();
		int slash = path.lastIndexOf('/');
		// Starts with "/", so it can be appended to a folder path directly.
		return slash < 0 ? "/" + path : path.substring(slash);
	}

	/** Cache file name of a server call: the method and the MD5 of its parameters in key order. */
	public static String getNetCaceFileName(String methodName, HashMap<String, Object> param) {
		// TreeMap orders the keys, so the same parameters in any order give the same name; the
		// values count through their toString.
		return methodName + "_" + Tools.string2MD5(new TreeMap<String, Object>(param).toString()) + ".cache";
	}

	/** Reads one serialized object; null when the file is missing or unreadable. */
	public static Object readObject(Activity activity, String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// The stream is closed by finally even when the object is returned.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes obj serialized to path (appended when append is true); errors are only logged. */
	public static void saveObject(Activity activity, Object obj, String path, boolean append) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file, append));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Appends content to the named file in the storage folder. */
	public static void writeToFile(Context context, String fileName, String content) {
		try {
			// true appends to what is already in the file.
			FileWriter w = new FileWriter(new File(Tools.getStorageDir(context), fileName), true);
			try {
				w.write(content);
			} finally {
				w.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Appends an error report with its time to hospital_log.txt in the storage folder. */
	public static void saveAppErrorToSDCard(Context context, String error) {
		// Each report is its time, the error and a blank line, with "\r\n" line ends.
		writeToFile(context, "hospital_log.txt", Tools.getTime("yyyy-MM-dd HH:mm:ss.SSS") + "\r\n" + error + "\r\n\r\n");
	}
}
