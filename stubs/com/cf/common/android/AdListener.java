// Stand-in for the cross-promotion (CPI) ad SDK's load callback (an outside ad service).
package com.cf.common.android;

public interface AdListener {
    void onLoaded(AdData adData);

    void onFailure();

    void onAborted();

    void onError(int code);
}
