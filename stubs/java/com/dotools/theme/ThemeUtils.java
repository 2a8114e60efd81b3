package com.dotools.theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the common library's theme packing (not served by any registry): a theme is packed as
 * THEME_ZIP_PATH/&lt;package&gt;.zip holding its files under assets/.
 */
public class ThemeUtils {

	/** The packed file's name of the theme, or "" when it is not packed. */
	public static String getThemeZipFileName(String pkg) {
		File zip = new File(ThemeConstance.THEME_ZIP_PATH, pkg + ".zip");
		return zip.isFile() ? zip.getName() : "";
	}

	/** Packs the folder dir/assets into the theme folder. */
	public static void themeExtreData(String dir, String pkg, String name) {
		try {
			ZipOutputStream out = openZip(pkg);
			addFiles(out, new File(dir, "assets"), "assets/");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Packs the assets/ entries of a downloaded theme package into the theme folder. */
	public static void themeCenterDownLoadCopy(File apk, String pkg, String name) {
		try {
			ZipFile in = new ZipFile(apk);
			ZipOutputStream out = openZip(pkg);
			for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (!entry.isDirectory() && entry.getName().startsWith("assets/")) {
					copy(in.getInputStream(entry), out, entry.getName());
				}
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static ZipOutputStream openZip(String pkg) throws IOException {
		new File(ThemeConstance.THEME_ZIP_PATH).mkdirs();
		return new ZipOutputStream(new FileOutputStream(new File(ThemeConstance.THEME_ZIP_PATH, pkg + ".zip")));
	}

	private static void addFiles(ZipOutputStream out, File dir, String prefix) throws IOException {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				addFiles(out, file, prefix + file.getName() + "/");
			} else {
				copy(new FileInputStream(file), out, prefix + file.getName());
			}
		}
	}

	private static void copy(InputStream in, ZipOutputStream out, String entryName) throws IOException {
		out.putNextEntry(new ZipEntry(entryName));
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.closeEntry();
	}
}
