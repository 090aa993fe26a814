/*
 * Stand-in for the Linno platform SDK's community session: initialize signs the local user in on
 * Linno, then answers the community's "users.isGuest" call (a guest has no profile nickname yet)
 * through the manager's callback.
 */
package com.cf.linno.android;

import java.util.HashMap;

public class LinnoSession {
    private final CacheRecord record;

    LinnoSession(CacheRecord record) {
        this.record = record;
    }

    public void initialize() {
        Linno.getInstance().a(new LinnoCallback() {
            public void onResult(boolean success, String message, Object result) {
                if (record.callback == null) {
                    return;
                }
                if (!success) {
                    record.callback.onResult(false, message, null);
                    return;
                }
                HashMap<String, String> profile = ProfileClient.profile;
                boolean guest = profile == null || "".equals(profile.get("nickname"));
                record.callback.onResult(true, "users.isGuest", "{\"isGuest\":" + guest + "}");
            }
        });
    }
}
