/*
 * Reads a whole input stream into memory and decodes it as UTF-8 text, closing the stream
 * afterwards.
 */
package com.elbelix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {

	/**
	 * 读出输入流的全部内容（UTF-8）
	 */
	public static String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		is.close();
		// Decoding happens once at the end, so a multibyte character split across two buffer reads
		// stays intact.
		return out.toString("utf-8");
	}
}
