/*
 * Reports whether the OS is Gingerbread or newer, and whether b_2.a() gives a non-null instance
 * whose a(context) returns 0.
 */
package jp.co.weltalin.android.a.util;

import android.content.Context;
import android.os.Build;

public class DeviceCapabilities
{
    public static boolean isGingerbreadOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        com.google.android.gms.common.b_2 availability = com.google.android.gms.common.b_2.a();
        return (availability != null) && (availability.a(context) == 0);
    }
}
