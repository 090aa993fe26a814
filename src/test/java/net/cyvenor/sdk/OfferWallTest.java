/*
 * Exercises the offer wall screens against a local server at AppApi.config that serves two offers:
 * one with a detail page and one without. The server records each request, and tests can set the
 * status of detail and tap calls, while click reports wait on a latch. Each test opens the wall
 * through openWall() and builds every activity that gets started from its recorded intent. await()
 * runs the main looper until the server's answers have arrived.
 */
package net.cyvenor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.privinex.decopic.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfferWallTest {
    /**
     * Offer with detail_flag "1": clicking it in the list leads to the detail screen.
     */
    static final String PUZZLE = "{\"app_id\":\"a1\",\"name\":\"Puzzle\",\"point\":30,\"detail_flag\":\"1\","
            + "\"market_url\":\"market://details?id=com.example.puzzle\",\"campaign_id\":\"c1\"}";
    /**
     * Offer with detail_flag "0": clicking it in the list leads to its market URL.
     */
    static final String QUIZ = "{\"app_id\":\"a2\",\"name\":\"Quiz\",\"point\":10,\"detail_flag\":\"0\","
            + "\"market_url\":\"market://details?id=com.example.quiz\",\"campaign_id\":\"c2\"}";

    HttpServer server;
    /**
     * Paths with query after "/wall/", such as "apps?listType=1"; handler threads add entries
     * while the test reads them.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Statuses for "app?" and "tap" requests; tests change them mid-run to get server errors.
     */
    volatile int appStatus = 200;
    volatile int tapStatus = 200;
    /** Holds the click report until the test lets it through: one sent on the main thread waits it out. */
    final CountDownLatch clickGate = new CountDownLatch(1);
    /**
     * Set by the click handler: true if the gate opened within 5 s, false on timeout, null until a
     * click request arrives.
     */
    volatile Boolean clickLetThrough;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wall/", exchange -> {
            // The path and query after "/wall/" decide the reply.
            String call = exchange.getRequestURI().toString().substring("/wall/".length());
            calls.add(call);
            // Click requests block their handler thread until the gate opens; the cached pool
            // still serves other requests meanwhile.
            if (call.startsWith("click")) {
                try {
                    clickLetThrough = clickGate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // "apps" gets both offers and one reward. "app?" ending in a1 gets PUZZLE, and any
            // other id gets QUIZ. All other calls get "{}".
            String body = call.startsWith("apps") ? "{\"apps\":[" + PUZZLE + "," + QUIZ + "],\"rewards\":[{\"amount\":50,\"history\":\"h9\"}]}"
                    : call.startsWith("app?") ? "{\"app\":" + (call.endsWith("a1") ? PUZZLE : QUIZ) + "}" : "{}";
            // Only detail and tap calls use the settable statuses; everything else is 200.
            int status = call.startsWith("app?") ? appStatus : call.startsWith("tap") ? tapStatus : 200;
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // AppApi.config is a static base URL, so each test points it at its own server.
        AppApi.config = "http://127.0.0.1:" + server.getAddress().getPort() + "/wall/";
    }

    @After
    public void tearDown() {
        // Opens the gate so that a held click handler returns before the server stops.
        clickGate.countDown();
        server.stop(0);
    }

    /**
     * Checks up to 300 times, 50 ms apart (about 15 s), idling the main looper each time; the
     * final assert fails if the condition never held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    AppListActivity openWall() throws Exception {
        // listType 1 comes back in the "apps?listType=1" request.
        WallActivity wall = Robolectric.buildActivity(WallActivity.class, new Intent().putExtra("listType", 1)).setup().get();
        // The wall starts the list screen, but Robolectric does not launch it, so the list is
        // built from the recorded intent.
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
        // Waits until both offers from the server are in the adapter.
        await(() -> list.getListAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void listsTwoOffersAndOpensOneDetailThenItsMarketPage() throws Exception {
        AppListActivity list = openWall();
        assertEquals("a1", ((AppInfo) list.getListAdapter().getItem(0)).getAppId());
        assertTrue(calls.contains("apps?listType=1"));
        // The reward from the apps reply is logged under the receiver tag as "pt:50,history:h9".
        assertTrue(ShadowLog.getLogsForTag("cyvenorReceiver").get(0).msg.contains("pt:50,history:h9"));

        // Position 0 is PUZZLE; its detail screen is started from WallActivity.instance.
        list.getListView().performItemClick(null, 0, 0);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(WallActivity.instance).getNextStartedActivity()).setup().get();
        TextView name = detail.findViewById(R.id.cyvenor_detail_name);
        await(() -> "Puzzle".contentEquals(name.getText()));
        // The gate opens only after the name is shown, so the detail screen did not wait on the
        // click report; true means the held request was released, not timed out.
        clickGate.countDown();
        await(() -> clickLetThrough != null);
        assertTrue(clickLetThrough);
        assertTrue(calls.contains("click?id=a1"));

        detail.findViewById(R.id.cyvenor_detail_market).performClick();
        // The market intent is looked for among the application's started activities.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example.puzzle",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Opening the market also reports a tap with the offer's campaign id.
        assertTrue(calls.contains("tap?id=a1&campaign=c1"));
    }

    @Test
    public void backOnTheListClosesTheWall() throws Exception {
        AppListActivity list = openWall();
        WallActivity wall = WallActivity.instance;
        // Back is sent as a down and up pair; the list must finish and also finish the wall.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertTrue(wall.isFinishing());
    }

    @Test
    public void offerWithoutDetailOpensTheMarketAndMaintenanceShowsAnError() throws Exception {
        AppListActivity list = openWall();
        // Clicking QUIZ, whose detail flag is "0", ends at its market URL.
        list.getListView().performItemClick(null, 1, 1);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example.quiz",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // With detail calls at 503, the same click shows "Server error."; opening PUZZLE's detail
        // then shows the maintenance dialog.
        appStatus = 503;
        list.getListView().performItemClick(null, 1, 1);
        await(() -> "Server error.".equals(ShadowToast.getTextOfLatestToast()));

        list.getListView().performItemClick(null, 0, 0);
        Robolectric.buildActivity(AppDetailActivity.class, shadowOf(WallActivity.instance).getNextStartedActivity()).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Server is under maintenance. Sorry for the inconvenience."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void aFailedDownloadTapEndsTheLoadingAndTheWallClosesAgain() throws Exception {
        AppListActivity list = openWall();
        list.getListView().performItemClick(null, 0, 0);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(WallActivity.instance).getNextStartedActivity()).setup().get();
        TextView name = detail.findViewById(R.id.cyvenor_detail_name);
        await(() -> "Puzzle".contentEquals(name.getText()));
        // A 500 on the tap call must end in an error toast with the loading dialog closed.
        tapStatus = 500;
        detail.findViewById(R.id.cyvenor_detail_market).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Server error."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // onWallClosed still finishes the detail screen after that failure.
        detail.onWallClosed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withNoMarketAppTheListStaysAndBackClosesTheWall() throws Exception {
        AppListActivity list = openWall();
        // checkActivities(true) makes starting an activity fail when nothing handles the intent,
        // here the market URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.getListView().performItemClick(null, 1, 1);
        // Waits for the log line about the failed market intent; the list is still open, so back
        // can finish it.
        await(() -> ShadowLog.getLogsForTag("AppListActivity.jumpMarket").stream().anyMatch(log -> log.msg.startsWith("market intent")));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
    }
}
