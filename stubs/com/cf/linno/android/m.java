/*
 * Stand-in for the Linno platform SDK's user manager (obfuscated name m; see Linno). It holds
 * nothing to release.
 */
package com.cf.linno.android;

public class m {
    m(Linno linno) {
    }

    /** Releases the manager. */
    public void d() {
    }
}
