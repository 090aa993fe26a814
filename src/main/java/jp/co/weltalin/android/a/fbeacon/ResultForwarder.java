/*
 * Adapts the sender's listener interface to the caller's BeaconCallback. On either result it
 * cancels the pending timeout on the shared Handler, then reports through FBeaconRequest, which
 * releases the sender.
 */
package jp.co.weltalin.android.a.fbeacon;

import android.os.Handler;

import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.beacon.BeaconListener;
import jp.co.weltalin.android.mobileinsight.util.beacon.BeaconSender;

final class ResultForwarder implements BeaconListener
{
    final Handler handler;
    final BeaconSender sender;
    final BeaconCallback listener;

    ResultForwarder(Handler handler, BeaconSender sender, BeaconCallback listener) {
        this.handler = handler;
        this.sender = sender;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String fBeacon)
    {
        Logger.debug("SUCCESS : " + fBeacon);
        // Passing null clears every callback and message on this Handler, which in
        // FBeaconFetchTask holds only the timeout.
        this.handler.removeCallbacksAndMessages(null);
        FBeaconRequest.notifySuccess(this.sender, this.listener, fBeacon);
    }

    @Override
    public void onFailure(String errorReason)
    {
        Logger.debug("FAILED : " + errorReason);
        this.handler.removeCallbacksAndMessages(null);
        FBeaconRequest.notifyFailure(this.sender, this.listener, errorReason);
    }
}
