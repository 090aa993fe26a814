/*
 * Stand-in for the maker's single-sign-on helper (com.cf.sso.core.SsoHelper), which hands activity
 * results and the screen's resume/pause to the Facebook app's sign-in. The sign-in stand-ins start
 * no such screen, so no result is theirs and there is nothing to resume or pause.
 */
package com.cf.sso.core;

import android.app.Activity;
import android.content.Intent;

public class SsoHelper {

    public SsoHelper(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
