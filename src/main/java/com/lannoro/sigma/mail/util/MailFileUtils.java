/*
 * Saves and loads raw file bytes under a per-category folder named by relativePath inside
 * "Sigma/mailFile" on external storage. Writers resolve the folder through getStorageDir, which
 * creates it on first use, then stream the bytes into it. Failures are printed or swallowed rather
 * than thrown, so callers see a returned path or null instead.
 */
package com.lannoro.sigma.mail.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MailFileUtils {
	
	/**
	 * Creates the folder only when it is missing and adds an empty ".nomedia" file, which tells
	 * the Android media scanner to skip the folder; a failed create is ignored. The returned path
	 * always ends in "/" so a file name can be appended directly.
	 */
	private static String getStorageDir(String relativePath) {
		final File sdcard = Environment.getExternalStorageDirectory();
		final File result = new File(sdcard, "Sigma/" + "mailFile" + "/" + relativePath);
		if (!result.exists()) {
			result.mkdirs();
			try {
				new File(result, ".nomedia").createNewFile();
			} catch (IOException e) {
			}
		}
		return result.getAbsolutePath() + "/";
	}

	public static String saveEncodedFile(byte[] data, String relativePath, String fileName) {
		String filePath = null;
		try {
			// URL-encoding then dropping "%" leaves a flat name without spaces or separators, e.g.
			// "a b&c.txt" becomes "a+b%26c.txt" and then "a+b26c.txt". filePath stays null if
			// UTF-8 encoding is rejected.
			filePath = writeFile(data, relativePath, URLEncoder.encode(fileName, "utf-8").replace("%", ""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	public static String writeFile(byte[] data, String relativePath, String fileName) {
		File file = new File(getStorageDir(relativePath) + fileName);
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
			bos.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
			// A partial file is removed, so callers that check the path find nothing saved.
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned whether or not the write succeeded.
		return file.getAbsolutePath();
	}

	public static byte[] readFile(File file) {
		if (file != null) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
				byte[] buffer = new byte[1000];
				int c;
				// Copies in 1000-byte chunks until read returns -1. An IOException skips the
				// return and falls through to null, as does a null file.
				while ((c = in.read(buffer)) != -1) {
					bos.write(buffer, 0, c);
				}
				in.close();
				bos.close();
				return bos.toByteArray();
			} catch (IOException e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return null;
	}

}
