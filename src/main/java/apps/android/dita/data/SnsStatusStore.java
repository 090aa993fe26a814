/*
 * Keeps one connected flag per SNS service in sns_status; each setter passes its fixed service key
 * to save.
 */
package apps.android.dita.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * SNSごとの連携状態を保存する(テーブル sns_status: service, connected 1/0)
 */
public class SnsStatusStore {
	private final SQLiteDatabase db;

	public SnsStatusStore(SQLiteDatabase db) {
		this.db = db;
		// service is the primary key, so each service has at most one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS sns_status (service TEXT PRIMARY KEY, connected INTEGER)");
	}

	public void setTwitterConnected(boolean connected) {
		save("twitter", connected);
	}

	public void setFacebookConnected(boolean connected) {
		save("facebook", connected);
	}

	public void setMixiConnected(boolean connected) {
		save("mixi", connected);
	}

	public void setRennConnected(boolean connected) {
		save("renren", connected);
	}

	public void setWeiboConnected(boolean connected) {
		save("weibo", connected);
	}

	public void setMelvozaConnected(boolean connected) {
		save("melvoza", connected);
	}

	private void save(String service, boolean connected) {
		ContentValues values = new ContentValues();
		values.put("service", service);
		values.put("connected", connected ? 1 : 0);
		// replace deletes any row with the same service before inserting, so repeated calls
		// overwrite the flag; e.g. setTwitterConnected(true) and then setTwitterConnected(false)
		// leave twitter at 0.
		db.replace("sns_status", null, values);
	}
}
