/*
 * Stand-in for the maker's Twitter SDK (com.cf.twitter.core): the sign-in listener.
 */
package com.cf.twitter.core;

import android.os.Bundle;

public interface TwitterLoginListener {
    void onSuccess(Bundle values);

    void onCancel();

    void onAuthError(TwitterAuthError error);

    void onError(TwitterException exception);
}
