/*
 * Loads the font list from a CSV asset into a static list that getFontList hands out. Each line
 * becomes a FontEntry. The stored list is replaced only after the whole file is read without an
 * I/O error.
 */
package apps.android.common.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * フォントの一覧(assets/fontlist.csv: ファイル名,表示名,マーク)
 */
public class FontCatalog {
	/** フォントフォルダ。区切り文字で終わる */
	public static final String fontDir = StorageUtil.basePath + "fonts/";

	private static ArrayList fontList = new ArrayList();

	public static ArrayList getFontList() {
		return fontList;
	}

	/**
	 * 一覧を読み込む
	 * @return true:読み込めた
	 */
	public static boolean load(Context context) {
		ArrayList list = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("fontlist.csv"), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] cols = line.split(",");
					// Lines with fewer than three columns, such as a blank line, are skipped.
					if (cols.length < 3) {
						continue;
					}
					FontEntry entry = new FontEntry();
					entry.fileName = cols[0];
					entry.displayName = cols[1];
					// trim lets the mark column carry spaces, so " 1" reads as 1.
					entry.mark = Integer.parseInt(cols[2].trim());
					list.add(entry);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.e("FontCatalog", "font list", e);
			return false;
		}
		// Assigned only after a complete read, so a failed load leaves the earlier list in place.
		fontList = list;
		return true;
	}
}
