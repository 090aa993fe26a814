/*
 * Stand-in for the Linno platform SDK's app identity (the maker's SDK, not served). The key the
 * platform knows an app by is its package name here.
 */
package com.cf.linno.android;

import android.content.Context;

public class AppIdentity {
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }
}
