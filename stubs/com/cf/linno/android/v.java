/*
 * Stand-in for the Linno platform SDK's request manager (obfuscated name v; see Linno): points,
 * purchases, downloads and token sends for a user. The stand-in holds no points and answers every
 * purchase unpaid; the answers reach the listener registered on Linno.
 */
package com.cf.linno.android;

import java.util.HashMap;

public class v {
    /** Listener types. */
    public static final int POINT = 100;
    public static final int PURCHASE = 101;
    public static final int STATUS = 102;

    private Linno linno;

    v(Linno linno) {
        this.linno = linno;
    }

    /** Asks for the user's points, signing the local user in first when no one is signed in. */
    public void a(String user) {
        linno.signIn();
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("point", Integer.valueOf(0));
        linno.notify(linno.f(), POINT, result);
    }

    /** Buys, downloads or sends a token for an item. Nothing is paid, so it is refused. */
    public void a(String user, String item, String code) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("item", item);
        result.put("code", code);
        result.put("error", "unpaid");
        linno.notify(false, PURCHASE, result);
    }

    /** Refreshes the user's status. */
    public void b(String user) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("signedIn", Boolean.valueOf(linno.f()));
        linno.notify(true, STATUS, result);
    }

    /** Releases the manager. */
    public void d() {
        linno = null;
    }
}
