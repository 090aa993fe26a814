/*
 * Stand-in for the maker's Weibo SDK (com.cf.weibo.core): the sign-in listener.
 */
package com.cf.weibo.core;

import android.os.Bundle;

public interface WeiboLoginListener {
    void onSuccess(Bundle values);

    void onCancel();

    void onDialogError(WeiboDialogError error);

    void onError(WeiboException exception);
}
