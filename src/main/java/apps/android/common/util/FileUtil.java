/*
 * Deletes, empties, counts and measures files and folders on disk, recursing into subfolders
 * through listFiles.
 */
package apps.android.common.util;

import java.io.File;

/**
 * キャッシュフォルダのファイル操作
 */
public class FileUtil {
	/** ファイルを削除する。無いときはfalse */
	public static boolean deleteFile(File file) {
		return file.exists() && file.delete();
	}

	/** フォルダを中身ごと削除する */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		// The contents go first because File.delete fails on a non-empty folder; the result
		// reports only the folder's own deletion.
		deleteContents(dir);
		return dir.delete();
	}

	/** フォルダの中身を削除し、フォルダは残す */
	public static boolean clearDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() && deleteContents(dir);
	}

	/** フォルダの中身をすべて削除する */
	public static boolean deleteContents(File dir) {
		boolean ret = true;
		// listFiles returns null when dir is not a folder or can't be read, and then the result is
		// true.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// The recursive result is not used; a failure inside shows up only when
					// file.delete on this still non-empty folder returns false.
					deleteContents(file);
				}
				ret &= file.delete();
			}
		}
		return ret;
	}

	/** フォルダ直下のファイル数。無いときは0 */
	public static int countFiles(File dir) {
		File[] files = dir.listFiles();
		return files == null ? 0 : files.length;
	}

	/** ファイルまたはフォルダ以下の合計バイト数 */
	public static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
