/*
 * Keeps the deco shop catalog as a UTF-8 file, decocatalog.json, under StorageUtil.basePath. The
 * nation code and minimum version live in the "dita_deco_catalog" preferences. The preference
 * accessors need an instance, while the catalog file methods are static and touch only the file.
 * Read and write failures are logged and returned as an empty string or false instead of being
 * thrown.
 */
package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import apps.android.common.util.StorageUtil;

/**
 * デコショップのカタログ。カタログ本体は作業フォルダのファイル、国コードと最低バージョンは設定に持つ
 */
public class DecoCatalogStore {
	private static final String CATALOG_FILE = "decocatalog.json";
	private static final String KEY_NATION_CODE = "nation_code";
	private static final String KEY_MINIMUM_VERSION = "minimum_version";
	private final SharedPreferences prefs;

	public DecoCatalogStore(Context context) {
		prefs = context.getSharedPreferences("dita_deco_catalog", Context.MODE_PRIVATE);
	}

	public String getNationCode() {
		// Returns an empty string until a nation code has been stored.
		return prefs.getString(KEY_NATION_CODE, "");
	}

	public void setNationCode(String nationCode) {
		prefs.edit().putString(KEY_NATION_CODE, nationCode).commit();
	}

	/**
	 * @return ショップを使える最低のバージョン(versionNameからドットを除いた数字)。未取得のときは0
	 */
	public int getMinimumVersion() {
		return prefs.getInt(KEY_MINIMUM_VERSION, 0);
	}

	public void setMinimumVersion(int version) {
		prefs.edit().putInt(KEY_MINIMUM_VERSION, version).commit();
	}

	/**
	 * @return 保存されているカタログ。ないときは空文字
	 */
	public static String readCatalog() {
		File file = new File(StorageUtil.basePath + CATALOG_FILE);
		try {
			// A missing path or a directory gives an empty string, the same result as a read
			// failure, so callers cannot tell an absent catalog from an empty one.
			return file.isFile() ? FileUtils.readFileToString(file, "UTF-8") : "";
		} catch (IOException e) {
			Log.w("DecoCatalogStore", "read failed", e);
			return "";
		}
	}

	/**
	 * カタログを保存する
	 * @return true:保存できた
	 */
	public static boolean writeCatalog(String catalog) {
		try {
			// Overwrites any previous catalog, and FileUtils creates missing parent folders.
			FileUtils.writeStringToFile(new File(StorageUtil.basePath + CATALOG_FILE), catalog, "UTF-8");
			return true;
		} catch (IOException e) {
			Log.w("DecoCatalogStore", "write failed", e);
			return false;
		}
	}
}
