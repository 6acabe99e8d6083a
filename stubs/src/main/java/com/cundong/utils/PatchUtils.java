// Replacement for the native PatchUtils (bspatch): applies a BSDIFF40 patch with jbsdiff in Java.
package com.cundong.utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PatchUtils {
	/** Writes newApkPath = oldApkPath + patch; 0 on success, -1 on any failure. */
	public static int patch(String oldApkPath, String newApkPath, String patchPath) {
		try (OutputStream out = new FileOutputStream(newApkPath)) {
			Patch.patch(Files.readAllBytes(Paths.get(oldApkPath)), Files.readAllBytes(Paths.get(patchPath)), out);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
