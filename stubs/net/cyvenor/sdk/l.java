// Stand-in for the offer-wall SDK's reward history entry (an outside ad service, obfuscated name).
package net.cyvenor.sdk;

public class l {
    private final String id;

    l(String id) {
        this.id = id;
    }

    /** The history id of the reward. */
    public String c() {
        return id;
    }
}
