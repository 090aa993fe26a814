/*
 * Robolectric tests for the ad activity. start serves a fixed JSON ad list from a local server,
 * points AdManager at it, marks one package as installed, launches the activity, and polls until a
 * dialog appears or the activity finishes. The tests check that the first ad whose package is
 * missing and whose API level fits gets shown, and that tapping its banner opens its market page
 * with the served referrer. They also check that when no ad qualifies, no dialog shows and the
 * activity ends with a different result code.
 */
package com.cf.common.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CpiAdActivityTest {
    /**
     * Set by start and stopped by tearDown after each test, so a test that never calls start makes
     * tearDown throw.
     */
    HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    Activity start(String ads) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads", exchange -> {
            // The ads array is spliced in raw; max and the referrer parameter are fixed, and the
            // referrer reappears in the market link.
            byte[] body = ("{\"max\":2,\"params\":{\"referrer\":\"from_decopic\"},\"ads\":" + ads + "}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A static setting, assigned before the activity is built so that its fetch goes to this
        // server.
        AdManager.adServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads";
        PackageInfo installed = new PackageInfo();
        // Marked as installed so that this candidate is skipped in either ad list.
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Activity activity = Robolectric.buildActivity(CpiAdActivity.class, new Intent()
                .putExtra("servicename", "decopic").putExtra("hostname", "host").putExtra("appid", "APP")).setup().get();
        // Up to 100 rounds of 50 ms, about 5 seconds, idling the looper so the UI work posted by
        // the reply can run; the loop stops early on a dialog or when the activity is finishing.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void showsTheFirstAdNotInstalledAndOpensItsMarketPage() throws Exception {
        Activity activity = start("[{\"pkgname\":\"com.example.installed\",\"apilevel\":\"8\",\"service\":\"kokoro\"},"
                + "{\"pkgname\":\"com.example.piqup\",\"apilevel\":\"8\",\"service\":\"piqup\"}]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView banner = dialog.findViewById(CpiViewIds.cpiad_main_banner);
        assertNotNull(banner.getDrawable());

        banner.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The second ad is chosen because the first one's package is installed, and the referrer
        // from params is appended as a query parameter.
        assertEquals("market://details?id=com.example.piqup&referrer=from_decopic", market.getDataString());
        // The result is 3 after an ad is opened and 4 when no ad qualifies, as the next test
        // checks.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAdToShowWhenInstalledOrApiLevelTooHigh() throws Exception {
        // API level 99 is above the device's level and the other package is installed, so no ad
        // qualifies.
        Activity activity = start("[{\"pkgname\":\"com.example.future\",\"apilevel\":\"99\",\"service\":\"kokoro\"},"
                + "{\"pkgname\":\"com.example.installed\",\"apilevel\":\"8\",\"service\":\"piqup\"}]");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
