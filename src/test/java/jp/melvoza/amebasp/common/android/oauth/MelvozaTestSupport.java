/*
 * Runs a small HTTP server on a free loopback port, started once in the static block. It answers
 * the token endpoint, a set of platform JSON paths and JSON-RPC calls, and records every request
 * in the shared static collections. A test calls reset() first: it clears those records and the
 * SDK's static state, and points the SDK's server settings at BASE. storeLogin() then seeds one
 * token pair both in the server's maps and in the app's files. Requests are served on pool
 * threads, while listeners run on the Robolectric main looper, so await() drives that looper until
 * a condition holds and Rec keeps a listener's outcome.
 */
package jp.melvoza.amebasp.common.android.oauth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.oauth.rpc.MelvozaSPRPCConst;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import net.arnx.jsonic.JSON;

/**
 * A Melvoza server on 127.0.0.1 (OAuth token endpoint, platform JSON APIs, SP JSON-RPC) that keeps
 * its own state, plus helpers shared by the SDK tests. reset() points every server setting here.
 */
public final class MelvozaTestSupport {
    /**
     * Id that the server gives as the owner of every token it knows; storeLogin and each granted
     * token map to it.
     */
    public static final String USER = "melvo";
    /**
     * Root URL with a trailing slash, assigned in the static block; if the server cannot start, a
     * RuntimeException is thrown and the class fails to initialize.
     */
    public static final String BASE;
    /** "METHOD path" of every request, and the form or RPC params of each. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Tests read the last entry to check the latest request: the decoded query and form fields, or
     * for JSON bodies a map holding only the RPC "params" value.
     */
    public static final List<Map<String, Object>> params = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /**
     * Known access tokens mapped to their user; the token in an "OAuth <token>" Authorization
     * header is looked up here, and no entry means 401.
     */
    public static final Map<String, String> accessTokens = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Refresh tokens the token endpoint accepts. Entries are not removed when used, so a refresh
     * token keeps working until reset().
     */
    public static final List<String> refreshTokens = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Themes made by postTheme, in creation order; getThemeList returns a copy of them.
     */
    public static final List<Map<String, Object>> themes = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /**
     * One message is taken per receiveMessage call; when the queue is empty, poll gives null and
     * the RPC result is null.
     */
    public static final ConcurrentLinkedQueue<Map<String, Object>> messages = new ConcurrentLinkedQueue<Map<String, Object>>();
    /**
     * Raw body of the latest multipart image upload, read as ISO-8859-1 so each byte becomes one
     * char.
     */
    public static volatile String lastUpload;
    /** Status for the next platform call (0: answer normally). */
    public static volatile int nextStatus;
    /**
     * Counter shared by all generated ids (tokens, themes, entries, images), guarded by next()'s
     * class lock; reset() does not clear it.
     */
    private static int serial;

