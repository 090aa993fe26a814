/*
 * Stand-in for the Linno platform SDK's service connection (see Linno). The app takes it when a
 * screen starts and releases it when the screen ends.
 */
package com.cf.linno.android;

public class LinnoService {
    private Linno linno;

    LinnoService(Linno linno) {
        this.linno = linno;
    }

    /** Releases the connection. */
    public void release() {
        linno = null;
    }
}
