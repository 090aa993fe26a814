/*
 * Checks that TwitterAuthorizeActivity asks for the request token without holding up its own
 * startup and then loads the authorize page with that token. It also checks that a PIN reported
 * from a non-main thread shows its toast on the main looper. A local server keeps the
 * request_token reply waiting on a latch until the activity is up, and twitter4j system properties
 * point the OAuth URLs at that server.
 */
package jp.melvoza.amebasp.common.android.twitter;

import static jp.melvoza.amebasp.common.android.oauth.MelvozaTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwitterAuthorizeActivityTest {

    @Test
    public void tokenIsAskedOffTheMainThreadAndAShortPinIsToldOnTheUiThread() throws Exception {
        // Holds the server's reply until the test releases it; the handler gives up after 5 s so a
        // stuck run still ends.
        CountDownLatch release = new CountDownLatch(1);
        // Set just before the reply is sent, so false here shows that setup finished before the
        // token arrived.
        AtomicBoolean answered = new AtomicBoolean();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/request_token", ex -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Form-encoded request token reply; "rt" must then appear in the authorize URL.
            byte[] body = "oauth_token=rt&oauth_token_secret=rs&oauth_callback_confirmed=true".getBytes(StandardCharsets.UTF_8);
            answered.set(true);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/";
        // The properties are process-wide, hence cleared in finally together with stopping the
        // server.
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "authorize");
        try {
            TwitterAuthorizeActivity activity = Robolectric.setupActivity(TwitterAuthorizeActivity.class);
            // The screen is up while the server still holds the token request.
            assertFalse(answered.get());
            release.countDown();
            // The WebView is taken as the first child of the first child of the content view, so a
            // layout change there breaks this lookup.
            WebView webView = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            // Runs the main looper until the WebView has loaded the authorize URL built from token
            // "rt".
            await(() -> (base + "authorize?oauth_token=rt").equals(shadowOf(webView).getLastLoadedUrl()));

            // The page script reports a short PIN on the bridge thread: the toast shows on the UI thread.
            TwitterAuthorizeActivity.WebViewTrace trace =
                    (TwitterAuthorizeActivity.WebViewTrace) shadowOf(webView).getJavascriptInterface("trace");
            AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
            // Calls the bridge from a fresh thread, as page script would. Any exception on that
            // thread is caught by the handler and fails the null check.
            Thread bridge = new Thread(() -> trace.onJSPIN("PIN=12"));
            bridge.setUncaughtExceptionHandler((t, e) -> crash.set(e));
            bridge.start();
            bridge.join();
            assertNull(crash.get());
            // Running the main looper carries out what the bridge posted, which is where the toast
            // is expected.
            shadowOf(Looper.getMainLooper()).idle();
            // "PIN=12" yields no PIN, so the failure toast text is expected.
            assertEquals("PINコードを取得できませんでした", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("twitter4j.oauth.requestTokenURL");
            System.clearProperty("twitter4j.oauth.authorizationURL");
            server.stop(0);
        }
    }
}
