// Stand-in for a Google Play services exception (Play services is not served on Maven Central):
// Play services is present but must be repaired before use.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
    public GooglePlayServicesRepairableException(String message)
    {
        super(message);
    }
}
