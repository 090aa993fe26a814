/*
 * Robolectric tests for the Homee web screen and the induction screen. serve starts a throwaway
 * local server with one fixed page, so a test can check with fetch that the address a WebView
 * loaded really returns that page; other tests in the package reuse both helpers. The Homee tests
 * cover the portal load, the JavaScript bridge's answers and its origin check, the rerouting of
 * store links, and the offline dialog. The induction test checks the external link, the start
 * button with and without the checkbox, and the back key, each ending in a clear-top return to the
 * main screen.
 */
package apps.android.dita.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import apps.android.common.util.NativeBackBridge;
import apps.android.dita.R;
import apps.android.dita.data.prefs.DeviceIdStore;
import apps.android.dita.data.prefs.SettingsWriter;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** A page server on this machine; returns the page's address. */
    public static String serve(String path, String page) throws Exception {
        // Port 0 picks a free port; the server is never stopped and lives until the process ends.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, ex -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // The fixed length lets the client read exactly the page; every request under the
            // context path gets the same page.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Blocking read of the whole response body as UTF-8; a connection failure surfaces as an
     * IOException.
     */
    public static String fetch(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Reads the text of the dialog's standard message view, and throws a NullPointerException if
     * the dialog has no such view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeePortalLoadsAndItsBridgeAnswers() throws Exception {
        // The query is appended after serving, so the loaded URL differs from the served path but
        // the same page still answers.
        HomeeWebViewActivity.portalUrl = serve("/decopic/index.html", "<html>portal</html>") + "?appli=deco";
        // The ANDROID_ID set before the activity starts is the id the bridge is expected to
        // report.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        HomeeWebViewActivity activity = Robolectric.buildActivity(HomeeWebViewActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.homee_webview));
        assertEquals(HomeeWebViewActivity.portalUrl, web.getLastLoadedUrl());
        assertEquals("<html>portal</html>", fetch(web.getLastLoadedUrl()));

        // The bridge object registered under "nativeBack" is called directly, as page JavaScript
        // would call it.
        NativeBackBridge bridge = (NativeBackBridge) web.getJavascriptInterface("nativeBack");
        assertEquals(activity.getPackageName(), bridge.getAppKey());
        // An empty name yields a fixed message, while other names get "true" or "false" as strings
        // by whether the package is installed; the app's own package counts as installed.
        assertEquals("PackageName is Null", bridge.getPackageMessage(""));
        assertEquals("false", bridge.getPackageMessage("com.privinex.chatee"));
        assertEquals("true", bridge.getPackageMessage(activity.getPackageName()));
        assertEquals("a1b2", bridge.getUserId());
        // The id is generated once and then kept.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "c3d4");
        assertEquals("a1b2", bridge.getUserId());
        assertEquals("a1b2", new DeviceIdStore(activity).getUniqueId());

        // The bridge's UI work is posted to the main thread, so the looper must be idled before
        // the view is checked.
        bridge.showTitle("Homee");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Homee", ((TextView) activity.findViewById(R.id.homee_title)).getText().toString());
        // openUrl starts an external view intent instead of loading the URL in the WebView.
        bridge.openUrl("http://127.0.0.1/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
        bridge.updateTitle("updated");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("updated", message(ShadowAlertDialog.getLatestAlertDialog()));
        // A second update shows a new dialog with the new text, which is why the check reads the
        // latest dialog.
        bridge.updateTitle("again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("again", message(ShadowAlertDialog.getLatestAlertDialog()));

        // A page of another origin, here the portal's host on another port, gets nothing from the bridge.
        WebView view = activity.findViewById(R.id.homee_webview);
        // A page start reported on another port marks the current page as foreign; the bridge then
        // returns null and starts nothing until the portal URL starts again.
        web.getWebViewClient().onPageStarted(view, "http://127.0.0.1:1/decopic/index.html", null);
        assertEquals(null, bridge.getUserId());
        bridge.openUrl("http://127.0.0.1/news");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        web.getWebViewClient().onPageStarted(view, HomeeWebViewActivity.portalUrl, null);
        assertEquals("a1b2", bridge.getUserId());
    }

    @Test
    public void homeeSendsStoreLinksToTheStoreAndKeepsOthers() {
        HomeeWebViewActivity activity = Robolectric.buildActivity(HomeeWebViewActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.homee_webview);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView loads ordinary pages itself, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/page2.html"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.privinex.chatee"));
        assertEquals("market://details?id=com.privinex.chatee", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x.y"));
        assertEquals("market://details?id=x.y", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeeOfflineDialogClosesTheScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the screen shows its offline dialog at startup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeeWebViewActivity activity = Robolectric.buildActivity(HomeeWebViewActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.offline_content), message(dialog));
        // The looper is idled after the click so the dialog's handler has run before finishing is
        // checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks the intent back to the main screen: MainActivity as the component, the induction
     * class name as the action, CLEAR_TOP set, and this screen finishing.
     */
    private static void assertToTop(InductionKddiActivity activity) {
        Intent top = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(InductionKddiActivity.class.getName(), top.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void kddiLinkStartAndBack() {
        // The "dita" preferences file is where the hide-induction flag is expected to appear.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dita", Context.MODE_PRIVATE);
        InductionKddiActivity activity = Robolectric.buildActivity(InductionKddiActivity.class).setup().get();
        // The link opens a browser on an external host, and only the host is checked.
        activity.findViewById(R.id.dita_induction_kddi_link).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("pass.auone.jp", browser.getData().getHost());
        // Start without the box checked leaves the setting alone.
        activity.findViewById(R.id.dita_induction_kddi_start).performClick();
        assertToTop(activity);
        assertFalse(prefs.contains(SettingsWriter.KEY_HIDE_KDDI_INDUCTION));

        // A fresh activity is built for each round because the previous one has finished.
        activity = Robolectric.buildActivity(InductionKddiActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.dita_induction_kddi_donot_check)).setChecked(true);
        activity.findViewById(R.id.dita_induction_kddi_start).performClick();
        assertToTop(activity);
        assertTrue(prefs.getBoolean(SettingsWriter.KEY_HIDE_KDDI_INDUCTION, false));

        activity = Robolectric.buildActivity(InductionKddiActivity.class).setup().get();
        // Back acts on key down: the down event alone returns to the main screen, and the
        // following up event starts nothing more.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertToTop(activity);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
