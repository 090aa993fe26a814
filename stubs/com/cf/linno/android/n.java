/*
 * Stand-in for the Linno platform SDK's shop manager (obfuscated name n; see Linno).
 */
package com.cf.linno.android;

public class n {
    private Linno linno;
    private boolean sending;

    n(Linno linno) {
        this.linno = linno;
    }

    /** Releases the manager. */
    public void d() {
        linno = null;
    }

    /** Stops a pending send. */
    public void e() {
        sending = false;
    }
}
