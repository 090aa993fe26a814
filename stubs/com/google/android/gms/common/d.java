// Stand-in for an obfuscated Google Play services exception (Play services is not served on
// Maven Central): Play services is not available on this device.
package com.google.android.gms.common;

public class d extends Exception
{
    public d(String message)
    {
        super(message);
    }
}
