/*
 * Checks, through checkCallingOrSelfPermission, whether the INTERNET or ACCESS_NETWORK_STATE
 * permission is granted to the calling process or to this app.
 */
package jp.co.weltalin.android.a.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker
{
    public static boolean hasInternetPermission(Context context)
    {
        return hasPermission(context, "android.permission.INTERNET");
    }

    public static boolean hasNetworkStatePermission(Context context) {
        return hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
