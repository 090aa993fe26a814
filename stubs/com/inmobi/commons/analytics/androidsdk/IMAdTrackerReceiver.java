/*
 * Stand-in for InMobi's install tracker receiver (InMobi SDK, not rebuilt): it keeps the install
 * referrer for the SDK's attribution report, which is not sent.
 */
package com.inmobi.commons.analytics.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMAdTrackerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("inmobi_tracker", Context.MODE_PRIVATE).edit()
                .putString("referrer", intent.getStringExtra("referrer")).commit();
    }
}
