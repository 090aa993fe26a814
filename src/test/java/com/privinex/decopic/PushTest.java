/*
 * Exercises the app's push handling under Robolectric. Each test sends registration, receive and
 * install-referrer broadcasts, or starts GCMIntentService with a receive intent, then reads back
 * the notifications, started activities and shared preferences that follow. The helpers send each
 * broadcast scoped to the app's package category and drain the main looper. They also fetch a
 * notification by id from the shadow NotificationManager and resolve the activity class that a
 * notification's tap intent targets. The broadcast tests look up notification 1, while the service
 * tests look up the id equal to the message's leading number.
 */
package com.privinex.decopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.cf.linno.android.Linno;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import apps.android.dita.activity.MainActivity1;
import apps.android.dita.activity.NotificationReceiveActivity;
import apps.android.dita.activity.PushActivity;
import apps.android.dita.activity.SplashActivity;
import apps.android.dita.data.prefs.PushPreferences;
import jp.co.weltalin.android.a.prefs.TrackerPrefs;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The application Robolectric created for this test; every broadcast, system service and
     * preference lookup here goes through it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds the app's package name as a category before sending, then idles the main looper so
     * receivers have run before the caller asserts.
     */
    void broadcast(Intent intent) {
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no notification with that id was posted, which the drop tests rely on.
     */
    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Reads the intent saved inside the notification's PendingIntent and returns its component's
     * class name; this throws NullPointerException if that intent has no explicit component.
     */
    static String target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void notificationEntryStartsSplashOnlyWhenTheAppIsNotRunning() {
        // With no running tasks configured, the entry activity starts the splash screen and
        // finishes.
        NotificationReceiveActivity cold = Robolectric.buildActivity(NotificationReceiveActivity.class).create().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(cold).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cold.isFinishing());

        // A task topped by MainActivity1 that holds two activities is set as running, so the
        // second entry activity starts nothing and only finishes.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity1.class);
        task.numActivities = 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        NotificationReceiveActivity warm = Robolectric.buildActivity(NotificationReceiveActivity.class).create().get();
        assertNull(shadowOf(warm).getNextStartedActivity());
        assertTrue(warm.isFinishing());
    }

    @Test
    public void registrationIdIsReportedToLinno() {
        // The registration id from the broadcast is expected in the reported device map, together
        // with a fixed app name.
        broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "REG-42"));
        assertEquals("REG-42", Linno.getInstance().getReportedDevice().get("registration_id"));
        assertEquals("DECOPIC", Linno.getInstance().getReportedDevice().get("app"));
    }

    @Test
    public void c2dmPushTypesLeadToTheTopScreenOrSplash() {
        // The message extra has the form "type,text": type 0 opens MainActivity1 and type 20 opens
        // the splash screen. Both reuse notification id 1, and type 20 also stores the type and
        // the deco title string in dita_deco.
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "0,お知らせです"));
        Notification top = notification(1);
        assertEquals(MainActivity1.class.getName(), target(top));
        assertEquals("お知らせです", top.tickerText);
        assertEquals(R.drawable.icon, top.icon);

        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "20,新しいデコ"));
        assertEquals(SplashActivity.class.getName(), target(notification(1)));
        assertEquals("新しいデコ", notification(1).tickerText);
        assertEquals(20, app.getSharedPreferences("dita_deco", 0).getInt("notification_type", -1));
        assertEquals(app.getString(R.string.c2dm_deco_notify), app.getSharedPreferences("dita_deco", 0).getString("notification_title", null));

        // A message with no comma and no number leaves notification 1 as it was, so the earlier
        // ticker text remains.
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "no type"));
        assertEquals("新しいデコ", notification(1).tickerText);
    }

    @Test
    public void c2dmEmptyTextIsShownAndMissingMessageIsDropped() {
        // An empty text after the type still posts a notification, with an empty ticker text.
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "20,"));
        assertEquals("", notification(1).tickerText);
        assertEquals(20, app.getSharedPreferences("dita_deco", 0).getInt("notification_type", -1));

        // Receive broadcasts with no message extra, with or without a from extra, post nothing
        // new, so the empty ticker from before stays.
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender"));
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        assertEquals("", notification(1).tickerText);
    }

    /**
     * Forces the RECEIVE action, creates the service and delivers one start command. It then idles
     * every looper Robolectric tracks, so work handed to background loopers also completes.
     */
    void gcm(Intent intent) {
        Robolectric.buildService(GCMIntentService.class, intent.setAction("com.google.android.c2dm.intent.RECEIVE"))
                .create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    @Test
    public void gcmMessageWithoutTextMessageOrPackageIsDropped() {
        // An empty text, a missing message and a type-50 message with only these extras each leave
        // ids 20 and 50 without a notification.
        gcm(new Intent().putExtra("message", "20,"));
        gcm(new Intent().putExtra("from", "sender"));
        gcm(new Intent().putExtra("message", "50,アプリ"));
        assertNull(notification(20));
        assertNull(notification(50));
    }

    @Test
    public void gcmMessageBecomesANotificationWithItsIconThatOpensItsScreen() throws Exception {
        // Encodes a 4x4 bitmap as PNG and serves it from a local HTTP server on a port the OS
        // picks, so the icn_img URL resolves without outside network access.
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // Runs paused AsyncTasks inline on the calling thread, so the icon download finishes
        // during the looper idling below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the screen reported off, the service is expected to start PushActivity, which is
        // checked after the server stops.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        try {
            Robolectric.buildService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("message", "20,新しいデコ").putExtra("action", "")
                    .putExtra("icn_img", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png"))
                    .create().startCommand(0, 1);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            // The main looper is idled once more, so anything the background work posted back to
            // it also runs.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopped in finally so the port is released even when the service throws.
            server.stop(0);
        }
        Intent lockScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), lockScreen.getComponent().getClassName());
        PushActivity shown = Robolectric.buildActivity(PushActivity.class, lockScreen).setup().get();
        assertEquals("新しいデコ", ((TextView) shown.findViewById(R.id.message)).getText().toString());
        // The notification uses a custom content view, and its tap goes to DummyActivity, which
        // starts the splash screen and finishes.
        Notification pushed = notification(20);
        assertNotNull(pushed.contentView);
        assertEquals(app.getString(R.string.c2dm_deco_notify), new PushPreferences(app).getTitle());
        Intent open = shadowOf(pushed.contentIntent).getSavedIntent();
        assertEquals(DummyActivity.class.getName(), open.getComponent().getClassName());

        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, open).create().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(dummy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dummy.isFinishing());
    }

    @Test
    public void installReferrerIsHandedOnAndStored() {
        // Sent with setPackage instead of the category helper; the referrer is expected in
        // TrackerPrefs and also in a second preferences file.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=friend"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=friend", TrackerPrefs.getInstallReferrerParam(app));
        assertEquals("utm_source=friend", app.getSharedPreferences("partytrack", 0).getString("referrer", null));
    }
}
