/*
 * Stand-in for the Linno platform SDK's ad manager (obfuscated name q; see Linno). It shows no ads:
 * e() refreshes it and tells the listener that the platform is ready.
 */
package com.cf.linno.android;

public class q {
    /** Listener type sent by e(): the platform is ready. */
    public static final int READY = 0;

    private final Linno linno;

    public q(Linno linno) {
        this.linno = linno;
    }

    public void e() {
        linno.notify(true, READY, null);
    }
}
