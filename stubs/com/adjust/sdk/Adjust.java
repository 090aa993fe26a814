/*
 * Stand-in for the Adjust attribution SDK (Central serves it only as an AAR). Attribution is not
 * rebuilt: it keeps the configuration and whether an activity is in front, and sends nothing.
 */
package com.adjust.sdk;

public final class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = config != null;
    }

    public static void onPause() {
        resumed = false;
    }
}
