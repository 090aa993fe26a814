/*
 * Stand-in for the Linno platform SDK's user manager (obfuscated name m; see Linno).
 */
package com.cf.linno.android;

public class m {
    private Linno linno;

    m(Linno linno) {
        this.linno = linno;
    }

    /** Releases the manager. */
    public void d() {
        linno = null;
    }
}
