// Stand-in for the cross-promotion (CPI) ad SDK's ad iterator (an outside ad service): hands out
// the loaded ads one after another, starting again after the last.
package com.cf.common.android;

import android.app.Activity;

import java.util.HashMap;

public class AdFetcher {
    private final AdData adData;
    private int index = 0;

    public AdFetcher(Activity activity, AdData adData) {
        this.adData = adData;
    }

    public int getCount() {
        return adData.ads.size();
    }

    public int getMaxCount() {
        return adData.maxCount;
    }

    public HashMap<String, String> next() {
        HashMap<String, String> ad = adData.ads.get(index % adData.ads.size());
        index++;
        return new HashMap<String, String>(ad);
    }
}
