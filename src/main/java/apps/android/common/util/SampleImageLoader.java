/*
 * Deletes only the plain files directly inside a given folder, and leaves its subfolders and their
 * contents.
 */
package apps.android.common.util;

import java.io.File;

/**
 * ショップのサンプル画像の保存先を扱う
 */
public class SampleImageLoader {
	/**
	 * フォルダ直下のファイル(保存済みの印、サンプル画像、カタログ)を削除する。
	 * フォルダとその下のフォルダ(フォント、画像)は残す
	 */
	public static void clearDirectory(File directory) {
		File[] files = directory.listFiles();
		// Null when the path is not a folder.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
