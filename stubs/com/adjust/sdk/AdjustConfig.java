/*
 * Stand-in for the Adjust attribution SDK's configuration (Central serves the SDK only as an AAR).
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
