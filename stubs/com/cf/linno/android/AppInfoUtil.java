/*
 * Stand-in for the Linno platform SDK's app information helper (see Linno): the app's version name.
 */
package com.cf.linno.android;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
