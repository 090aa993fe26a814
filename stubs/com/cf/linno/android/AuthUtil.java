/*
 * Stand-in for the Linno platform SDK's auth helper: the token of the user signed in on Linno.
 */
package com.cf.linno.android;

import android.content.Context;

public class AuthUtil {
    /** The signed-in user's token, "" when nobody is signed in. */
    public static String getAuthToken(Context context) {
        String token = Linno.getInstance().token;
        return token == null ? "" : token;
    }
}
