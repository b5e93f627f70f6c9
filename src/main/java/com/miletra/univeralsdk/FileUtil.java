/*
 * Copies an app's bundled assets into its files directory and keeps their folder layout.
 * copyAssets walks the asset root through copyTree, while copy takes one named asset; both write
 * through copyFile into the directory chosen by targetDir. IOExceptions are printed rather than
 * thrown, so one failure silently ends the rest of copyAssets.
 */
package com.miletra.univeralsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 把应用的assets拷贝到外部文件目录(没有时用内部文件目录)
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	private static File targetDir(Context context) {
		// getExternalFilesDir returns null when shared storage is not available.
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}

	/** 拷贝全部assets, 跳过系统自带的目录 */
	public static void copyAssets(Context context) {
		try {
			// The framework's own asset entries also appear in the app's root listing, so names
			// found here are skipped.
			List<String> system = Arrays.asList(Resources.getSystem().getAssets().list(""));
			AssetManager am = context.getAssets();
			for (String name : am.list("")) {
				if (!system.contains(name)) {
					copyTree(am, name, targetDir(context));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 拷贝单个asset到目标目录下同名路径 */
	public static void copy(Context context, String fileName) {
		try {
			copyFile(context.getAssets(), fileName, targetDir(context));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyTree(AssetManager am, String path, File target) throws IOException {
		String[] children = am.list(path);
		// A path with no children is copied as a file; a path with children is walked one level
		// deeper.
		if (children == null || children.length == 0) {
			copyFile(am, path, target);
			return;
		}
		for (String child : children) {
			copyTree(am, path + "/" + child, target);
		}
	}

	private static void copyFile(AssetManager am, String path, File target) throws IOException {
		// FileOutputStream truncates an existing file, so each run overwrites earlier copies.
		File out = new File(target, path);
		out.getParentFile().mkdirs();
		try (InputStream in = am.open(path); OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
		}
		LogUtil.i(TAG, "copied " + path + " -> " + out.getAbsolutePath());
	}
}
