/*
 * Forwards each received broadcast to three other receivers in turn. It creates a fresh instance
 * of each and passes the same context and intent unchanged.
 */
package apps.android.dita.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver;

import it.partytrack.sdk.ReferrerReceiver;

public class RefererReceiver extends BroadcastReceiver {
	
		@Override
		public final void onReceive(Context context, Intent intent) {
			new IMAdTrackerReceiver().onReceive(context, intent);
			new jp.co.weltalin.android.a.referrer.ReferrerReceiver().onReceive(context, intent);
			new ReferrerReceiver().onReceive(context, intent);
		}
}
