/*
 * Posted to the main thread by FBeaconFetchTask, so the sender's start call runs there rather than
 * on the background thread.
 */
package jp.co.weltalin.android.a.fbeacon;

import jp.co.weltalin.android.mobileinsight.util.beacon.BeaconSender;

class StartRequestTask implements Runnable
{
    final BeaconSender sender;

    StartRequestTask(FBeaconFetchTask owner, BeaconSender sender)
    {
        this.sender = sender;
    }

    @Override
    public void run()
    {
        this.sender.start();
    }
}
