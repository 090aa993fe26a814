package com.cf.linno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinnoDialogTest {

    @Test
    public void registrationPageLoadsWithTheTokenAndItsDoneCallEndsTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinnoJsBridge bridge = new LinnoJsBridge(activity);
        AtomicBoolean done = new AtomicBoolean();
        String url = Linno.getServerUrl() + "/register";
        LinnoDialog dialog = new LinnoDialog(activity, url, "OAuth t1", bridge, () -> done.set(true));
        dialog.show();

        WebView page = bridge.mWebView;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("OAuth t1", shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
        assertTrue(shadowOf(page).getJavascriptInterface("nativeback") == bridge);

        // The page calls nativeback.webviewRegisterDone() when the registration is done.
        bridge.webviewRegisterDone();
        assertFalse(dialog.isShowing());
        assertTrue(done.get());
    }
}
