/*
 * Stand-in for the old Facebook Android SDK's sign-in listener (Facebook.DialogListener): the
 * values of a completed sign-in.
 */
package com.facebook.android;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);
}
