// Stand-in for the cross-promotion (CPI) ad SDK's loaded ad list (an outside ad service).
package com.cf.common.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdData {
    final Map<String, Object> params;
    final List<HashMap<String, String>> ads;
    final int maxCount;

    AdData(Map<String, Object> params, List<HashMap<String, String>> ads, int maxCount) {
        this.params = params;
        this.ads = ads;
        this.maxCount = maxCount;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
