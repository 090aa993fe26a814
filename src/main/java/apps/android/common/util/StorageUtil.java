package apps.android.common.util;

import android.os.Environment;

/**
 * アプリが外部ストレージに持つ作業フォルダ
 */
public class StorageUtil {
	/** 作業フォルダ。区切り文字で終わる */
	public static final String basePath = Environment.getExternalStorageDirectory().getPath() + "/DECOPIC/";
}
