/*
 * Stores the details of a received push notification in the "dita_deco" preferences: the received
 * flag, type, title and message. Each setter commits its single value synchronously, on its own.
 */
package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * デコ素材の情報
 */
public class DecoStore {
	/**
	 * Package-visible, so classes in this package can read the stored values directly.
	 */
	final SharedPreferences prefs;

	public DecoStore(Context context) {
		prefs = context.getSharedPreferences("dita_deco", Context.MODE_PRIVATE);
	}

	/** プッシュ通知を受信した */
	public void setNotificationReceived(boolean received) {
		prefs.edit().putBoolean("notification_received", received).commit();
	}

	public void setNotificationType(int type) {
		prefs.edit().putInt("notification_type", type).commit();
	}

	public void setNotificationTitle(String title) {
		prefs.edit().putString("notification_title", title).commit();
	}

	public void setNotificationMessage(String message) {
		prefs.edit().putString("notification_message", message).commit();
	}
}