    static {
        try {
            // Port 0 lets the OS pick a free port; a backlog of 0 uses the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A single context for "/" sends every path to handle, which dispatches on the path
            // itself.
            server.createContext("/", MelvozaTestSupport::handle);
            // A cached pool serves requests at the same time, so one slow request does not hold up
            // the others.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private MelvozaTestSupport() {
    }

    /** Points the settings here and clears the server and the SDK's process-wide state. */
    public static void reset() throws Exception {
        // Clears every record, so calls or params from an earlier test cannot satisfy assertions
        // that read the last entry.
        calls.clear(); params.clear(); accessTokens.clear(); refreshTokens.clear(); themes.clear(); messages.clear();
        lastUpload = null;
        nextStatus = 0;
        // The SDK's server URLs are static fields; overwriting them sends token, platform, emoji
        // and RPC traffic to this server.
        MelvozaOAuthConst.OAUTH_SERVER_URL = BASE;
        MelvozaOAuthConst.OAUTH_TOKEN_URL = BASE + "token";
        MelvozaPlatformConst.PLATFORM_SERVER_URL = BASE;
        MelvozaPlatformConst.EMOJI_SERVER_URL = BASE;
        MelvozaSPRPCConst.MELVOZA_SP_SERVER_URL = BASE;
        // The login UI flags and the pending login request list are process-wide statics, so they
        // are reset between tests.
        MelvozaOAuthManagerAndroidImpl.setShowLogin(false);
        MelvozaOAuthManagerAndroidImpl.setLoginCancel(false);
        MelvozaOAuthManagerAndroidImpl.showLoginRequestInfoList.clear();
        // The offline manager's private static instanceMap is cleared through reflection so that
        // instances cached by an earlier test are dropped; getDeclaredField throws if the field is
        // absent.
        Field f = MelvozaOAuthOfflineManagerAndroidImpl.class.getDeclaredField("instanceMap");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /** Stores a login as the SDK does (token file and MelvozaId file) for a token the server knows. */
    public static void storeLogin(Context context, String access, String refresh, long expire) throws Exception {
        // The tokens are registered with the server, so the stored access token passes the
        // Authorization check and the refresh token passes a refresh grant.
        accessTokens.put(access, USER);
        refreshTokens.add(refresh);
        // The token JSON is built by string concatenation, so the values must not contain quotes
        // or backslashes; the tests pass currentTimeMillis() plus an offset as expire.
        write(context, "MelvozaOAuthToken_" + MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                "{\"accessToken\":\"" + access + "\",\"refreshToken\":\"" + refresh + "\",\"expire\":" + expire + "}");
        // The second file holds only the user id, not JSON.
        write(context, "MelvozaId_" + MelvozaOAuthConst.MELVOZA_CLIENT_ID, USER);
    }

    /**
     * Writes the string as UTF-8 to an app-private file; MODE_PRIVATE replaces any earlier content
     * instead of appending.
     */
    private static void write(Context context, String name, String data) throws Exception {
        try (OutputStream os = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            os.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper (where listeners are called) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 30 s. Each round first idles the main looper, which runs
        // posted callbacks such as listener calls, then checks the condition.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // On timeout, the message lists the recorded calls to show how far the flow got.
        fail("timed out; calls=" + calls);
    }

    /** A listener like the app's: it keeps what it gets. */
    public static class Rec<T> implements MelvozaOAuthRequestListener<T> {
        /**
         * The fields are volatile because the callbacks may run on another thread than the test.
         * done is written last, so a reader that sees done=true also sees result or error.
         */
        public volatile T result;
        public volatile Throwable error;
        public volatile boolean done;

        @Override
        public void onSuccess(T r) {
            result = r;
            done = true;
        }

        @Override
        public void onFailure(Throwable e) {
            error = e;
            done = true;
        }
    }

    /**
     * Synchronized because handle runs on pool threads. The counter is shared, so a first
     * next("a") gives "a1" and a following next("r") gives "r2".
     */
    private static synchronized String next(String prefix) {
        return prefix + (++serial);
    }

    /**
     * Parses "k=v&k2" into an ordered map. A pair without "=" maps to "", a later duplicate key
     * replaces the earlier one, and "=" inside a value is kept. Null or empty input gives an empty
     * map; "a=1&b" gives {a=1, b=""}.
     */
    private static Map<String, Object> form(String s) throws Exception {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    /**
     * Records the request, then picks one answer. Token paths check the grant, and any other path
     * needs a known token. A set nextStatus overrides one call. JSON bodies are handled as RPC,
     * and the rest go through a fixed path table, with 404 for unknown paths.
     */
    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            // ISO-8859-1 keeps each byte as one char, so binary multipart data survives into
            // lastUpload, while ASCII form bodies decode unchanged.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // String.valueOf turns a missing header into "null", so the startsWith checks below
            // are false instead of throwing.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            // Query params go in first; form fields added afterwards replace same-named query
            // ones.
            Map<String, Object> requestParams = form(ex.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) {
                requestParams.putAll(form(body));
            }
            // JSON bodies are taken as JSON-RPC requests with method, params and id.
            Map<String, Object> rpc = type.startsWith("application/json") ? JSON.decode(body) : null;
            // An entry reads like "POST /api/blog/postEntry/json", with the RPC method name
            // appended for JSON bodies.
            calls.add(ex.getRequestMethod() + " " + path + (rpc != null ? " " + rpc.get("method") : ""));
            params.add(rpc != null ? Collections.singletonMap("params", rpc.get("params")) : requestParams);
            int status = 200;
            Object res = null;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Strips the "OAuth " prefix; a missing header or an unknown token leaves user null,
            // which gives 401 below.
            String user = auth == null ? null : accessTokens.get(auth.substring("OAuth ".length()));
            // Token paths are checked before the user check, so they need no Authorization header.
            if (path.equals("/token") || path.equals("/2/token")) {
                // An authorization_code grant succeeds only for code "good"; any other grant type
                // succeeds only if its refresh_token is known.
                boolean ok = "authorization_code".equals(requestParams.get("grant_type")) ? "good".equals(requestParams.get("code"))
                        : refreshTokens.contains(requestParams.get("refresh_token"));
                if (ok) {
                    // Issues a new pair, such as "a3" and "r4", and registers both so later calls
                    // accept them.
                    String access = next("a"), refresh = next("r");
                    accessTokens.put(access, USER);
                    refreshTokens.add(refresh);
                    res = JSON.decode("{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                            + "\",\"expires_in\":3600}");
                } else {
                    status = 401;
                }
            } else if (user == null) {
                status = 401;
            } else if (nextStatus != 0) {
                status = nextStatus;
                nextStatus = 0;
            } else if (rpc != null) {
                Map<String, Object> out = new LinkedHashMap<String, Object>();
                out.put("id", rpc.get("id"));
                String method = String.valueOf(rpc.get("method"));
                if (method.equals("getNotificationSetting")) {
                    out.put("result", JSON.decode("{\"notificationApproval\":true,\"approvalMessageType\":1}"));
                } else if (method.equals("receiveMessage")) {
                    out.put("result", messages.poll());
                } else if (method.equals("deleteMessage")) {
                    out.put("result", null);
                } else {
                    out.put("error", JSON.decode("{\"code\":-32601,\"message\":\"no method\"}"));
                }
                res = out;
            } else if (path.equals("/api/profile/user/getLoginUserProfile/json")) {
                res = Collections.singletonMap("profile", Collections.singletonMap("melvozaId", user));
            } else if (path.equals("/api/blog/user/getThemeList/json")) {
                // Returns a copy, so themes added later cannot change a reply that is being
                // encoded.
                res = Collections.singletonMap("themeList", new ArrayList<Map<String, Object>>(themes));
            } else if (path.equals("/api/blog/postTheme/json")) {
                Map<String, Object> theme = new LinkedHashMap<String, Object>();
                theme.put("themeId", next("t"));
                theme.put("themeName", requestParams.get("themeName"));
                themes.add(theme);
                res = theme;
            } else if (path.equals("/api/blog/postEntry/json")) {
                res = Collections.singletonMap("entryId", next("e"));
            } else if (path.equals("/api/image/user/registImage/json") && type.startsWith("multipart/form-data")) {
                lastUpload = body;
                res = Collections.singletonMap("imageUrl", "/user_images/" + user + "/" + next("i") + ".jpg");
            } else if (path.equals("/api/favorite2/list/jsonp")) {
                // This endpoint answers JSONP, wrapped in callback(...) and sent directly. The
                // emoji URL carries the requested melvozaId, so a test can see which id was sent.
                send(ex, 200, "callback({\"data\":[{\"code\":\"e1\",\"imageUrl\":\"/emoji/" + requestParams.get("melvozaId") + ".gif\"}]})");
                return;
            } else if (path.equals("/api/peta/user/getTodayPetaCount/json")) {
                res = JSON.decode("{\"peta\":{\"count\":7}}");
            } else if (path.equals("/api/pigg/user/getUser/json")) {
                res = Collections.singletonMap("piggUser", Collections.singletonMap("melvozaId", requestParams.get("melvozaId")));
            } else {
                status = 404;
            }
            // A null res sends only the status with no body, as for a 401.
            send(ex, status, res == null ? "" : JSON.encode(res));
        } catch (Exception e) {
            // Any exception is printed, and the exchange is closed without sending response
            // headers.
            e.printStackTrace();
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws Exception {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        // -1 tells HttpServer that there is no body; 0 would mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
