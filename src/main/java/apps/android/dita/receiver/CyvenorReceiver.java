/*
 * Implements the SDK's k callbacks: retrieve logs the amount and history.c() to logcat, and both
 * methods return false.
 */
package apps.android.dita.receiver;

import android.util.Log;

import net.cyvenor.sdk.k;
import net.cyvenor.sdk.l;

public class CyvenorReceiver implements k {
	@Override
	public boolean retrieve(int amount, l history) {
		Log.d("cyvenorReceiver", "pt:" + amount + ",history:" + history.c());
		return false;
	}

    @Override
    public boolean finalizeOnError(l schedule) {

        return false;
    }
}
