// Stand-in for a Google Play services exception (Play services is not served on Maven Central):
// Play services is not available on this device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
    public GooglePlayServicesNotAvailableException(String message)
    {
        super(message);
    }
}
