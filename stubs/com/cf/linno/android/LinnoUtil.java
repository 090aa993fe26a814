/*
 * Stand-in for the Linno platform SDK's helper: the id of the user signed in on Linno.
 */
package com.cf.linno.android;

import android.content.Context;

public class LinnoUtil {
    /** The signed-in user's id, "" when nobody is signed in. */
    public static String getUserId(Context context) {
        String userId = Linno.getInstance().getUserId();
        return userId == null ? "" : userId;
    }
}
