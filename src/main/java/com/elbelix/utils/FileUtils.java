/*
 * Copies an app's bundled assets into a folder by walking the asset tree recursively, and deletes
 * folders or single files by path. Copy errors are printed and swallowed, so a caller gets no sign
 * that a copy stopped partway.
 */
package com.elbelix.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 把应用的全部 assets（含子目录）拷贝到 dir
	 */
	public static void copyAssetsFile(Context context, String dir) {
		try {
			copyAssets(context.getAssets(), "", new File(dir));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
		String[] names = assets.list(path);
		if (names.length == 0) {
			// 没有子项的是文件
			InputStream in = assets.open(path);
			// The destination tree is created only as files are written, so each file first makes
			// its parent folders.
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} else {
			for (String name : names) {
				// At the root the path is "", so a child is named without a leading slash:
				// "preview" then its child "a.png" gives "preview/a.png".
				copyAssets(assets, path.length() == 0 ? name : path + "/" + name, new File(target, name));
			}
		}
	}

	/**
	 * 删除目录及其中全部内容
	 */
	public static void deleteDirectory(String path) {
		com.dotools.utils.FileUtils.delete(path);
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
