/*
 * Stand-in for the Linno platform SDK's result listener (see Linno).
 */
package com.cf.linno.android;

import java.util.HashMap;

public interface LinnoListener {
    void onResult(boolean success, int type, HashMap<String, Object> result);
}
