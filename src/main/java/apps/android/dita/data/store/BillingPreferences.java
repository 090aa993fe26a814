package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 課金の記録
 */
public class BillingPreferences {
	final SharedPreferences prefs;

	public BillingPreferences(Context context) {
		prefs = context.getSharedPreferences("dita_billing", Context.MODE_PRIVATE);
	}
}
