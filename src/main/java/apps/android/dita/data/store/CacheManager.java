/*
 * Points cacheDir at the ".cache" folder under StorageUtil.basePath. On construction it creates
 * that folder, along with any missing parents.
 */
package apps.android.dita.data.store;

import android.content.Context;

import java.io.File;

import apps.android.common.util.StorageUtil;

/**
 * キャッシュフォルダ。作成時にフォルダを用意する
 */
public class CacheManager {
	final File cacheDir;

	public CacheManager(Context context) {
		cacheDir = new File(StorageUtil.basePath + ".cache");
		cacheDir.mkdirs();
	}
}
