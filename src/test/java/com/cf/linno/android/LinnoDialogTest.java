/*
 * Robolectric tests for the Linno dialog and its JavaScript bridge, run on a bare Activity. A
 * dialog built with a URL, an Authorization value, a bridge and a done callback loads the page
 * into the bridge's WebView with that header. The bridge is exposed as "nativeback" only when the
 * URL belongs to Linno's configured server, and its register-done call closes the dialog and runs
 * the callback. The last test registers a contacts provider with one entry and checks that the
 * bridge sends the address list to the page but writes no address to the log.
 */
package com.cf.linno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LinnoDialogTest {

    @Test
    public void registrationPageLoadsWithTheTokenAndItsDoneCallEndsTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog puts its WebView into bridge.mWebView, which the assertions then read.
        LinnoJsBridge bridge = new LinnoJsBridge(activity);
        AtomicBoolean done = new AtomicBoolean();
        String url = Linno.getServerUrl() + "/register";
        // The callback only sets a flag, so the test can see that the done call reached it.
        LinnoDialog dialog = new LinnoDialog(activity, url, "OAuth t1", bridge, () -> done.set(true));
        dialog.show();

        WebView page = bridge.mWebView;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The header value is passed through as given, including the "OAuth " prefix.
        assertEquals("OAuth t1", shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
        assertTrue(shadowOf(page).getJavascriptInterface("nativeback") == bridge);

        // The page calls nativeback.webviewRegisterDone() when the registration is done.
        bridge.webviewRegisterDone();
        assertFalse(dialog.isShowing());
        assertTrue(done.get());
    }

    @Test
    public void onlyPagesOfTheConfiguredServerGetTheBridge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinnoJsBridge bridge = new LinnoJsBridge(activity);
        // A page on another host does not get the bridge.
        new LinnoDialog(activity, "https://other.example/register", "OAuth t1", bridge, () -> { }).show();
        assertTrue(shadowOf(bridge.mWebView).getJavascriptInterface("nativeback") == null);

        LinnoJsBridge served = new LinnoJsBridge(activity);
        new LinnoDialog(activity, Linno.getServerUrl() + "/register", "OAuth t1", served, () -> { }).show();
        WebView page = served.mWebView;
        // On the server's own pages, navigation stays in the WebView (false), while other hosts
        // are intercepted (true).
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Linno.getServerUrl() + "/register/done"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/"));
    }

    @Test
    public void theAddressListGoesToThePageButNotToTheLog() {
        // Registers the provider under the contacts authority so that the bridge's contact queries
        // reach it.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinnoJsBridge bridge = new LinnoJsBridge(activity);
        WebView page = new WebView(activity);
        // The WebView is attached by hand, without a dialog, so only the address-list call is
        // under test.
        bridge.setWebView(page);
        bridge.webviewCallAddressList();
        // The address must appear in the URL loaded into the page, and no captured log message may
        // contain it.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("aiko@example.com"));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("aiko@example.com")));
    }

    /** The device's contacts: one person with a mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever columns the caller asks for, but the single row has two
            // values, name then address, so only a two-column projection fits.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Aiko", "aiko@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries are needed; the other operations return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
