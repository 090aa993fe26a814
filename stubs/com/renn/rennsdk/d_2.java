/*
 * Stand-in for the Renren SDK's sign-in callback (obfuscated as com.renn.rennsdk.d_2):
 * a() signed in, b() not signed in.
 */
package com.renn.rennsdk;

public abstract class d_2 {
    public abstract void a();

    public abstract void b();
}
