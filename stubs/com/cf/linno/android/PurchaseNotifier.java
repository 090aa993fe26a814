/*
 * Stand-in for the Linno platform SDK's purchase check (see Linno): the platform checks a Market
 * purchase (signed data, signature, nonce) before it grants the item. The stand-in has no payment
 * record and no key, so it refuses every purchase as unpaid; the answer reaches the listener.
 */
package com.cf.linno.android;

import java.util.HashMap;

public class PurchaseNotifier {
    /** Listener type sent for a purchase check. */
    public static final int VERIFY = 300;

    private final Linno linno;

    PurchaseNotifier(Linno linno) {
        this.linno = linno;
    }

    public void verifyPurchase(long nonce, String signature, String signedData) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("nonce", Long.valueOf(nonce));
        result.put("signed_data", signedData);
        result.put("error", "unpaid");
        linno.notify(false, VERIFY, result);
    }
}
