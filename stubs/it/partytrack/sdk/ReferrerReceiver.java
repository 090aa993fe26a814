/*
 * Stand-in for Partytrack's referrer receiver (Partytrack SDK, not rebuilt): it keeps the install
 * referrer for the SDK's attribution report, which is not sent.
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("partytrack", Context.MODE_PRIVATE).edit()
                .putString("referrer", intent.getStringExtra("referrer")).commit();
    }
}
