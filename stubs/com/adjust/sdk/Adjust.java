/*
 * Stand-in for the Adjust attribution SDK (Central serves it only as an AAR). Attribution is not
 * rebuilt: it sends nothing.
 */
package com.adjust.sdk;

public final class Adjust {
    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
