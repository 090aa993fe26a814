/*
 * Receives the install-referrer broadcast and saves its "referrer" extra into TrackerPrefs, where
 * getInstallReferrerParam later reads it.
 */
package jp.co.weltalin.android.a.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.a.util.Logger;

public class ReferrerReceiver extends BroadcastReceiver
{
    /**
     * Static, so it can be called without a receiver instance; a missing extra is passed on as
     * null.
     */
    public static void handleReferrer(Context context, Intent intent)
    {
        String referrer = intent.getStringExtra("referrer");
        TrackerPrefs.setInstallReferrerParam(context, referrer);
        Logger.debug("Saved referrer: " + referrer);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        handleReferrer(context, intent);
    }
}
