/*
 * Stand-in for the Linno platform SDK's notification receiver (see Linno). The stand-in receives
 * nothing; the app only takes and releases it.
 */
package com.cf.linno.android;

public class LinnoNotifier {
    private Linno linno;

    LinnoNotifier(Linno linno) {
        this.linno = linno;
    }

    /** Releases the receiver. */
    public void release() {
        linno = null;
    }
}
