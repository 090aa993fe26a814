/*
 * Starts one local HTTP server per test process when the class loads, and gives the SNS screen
 * tests the setup and teardown around it. reset saves the OAuth, platform and Linno server
 * settings plus the Linno sign-in, points the settings at the server, and clears stored rows and
 * recorded posts. restore puts the saved values back, so reset must run before restore in each
 * test. The server records each request as "METHOD /path" in calls, answers only a token exchange,
 * a profile lookup and a campaign page, and returns 401 for anything else. await drives the main
 * looper while pool threads serve requests, and tapSignInLink reads the loaded sign-in page and
 * follows one of its links.
 */
package apps.android.dita.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cf.linno.android.Linno;
import com.cf.twitter.android.TwitterManager;
import com.facebook.Session;
import com.facebook.android.e;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apps.android.dita.application.DitaApplication;

/**
 * A server on 127.0.0.1 standing for the Melvoza OAuth/platform and the Linno campaign page, the
 * settings pointed at it, and the waits and sign-in page taps the SNS screen tests share.
 */
final class SnsTestSupport {
    static final String BASE;
    /**
     * Synchronized because the handler appends from server pool threads while the test thread
     * reads and clears the list.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static {
        try {
            // Port 0 lets the system choose a free port; a backlog of 0 asks for the default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", SnsTestSupport::handle);
            // A cached pool lets requests be served while the test thread sits inside await.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (Exception ex) {
            // A failed start fails class initialization, so every test that touches this class
            // fails on first access.
            throw new RuntimeException(ex);
        }
    }

    private SnsTestSupport() {
    }

    /**
     * Filled by reset in this order: the three server URLs, the Linno server URL, the Linno
     * userId, then the token; restore reads the same indices and throws if reset never ran.
     */
    private static Object[] saved;

    /** Points the settings at the server and clears what the stand-ins keep for the process. */
    static void reset() {
        saved = new Object[] {MelvozaOAuthConst.OAUTH_SERVER_URL, MelvozaOAuthConst.OAUTH_TOKEN_URL,
                MelvozaPlatformConst.PLATFORM_SERVER_URL, Linno.serverUrl, linno("userId"), linno("token")};
        DitaApplication app = (DitaApplication) RuntimeEnvironment.getApplication();
        // storedStatus reads this table, so it works only after the code under test has created
        // the table again.
        app.getDatabase().execSQL("DROP TABLE IF EXISTS sns_status");
        app.getDatabase().execSQL("DELETE FROM user_info");
        MelvozaOAuthConst.OAUTH_SERVER_URL = BASE;
        MelvozaOAuthConst.OAUTH_TOKEN_URL = BASE + "token";
        MelvozaPlatformConst.PLATFORM_SERVER_URL = BASE;
        Linno.serverUrl = BASE + "linno";
        MelvozaOAuthManagerAndroidImpl.setShowLogin(false);
        Session.setActiveSession(null);
        TwitterManager.posts.clear();
        e.posts.clear();
        calls.clear();
    }

    /** Gives the settings, the Linno sign-in and the user row back as the other tests had them. */
    static void restore() {
        MelvozaOAuthConst.OAUTH_SERVER_URL = (String) saved[0];
        MelvozaOAuthConst.OAUTH_TOKEN_URL = (String) saved[1];
        MelvozaPlatformConst.PLATFORM_SERVER_URL = (String) saved[2];
        Linno.serverUrl = (String) saved[3];
        // The Linno userId and token are written back by reflection, through the same field lookup
        // that reset read them with.
        setLinno("userId", saved[4]);
        setLinno("token", saved[5]);
        ((DitaApplication) RuntimeEnvironment.getApplication()).getDatabase().execSQL("DELETE FROM user_info");
    }

    /**
     * Finds a field declared on Linno itself, not an inherited one, and opens it to reflection; an
     * unknown name throws NoSuchFieldException.
     */
    private static java.lang.reflect.Field linnoField(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = Linno.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The Linno stand-in's sign-in (userId, token). */
    private static Object linno(String name) {
        try {
            // Reads the field from the singleton instance rather than as a static.
            return linnoField(name).get(Linno.getInstance());
        } catch (ReflectiveOperationException ex) {
            // Reflection failures become unchecked, so reset and restore need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    private static void setLinno(String name, Object value) {
        try {
            linnoField(name).set(Linno.getInstance(), value);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            // The whole body is read before answering, because the token route looks in it for the
            // form field "code=good".
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Recorded before routing, so refused requests also show up in calls and in await's
            // timeout message.
            calls.add(ex.getRequestMethod() + " " + path);
            int status = 200;
            String out = "";
            // Only the code "good" earns the tokens a1 and r1; any other code gets 401, which lets
            // tests drive a failed sign-in.
            if (path.equals("/token") && body.contains("code=good")) {
                out = "{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":3600}";
            } else if (path.equals("/api/profile/user/getLoginUserProfile/json") && "OAuth a1".equals(auth)) {
                out = "{\"profile\":{\"melvozaId\":\"melvo\"}}";
            } else if (path.equals("/linno/campaign") && auth != null && auth.startsWith("OAuth ")) {
                out = "<html><body><a href=\"javascript:nativeback.webviewCallLauncher('1')\">Facebook</a>"
                        + "<a href=\"javascript:nativeback.webviewCallLauncher('2')\">Twitter</a>"
                        + "<a href=\"javascript:nativeback.webviewCallLauncher('3')\">Mail</a></body></html>";
            } else {
                status = 401;
            }
            byte[] data = out.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the server there is no body, which holds for every 401 because
            // out stays empty.
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            ex.getResponseBody().write(data);
        } catch (Exception err) {
            // Errors are only printed, and the finally block still closes the exchange so the
            // client is not left waiting.
            err.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 15 seconds of wall-clock time; the condition is checked
        // after idle so that work posted by background replies runs first.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Reached only on timeout; the message lists the server calls so far to show how far the
        // flow got.
        fail("timed out; server calls " + calls);
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the view tree has
     * none.
     */
    static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps link number index (0 allow, 1 deny) of the sign-in page in the latest dialog. */
    static void tapSignInLink(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = webViewIn(dialog.getWindow().getDecorView());
        // The loaded URL is treated as a data URL: the markup is taken from after the first comma
        // and URL-decoded before the href attributes are searched.
        String url = shadowOf(web).getLastLoadedUrl();
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(Uri.decode(url.substring(url.indexOf(',') + 1)));
        // find runs index+1 times, so index 0 stops on the first link and 1 on the second; if the
        // page has fewer links, group(1) throws.
        for (int i = 0; i <= index; i++) {
            href.find();
        }
        // Hands the link to the page's WebViewClient as a navigation would, then runs the main
        // looper so that posted results are applied.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** @return connected (1/0) per service in SnsStatusStore's table, e.g. "melvoza=1,twitter=0". */
    static String storedStatus() {
        DitaApplication app = (DitaApplication) RuntimeEnvironment.getApplication();
        StringBuilder sb = new StringBuilder();
        // Rows are ordered by service so the string is stable, e.g. rows (twitter,0) and
        // (melvoza,1) give "melvoza=1,twitter=0".
        try (Cursor c = app.getDatabase().rawQuery("SELECT service, connected FROM sns_status ORDER BY service", null)) {
            while (c.moveToNext()) {
                // The comma goes only before the second and later entries; an empty table yields
                // "".
                sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0)).append('=').append(c.getInt(1));
            }
        }
        return sb.toString();
    }
}
