/*
 * Stand-in for the Linno platform SDK's bridge listener (see LinnoBridge and JsBridge).
 */
package com.cf.linno.android;

import java.util.HashMap;

public interface LinnoBridgeListener {
    void onResult(boolean result, int resultCode, HashMap<String, String> retValues);
}
