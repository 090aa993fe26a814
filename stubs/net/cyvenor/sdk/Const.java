// Stand-in for the offer-wall SDK (an outside ad service): its layouts and strings are the app's
// resources, looked up by name.
package net.cyvenor.sdk;

import android.content.res.Resources;

public class Const {
    public static int getProperLayoutId(String name) {
        return id(name, "layout");
    }

    public static int getProperStringId(String name) {
        return id(name, "string");
    }

    static int id(String name, String type) {
        int id = AppApi.activity.getResources().getIdentifier(name, type, AppApi.activity.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }
}
