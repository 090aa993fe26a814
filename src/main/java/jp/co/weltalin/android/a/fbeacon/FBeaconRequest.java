/*
 * Entry point and shared reporting helpers for the fBeacon fetch. start hands the work to a new
 * background thread. notifySuccess and notifyFailure release the sender, when there is one, before
 * calling the callback, so each finishing path frees the sender first.
 */
package jp.co.weltalin.android.a.fbeacon;

import android.content.Context;
import android.os.Handler;

import jp.co.weltalin.android.a.util.TaskRunner;
import jp.co.weltalin.android.mobileinsight.util.beacon.BeaconListener;
import jp.co.weltalin.android.mobileinsight.util.beacon.BeaconSender;

public class FBeaconRequest
{
    /**
     * The lock covers only the hand-off; the fetch itself runs outside it on its own thread.
     */
    public static synchronized void start(Context context, String configId, String configKey, BeaconCallback listener)
    {
        TaskRunner.runInBackground(new FBeaconFetchTask(context, listener, configId, configKey));
    }

    static BeaconListener createListener(Handler handler, BeaconSender sender, BeaconCallback listener) {
        return new ResultForwarder(handler, sender, listener);
    }

    static void notifySuccess(BeaconSender sender, BeaconCallback listener, String fBeacon) {
        if (sender != null) {
            sender.release();
        }
        if (listener != null)
            listener.onSuccess(fBeacon);
    }

    static void notifyFailure(BeaconSender sender, BeaconCallback listener, String errorReason) {
        if (sender != null) {
            sender.release();
        }
        if (listener != null)
            listener.onFailure(errorReason);
    }
}
