/*
 * Stand-in for the Linno platform SDK's profile listener (see ProfileClient).
 */
package com.cf.linno.android;

import java.util.HashMap;

public interface ProfileListener {
    /** requestType 1 answers fetchProfile, 2 answers updateProfile. */
    void onResult(boolean isSuccess, int requestType, HashMap<String, String> param);
}
