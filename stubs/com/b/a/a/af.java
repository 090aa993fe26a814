/*
 * Stand-in for an obfuscated helper of an outside SDK: d(Context) gives the device's language code.
 */
package com.b.a.a;

import android.content.Context;

public class af {
    public static String d(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
