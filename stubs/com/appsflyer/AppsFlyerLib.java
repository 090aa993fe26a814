/*
 * Stand-in for the AppsFlyer attribution SDK (not served as a jar). Attribution is not rebuilt: it
 * sends nothing.
 */
package com.appsflyer;

import android.app.Application;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
    }
}
