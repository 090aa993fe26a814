/*
 * Stand-in for the Linno platform SDK's one-shot callback (see Linno).
 */
package com.cf.linno.android;

public interface LinnoCallback {
    void onResult(boolean success, String message, Object result);
}
