/*
 * Checks, under Robolectric, that the sign-in dialog reports a callback URL that carries an error
 * query to the handler it was given. The handler should see a FAILED result whose error message is
 * that query, and the dialog should close itself.
 */
package com.cf.weibo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboDialogTest {

    @Test
    public void anErrorInTheCallbackQueryReachesTheHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Bundle> results = new ArrayList<Bundle>();
        // The third argument is a lambda that ignores its input, so the test records outcomes only
        // through the handler set next.
        WeiboDialog dialog = new WeiboDialog(activity, "data:text/html,sign-in", e -> { });
        dialog.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.getData());
            }
        });
        dialog.show();

        // Drives the dialog's WebView client by hand with a callback-scheme URL, and idles the
        // main looper that the handler is bound to. The assertions expect the whole query string,
        // not just its value, as error_message.
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "sdkcf://weibo?error=access_denied");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FAILED", results.get(0).getString("result"));
        assertEquals("error=access_denied", results.get(0).getString("error_message"));
        assertFalse(dialog.isShowing());
    }
}
