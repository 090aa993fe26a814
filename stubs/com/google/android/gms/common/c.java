// Stand-in for an obfuscated Google Play services exception (Play services is not served on
// Maven Central): Play services is present but must be repaired before use.
package com.google.android.gms.common;

public class c extends Exception
{
    public c(String message)
    {
        super(message);
    }
}
