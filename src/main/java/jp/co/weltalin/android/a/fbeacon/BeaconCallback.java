/*
 * Receives the single outcome of an fBeacon fetch: either the fetched value or a text reason for
 * failure.
 */
package jp.co.weltalin.android.a.fbeacon;

public interface BeaconCallback
{
    void onSuccess(String fBeacon);

    void onFailure(String errorReason);
}
