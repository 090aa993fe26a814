/*
 * Fires one second after posting and reports a timeout failure to the owning task's callback,
 * releasing the sender.
 */
package jp.co.weltalin.android.a.fbeacon;

import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.beacon.BeaconSender;

class RequestTimeoutTask implements Runnable
{
    final BeaconSender sender;
    final FBeaconFetchTask owner;

    RequestTimeoutTask(FBeaconFetchTask owner, BeaconSender sender)
    {
        this.sender = sender;
        this.owner = owner;
    }

    @Override
    public void run()
    {
        Logger.warn("Failed to get fBeacon. Request timeout.");

        // The listener is cleared before the failure goes out, so the sender no longer refers to
        // ResultForwarder once the timeout result is reported.
        this.sender.setListener(null);
        FBeaconRequest.notifyFailure(this.sender, this.owner.callback, "Request timeout");
    }
}
