package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * デコ素材の情報
 */
public class DecoStore {
	final SharedPreferences prefs;

	public DecoStore(Context context) {
		prefs = context.getSharedPreferences("dita_deco", Context.MODE_PRIVATE);
	}
}
