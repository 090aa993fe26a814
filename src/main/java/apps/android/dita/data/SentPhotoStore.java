/*
 * Logs each sent photo as a new sent_photo row with an autoincrement ID, its media store image ID,
 * URL, comment and send time.
 */
package apps.android.dita.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * 送信した写真(メディアストアの画像ID)とコメントを記録する
 */
public class SentPhotoStore {
	private final SQLiteDatabase db;

	public SentPhotoStore(SQLiteDatabase db) {
		this.db = db;
		// The table is created when the store is built, so save works on a fresh database.
		db.execSQL("CREATE TABLE IF NOT EXISTS sent_photo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "image_id INTEGER, photo_url TEXT, comment TEXT, sent_at INTEGER)");
	}

	/**
	 * @param imageId メディアストアの画像ID
	 * @param photoUrl 送信先での写真のURL。未定のときはnull
	 * @param comment 送信時のコメント
	 */
	public void save(long imageId, String photoUrl, String comment) {
		ContentValues values = new ContentValues();
		values.put("image_id", imageId);
		values.put("photo_url", photoUrl);
		values.put("comment", comment);
		// Send time in epoch milliseconds.
		values.put("sent_at", System.currentTimeMillis());
		db.insert("sent_photo", null, values);
	}
}
