/*
 * Runs on a background thread to fetch an fBeacon. It checks the INTERNET permission, loads
 * configuration to get fp_url, and builds a BeaconSender whose listener reports to the callback.
 * The sender is started on the main thread, and a one-second timeout is posted on a main-looper
 * Handler. Whichever comes first, the sender's answer or the timeout, reports through
 * FBeaconRequest. Each early exit reports a failure to the callback when one is given.
 */
package jp.co.weltalin.android.a.fbeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.weltalin.android.mobileinsight.TrackerException;
import jp.co.weltalin.android.mobileinsight.config.ConfigLoader;
import jp.co.weltalin.android.tracker.settings.AppConfig;
import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.a.util.PermissionChecker;
import jp.co.weltalin.android.a.util.TaskRunner;
import jp.co.weltalin.android.mobileinsight.util.beacon.BeaconSender;

final class FBeaconFetchTask implements Runnable
{
    final Context context;
    final BeaconCallback callback;
    final String configId;
    final String configKey;

    FBeaconFetchTask(Context context, BeaconCallback listener, String configId, String configKey) {
        this.context = context;
        this.callback = listener;
        this.configId = configId;
        this.configKey = configKey;
    }

    @Override
    public void run()
    {
        Logger.debug("[FBEACON REQUEST]");

        if (!PermissionChecker.hasInternetPermission(this.context)) {
            Logger.errorIfEnabled("FBeacon request is canceled. INTERNET Permission denied.");
            if (this.callback != null) {
                this.callback.onFailure("Missing INTERNET permission.");
            }
            return;
        }

        AppConfig config;
        try {
            config = ConfigLoader.load(this.context, this.configId, this.configKey);
        } catch (TrackerException e) {
            Logger.error("Failed to load configuration for fBeacon request");
            // No sender exists yet, so null is passed and notifyFailure only informs the callback.
            FBeaconRequest.notifyFailure(null, this.callback, "Failed to load configuration");
            return;
        }

        String fp_url = config.getFpUrl();
        if (fp_url == null) {
            FBeaconRequest.notifyFailure(null, this.callback, "Failed to get fBeacon. fp_url is null");
            return;
        }

        if (fp_url.equals("")) {
            FBeaconRequest.notifyFailure(null, this.callback, "Failed to get fBeacon. fp_url is null string");
            return;
        }

        BeaconSender sender = new BeaconSender(this.context, fp_url, "yjmobileinsight", "yjmobileinsight", "error");

        // Handed to ResultForwarder so that an answer from the sender can remove the timeout
        // posted below.
        Handler timeoutHandler = new Handler(Looper.getMainLooper());

        sender.setListener(FBeaconRequest.createListener(timeoutHandler, sender, this.callback));
        // TaskRunner posts through its own Handler, so ResultForwarder's
        // removeCallbacksAndMessages on the timeout handler cancels only the timeout, not this
        // start.
        TaskRunner.runOnMainThread(new StartRequestTask(this, sender));

        // Give up after one second unless the sender has answered
        timeoutHandler.postDelayed(new RequestTimeoutTask(this, sender), 1000L);
    }
}
