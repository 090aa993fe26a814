/*
 * Looks up advertising ID info from Google Play services and exposes its ID and its
 * limit-ad-tracking flag. Each public call performs a new lookup. After any caught failure the
 * info is null, so the ID reads as null and tracking reads as not limited.
 */
package jp.co.weltalin.android.a.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class DeviceIds
{
    public static AdvertisingIdClient.Info getAdvertisingInfo(Context context)
    {
        AdvertisingIdClient.Info info = null;
        try {
            // Uses the application context; any of the caught exceptions, including any
            // RuntimeException, is logged by class name and swallowed.
            info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (RuntimeException e) {
            Logger.warn("Can't get Advertising ID by " + e.getClass().getName());
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.warn("Can't get Advertising ID by " + e.getClass().getName());
        } catch (IOException e) {
            Logger.warn("Can't get Advertising ID by " + e.getClass().getName());
        } catch (GooglePlayServicesRepairableException e) {
            Logger.warn("Can't get Advertising ID by " + e.getClass().getName());
        }
        return info;
    }

    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = getAdvertisingInfo(context);
        return info == null ? null : info.getId();
    }

    /**
     * Calling this and getAdvertisingId separately performs two lookups.
     */
    public static boolean isAdTrackingLimited(Context context) {
        AdvertisingIdClient.Info info = getAdvertisingInfo(context);
        return info != null && info.isLimitAdTrackingEnabled();
    }
}
