/*
 * Tests the tracker's session logging under Robolectric against a local HTTP server that answers
 * as the tracker backend. Each request the server handles is recorded as path, body, app-id,
 * referer and app-version headers, and status, then queued for next() to take in arrival order.
 * Paths ending in /load get CONFIG with status 200; every other path gets an empty body and the
 * status held in eventStatus. setUp points Endpoints at this server, empties ActivityStack and
 * resets AppLifecycle, so each test starts with no activity shown and no session.
 */
package jp.co.weltalin.android.a.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.a.referrer.ReferrerReceiver;
import jp.co.weltalin.android.tracker.endpoint.Endpoints;
import jp.co.weltalin.android.tracker.sender.EventLogBuilder;

import org.apache.commons.codec.digest.DigestUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    /**
     * Load answer: supplies the bcookie and ucookie values the first test expects as tracking_id
     * and stored cookies, and sets previous_event_num to 3.
     */
    static final String CONFIG = "{\"meta\":{\"identifier\":{\"bcookie\":\"B1\",\"ucookie\":\"U1\"}},"
            + "\"configuration\":{\"open_browser_flg\":false,\"use_referer\":true,\"previous_event_num\":3}}";

    HttpServer server;
    /**
     * Filled on the server's handler thread and drained by next() on the test thread.
     */
    final LinkedBlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    /**
     * volatile because the test thread sets it while the server thread reads it for each event
     * answer.
     */
    volatile int eventStatus = 200;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // A gzip-marked body is unpacked, so the stored body is plain JSON text.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            boolean load = exchange.getRequestURI().getPath().endsWith("/load");
            byte[] answer = (load ? CONFIG : "").getBytes("UTF-8");
            int status = load ? 200 : eventStatus;
            // -1 tells HttpServer that no body follows; 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            // Recorded only after the exchange is closed, so a request taken by next() has already
            // been answered.
            requests.add(new String[] {exchange.getRequestURI().getPath(), body.toString("UTF-8"),
                    exchange.getRequestHeaders().getFirst("X-TRACKER-APPID"),
                    exchange.getRequestHeaders().getFirst("X-TRACKER-REFERER"),
                    exchange.getRequestHeaders().getFirst("X-TRACKER-APPVERSION"), String.valueOf(status)});
        });
        server.start();
        // defaultBaseUrl is static, so every setUp points it at the new server's port.
        Endpoints.defaultBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
        // The app's own start (DitaApplication) has run AppLifecycle.init; activities that
        // earlier tests left started are not part of this run.
        app = RuntimeEnvironment.getApplication();
        // Pops the top activity until none is left.
        while (ActivityStack.getInstance().getTopActivity() != null) {
            ActivityStack.getInstance().remove(ActivityStack.getInstance().getTopActivity());
        }
        AppLifecycle.reset();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String[] next() throws InterruptedException {
        // Waits up to 30 seconds for the server thread, then fails with a message instead of
        // returning null.
        String[] request = requests.poll(30, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    /**
     * Parses the recorded body and returns the event at index in its events array.
     */
    static JSONObject event(String[] request, int index) throws Exception {
        return new JSONObject(request[1]).getJSONArray("events").getJSONObject(index);
    }

    @Test
    public void startLoadsConfigAndSendsSessionStartAndEnd() throws Exception {
        // A referrer stored before the first activity starts is expected as X-TRACKER-REFERER on
        // session_start, and no longer sent on session_end.
        new ReferrerReceiver().onReceive(app, new Intent().putExtra("referrer", "utm_source=shop"));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        // Starting the first activity gives the config load first, then the session_start event
        // marked first with default_event_id 1.
        String[] load = next();
        assertEquals("/v2/load", load[0]);
        assertEquals("YOUR_YAHOO_APP_ID", load[2]);
        assertEquals("1.4", load[4]);

        String[] start = next();
        assertEquals("/v2/event", start[0]);
        assertEquals("utm_source=shop", start[3]);
        JSONObject payload = new JSONObject(start[1]);
        assertEquals("B1", payload.getString("tracking_id"));
        assertEquals("session_start", event(start, 0).getString("event"));
        assertTrue(event(start, 0).getBoolean("first"));
        assertEquals(1, event(start, 0).getInt("default_event_id"));
        assertEquals("B1", TrackerPrefs.getWebBcookie(app));
        assertEquals("U1", TrackerPrefs.getUserCookie(app));

        // Stopping the only activity ends the session: the body holds one session_end, not first,
        // whose previous_event lists session_start.
        controller.pause().stop();
        String[] end = next();
        assertEquals(1, new JSONObject(end[1]).getJSONArray("events").length());
        JSONObject log = event(end, 0);
        assertEquals("session_end", log.getString("event"));
        assertFalse(log.getBoolean("first"));
        assertEquals(new JSONArray("[\"session_start\"]").toString(), log.getJSONArray("previous_event").toString());
        assertNull("the referrer is sent once", end[3]);
    }

    @Test
    public void switchingActivitiesKeepsTheSessionAndFailedSendsAreKept() throws Exception {
        // With events answered 500, the session_start send fails; the last check shows it is kept
        // and sent again alongside session_end.
        eventStatus = 500;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("/v2/load", next()[0]);
        assertEquals("500", next()[5]);

        first.pause();
        // The second activity is set up before the first stops, so one activity stays shown and no
        // request may arrive within 300 ms.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertNull("no session end while another activity is shown", requests.poll(300, TimeUnit.MILLISECONDS));

        eventStatus = 200;
        second.pause().stop();
        String[] end = next();
        JSONArray events = new JSONObject(end[1]).getJSONArray("events");
        // Two events in one body: the kept session_start, then session_end.
        assertEquals(2, events.length());
        assertEquals("session_start", events.getJSONObject(0).getString("event"));
        assertEquals("session_end", events.getJSONObject(1).getString("event"));
    }

    @Test
    public void noAdvertisingIdNoEventDataAndANonAsciiReferrerAreHandled() {
        // With no advertising id, tracking counts as not limited. An event log with null data
        // builds to null, and Signer's hash equals the SHA-1 of the text with the secret appended,
        // non-ASCII characters included.
        assertFalse(DeviceIds.isAdTrackingLimited(app));
        assertNull(EventLogBuilder.buildEventLog(app, 1, 0, "default", "session_start", null));
        assertEquals(DigestUtils.sha1Hex("utm_source=写真secret"), Signer.sha1Hex("utm_source=写真", "secret"));
    }
}
