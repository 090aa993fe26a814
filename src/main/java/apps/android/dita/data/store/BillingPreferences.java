/*
 * Keeps whether a purchase has been recorded, in the "dita_billing" preferences. The static
 * methods use the prefs field that the constructor sets, so an instance must be constructed before
 * either method is called.
 */
package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 課金の記録
 */
public class BillingPreferences {
	private static SharedPreferences prefs;

	public BillingPreferences(Context context) {
		prefs = context.getSharedPreferences("dita_billing", Context.MODE_PRIVATE);
	}

	/** 確認の済んだ購入があるか */
	public static boolean hasPurchased() {
		// Defaults to false when nothing has been stored yet.
		return prefs.getBoolean("purchased", false);
	}

	public static void setPurchased(boolean purchased) {
		prefs.edit().putBoolean("purchased", purchased).commit();
	}
}
