// Stand-in for Google Play services' advertising id client (not served on Maven Central).
// It answers as a device without Play services: the id is never available.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient
{
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException
    {
        throw new GooglePlayServicesNotAvailableException("Google Play services is not available on this device");
    }

    public static final class Info
    {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking)
        {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId()
        {
            return id;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return limitAdTracking;
        }
    }
}
