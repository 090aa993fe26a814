/*
 * Stand-in for the Linno platform SDK's content download controller (obfuscated name o; see
 * Linno). Content comes from the platform only for a signed-in user; the stand-in has no content
 * server, so it starts no download and says so.
 */
package com.cf.linno.android;

import java.util.List;

public class o {
    private final Linno linno;

    public o(Linno linno) {
        this.linno = linno;
    }

    /** Starts downloading the named files; false when no download was started. */
    public boolean a(List files, Object extra) {
        return false;
    }
}
