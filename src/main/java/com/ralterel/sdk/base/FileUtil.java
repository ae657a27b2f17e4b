package com.ralterel.sdk.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers for the update's version files and download folder. Text is UTF-8.
 */
public class FileUtil {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** Creates the file and its folders; true when it exists afterwards */
	public static boolean createFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			MyLogger.error(new FileUtil(), "createFile " + path + ": " + e);
		}
		return file.exists();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean writeToFile(String path, String text, boolean append) {
		try (OutputStream out = new FileOutputStream(path, append)) {
			out.write(text.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			MyLogger.error(new FileUtil(), "writeToFile " + path + ": " + e);
			return false;
		}
	}

	/** The whole file as text, or null when it cannot be read */
	public static String readFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			MyLogger.error(new FileUtil(), "readFile " + path + ": " + e);
			return null;
		}
	}

	/** Deletes the folder and everything in it */
	public static void delFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
