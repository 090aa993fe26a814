/*
 * Stand-in for the maker's mixi SDK (com.cf.mixi.core): the sign-in listener.
 */
package com.cf.mixi.core;

import android.os.Bundle;

public interface MixiLoginListener {
    void onSuccess(Bundle values);

    void onError(MixiError error);

    void onCancel();

    void onDisplayError(MixiDisplayError error);
}
