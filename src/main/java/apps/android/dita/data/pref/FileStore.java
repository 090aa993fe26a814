/*
 * Loads the saved image path into a static field on construction, so getImagePath returns the
 * value read by the most recently built FileStore, or null before any has been built.
 */
package apps.android.dita.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 送信する画像の保存先。作成時に記録を読み込み、reset()で記録を消す
 */
public class FileStore {
	static final String KEY_IMAGE_PATH = "image_path";
	private static String imagePath;
	private final SharedPreferences prefs;

	public FileStore(Context context) {
		prefs = context.getSharedPreferences("file_store", Context.MODE_PRIVATE);
		// Every instance overwrites the shared static field.
		imagePath = prefs.getString(KEY_IMAGE_PATH, null);
	}

	/**
	 * @return 最後に作られたFileStoreが読み込んだ画像のパス。記録がないときはnull
	 */
	public static String getImagePath() {
		return imagePath;
	}

	/**
	 * 保存されている記録を消す。読み込み済みのパスはそのまま使える
	 */
	public void reset() {
		prefs.edit().remove(KEY_IMAGE_PATH).commit();
	}
}
