/*
 * Robolectric tests for the connect WebView screen, opened through open with a page type in the
 * intent. Type 1 loads the media page with a "native" JavaScript bridge, and type 2 loads the chat
 * page without one. Pages are served by WebScreensTest.serve so the loaded address can be fetched
 * and compared. The tests check the bridge's first-time flag and its silence on foreign pages, the
 * loading cover hiding once the page finishes, and how each page type routes store links and the
 * chat app's own scheme.
 */
package apps.android.dita.connect;

import static apps.android.dita.activity.WebScreensTest.fetch;
import static apps.android.dita.activity.WebScreensTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import apps.android.dita.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectWebViewActivityTest {

    /**
     * first is put in the intent only when it is non-null, so passing null tests the screen's
     * default when the extra is absent.
     */
    private static ConnectWebViewActivity open(int type, Boolean first) {
        Intent intent = new Intent().putExtra("intentKeyNameWebViewType", type);
        if (first != null) {
            intent.putExtra("intentKeyNameHomeeIsFirst", first);
        }
        return Robolectric.buildActivity(ConnectWebViewActivity.class, intent).setup().get();
    }

    /**
     * Shadow of the screen's WebView, used to read the loaded URL, the registered interfaces and
     * the WebViewClient.
     */
    private static ShadowWebView web(ConnectWebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.connect_webview));
    }

    @Test
    public void mediaPageLoadsWithTheNativeBridgeAndItsFirstTimeFlag() throws Exception {
        // The static media URL is set before the activity starts so the screen loads the local
        // page.
        ConnectWebViewActivity.mediaUrl = serve("/media/", "media") + "?entry=decopic";
        ConnectWebViewActivity activity = open(1, false);
        ShadowWebView web = web(activity);
        assertEquals(ConnectWebViewActivity.mediaUrl, web.getLastLoadedUrl());
        assertEquals("media", fetch(web.getLastLoadedUrl()));
        assertFalse(((NativeJsBridge) web.getJavascriptInterface("native")).isHomeeFirst());
        // Without the extra the bridge reports first-time as true, while the explicit false above
        // gives false.
        ConnectWebViewActivity first = open(1, null);
        NativeJsBridge bridge = (NativeJsBridge) web(first).getJavascriptInterface("native");
        assertTrue(bridge.isHomeeFirst());
        // A page of another site that the user reaches gets no answer.
        web(first).getWebViewClient().onPageStarted(first.findViewById(R.id.connect_webview), "http://other.example/", null);
        assertFalse(bridge.isHomeeFirst());
        // The loading cover goes away when the page has finished.
        WebView view = activity.findViewById(R.id.connect_webview);
        // The finish callback is invoked by hand because the shadow WebView does not run the page.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.prepare_overlay).getVisibility());
    }

    @Test
    public void chatPageLoadsWithoutTheBridge() throws Exception {
        ConnectWebViewActivity.chatUrl = serve("/web/deco", "chat");
        ShadowWebView web = web(open(2, null));
        assertEquals(ConnectWebViewActivity.chatUrl, web.getLastLoadedUrl());
        assertEquals("chat", fetch(web.getLastLoadedUrl()));
        assertNull(web.getJavascriptInterface("native"));
    }

    @Test
    public void urlRouting() {
        ConnectWebViewActivity media = open(1, null);
        WebView view = media.findViewById(R.id.connect_webview);
        // Ordinary pages stay in the WebView and start no activity.
        assertFalse(web(media).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/a.html"));
        assertNull(shadowOf(media).getNextStartedActivity());
        assertTrue(web(media).getWebViewClient().shouldOverrideUrlLoading(view, "https://play.google.com/store/apps/details?id=a.b"));
        assertEquals("market://details?id=a.b", shadowOf(media).getNextStartedActivity().getDataString());
        // The media page does not follow the chat scheme.
        assertFalse(media.handleMarketUrl("com.cf.chatee://room/1"));

        ConnectWebViewActivity chat = open(2, null);
        // The chat app's scheme is declined while that package is not installed, while market
        // links still open the store.
        assertFalse(chat.handleChateeUrl("com.cf.chatee://room/1"));
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertTrue(chat.handleChateeUrl("market://details?id=com.privinex.chatee"));
        assertEquals("market://details?id=com.privinex.chatee", shadowOf(chat).getNextStartedActivity().getDataString());
        // Registers the chat app's package with the shadow package manager; after that, the same
        // scheme URL opens a view intent with the URL unchanged.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.privinex.chatee";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(chat.getPackageManager()).installPackage(app);
        assertTrue(chat.handleChateeUrl("com.cf.chatee://room/1"));
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.cf.chatee://room/1", opened.getDataString());
    }
}
