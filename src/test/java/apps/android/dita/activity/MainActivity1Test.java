/*
 * Covers the top screen MainActivity1 and how it is reached, under Robolectric. The tests cover
 * splash routing, button intents, a click lock that is released on resume, and back-key dialogs
 * that change once a partner package is installed. They also cover forwarding another app's image
 * capture request to CameraActivity and returning its result, font downloads with a retry, and the
 * usage-limit notice. top builds a fully set-up activity, and clicked returns the intent a click
 * started, or null if it started none. Several tests build a fresh activity per case, because the
 * click lock and started intents are per instance.
 */
package apps.android.dita.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cf.linno.android.Linno;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apps.android.common.util.FontCatalog;
import apps.android.dita.R;
import apps.android.dita.data.pref.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {

    private MainActivity1 top() {
        // setup drives the activity through create, start and resume, so the click listeners and
        // lock state are ready.
        return Robolectric.buildActivity(MainActivity1.class).setup().get();
    }

    private Intent clicked(MainActivity1 activity, int id) {
        activity.findViewById(id).performClick();
        // The shadow returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startRunsSetupThenSplashOpensTheTopScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // By the time a test runs, application startup has already cleared the first-launch flag
        // and created the font directory.
        assertFalse(new AppPreferences(app).isFirstLaunch());
        assertTrue(new File(FontCatalog.fontDir).isDirectory());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash screen, started with the launcher intent, forwards to MainActivity1 and
        // finishes itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(MainActivity1.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cameraPickerAndSettingsButtons() {
        MainActivity1 activity = top();
        Intent camera = clicked(activity, R.id.dita_camera_button);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera gets the top screen's class name, so it knows which screen started it.
        assertEquals(MainActivity1.class.getName(), camera.getStringExtra("ORIGIN_ACTIVITYNAME"));
        activity.onActivityResult(99, 0, null);
        Intent pick = clicked(activity, R.id.dita_pic_button);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker asks for any image type.
        assertEquals("image/*", pick.getType());
        activity.onActivityResult(98, 0, null);
        Intent settings = clicked(activity, R.id.dita_userInfo_button);
        assertEquals(UserInfoConfigTopActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void webPagesOpenOneAtATime() {
        MainActivity1 activity = top();
        assertEquals(Uri.parse(activity.getString(R.string.help_uri)), clicked(activity, R.id.dita_help_button).getData());
        // The click lock holds until the screen resumes again.
        assertEquals(null, clicked(activity, R.id.dita_site_button));
        // Calling onResume directly releases the lock, so the next web button opens its page.
        activity.onResume();
        assertEquals(Uri.parse(activity.getString(R.string.site_uri)), clicked(activity, R.id.dita_site_button).getData());
        activity.onResume();
        assertEquals(Uri.parse(activity.getString(R.string.feedback_uri)), clicked(activity, R.id.dita_feedback_button).getData());
    }

    @Test
    public void backOpensPartnerDialogUntilThePartnerIsInstalledThenExit() {
        MainActivity1 activity = top();
        // With no partner package installed, back opens a custom dialog with browse and cancel
        // buttons instead of the exit prompt.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog link = ShadowDialog.getLatestDialog();
        assertNotNull(link.findViewById(R.id.btnBrowseApp));
        link.findViewById(R.id.btnBrowseApp).performClick();
        // Browse opens the partner's market details page.
        assertEquals("market://details?id=com.privinex.chatee", shadowOf(activity).getNextStartedActivity().getDataString());
        link.findViewById(R.id.btnCancelDialog).performClick();

        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.privinex.chatee";
        partner.applicationInfo = new android.content.pm.ApplicationInfo();
        partner.applicationInfo.packageName = partner.packageName;
        // Installing the partner package into the shadow package manager makes the same back key
        // show the exit confirmation.
        shadowOf(activity.getPackageManager()).installPackage(partner);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.camera_back_while_exit), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) exit).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click run, so the finish can be seen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureRequestFromAnotherAppIsForwardedOnceAndItsResultReturned() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A capture request from another app carries EXTRA_OUTPUT, and the top screen forwards it
        // to CameraActivity with the same action.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://media/external/images/media/1"));
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class, capture).setup();
        Intent forwarded = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, forwarded.getAction());
        controller.pause().resume();
        // A later resume forwards nothing again, so the request goes out only once.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        // The camera's result goes back to the asking app and the top screen ends.
        Intent photo = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        // Pausing before delivering the result and resuming afterwards follows the order in which
        // the framework returns a result.
        controller.pause();
        shadowOf(controller.get()).receiveResult(forwarded, Activity.RESULT_OK, photo);
        controller.resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // The same intent object is passed back to the asking app, not a copy.
        assertSame(photo, shadowOf(controller.get()).getResultIntent());
    }

    @Test
    public void cameraHandsTheCaptureOnlyToAnotherCameraApp() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://media/external/images/media/1"));
        ActivityController<MainActivity1> top = Robolectric.buildActivity(MainActivity1.class, capture).setup();
        // This is the capture intent the top screen forwarded to the camera.
        Intent camera = shadowOf(top.get()).getNextStartedActivity();
        // The app itself is the only handler: the camera returns at once without opening it, and
        // the top screen hands that back to the asking app.
        CameraActivity alone = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        assertEquals(null, shadowOf(alone).getNextStartedActivity());
        assertTrue(alone.isFinishing());
        top.pause();
        // CameraActivity's canceled result is handed back to the top screen, which passes
        // RESULT_CANCELED on to its caller.
        shadowOf(top.get()).receiveResult(camera, shadowOf(alone).getResultCode(), shadowOf(alone).getResultIntent());
        top.resume();
        assertTrue(top.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(top.get()).getResultCode());

        ComponentName other = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(alone.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Implicit intents only resolve to activities whose filter includes CATEGORY_DEFAULT, so
        // the filter adds it.
        shadowOf(alone.getPackageManager()).addIntentFilterForActivity(other, filter);
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // Once another handler exists, the camera starts it for a result instead of finishing at
        // once.
        assertEquals(other, shadowOf(shot).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void introTextOpensThePartnerAppsMarketPage() {
        assertEquals("market://details?id=com.privinex.chatee", clicked(top(), R.id.dita_intro_text).getDataString());
    }

    @Test
    @Config(qualifiers = "ja")
    public void missingFontsAreDownloadedAndTheRetryFetchesOnlyTheFailedOne() throws Exception {
        // The Japanese start loads the font list; on resume the platform reports ready and the
        // fonts that are not on the device are fetched from the platform server.
        java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch opens only after the
        // font list load queued at startup has finished.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // The font bytes come from the test classpath.
        byte[] font = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf").readAllBytes();
        // Only dita_maru.ttf is served at first, so dita_fude.ttf fails with a 404. The set is
        // concurrent because the server thread reads it while the test thread adds to it.
        Set<String> served = ConcurrentHashMap.newKeySet();
        served.add("/contents/dita_maru.ttf");
        List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            exchange.sendResponseHeaders(served.contains(path) ? 200 : 404, served.contains(path) ? font.length : -1);
            if (served.contains(path)) {
                exchange.getResponseBody().write(font);
            }
            exchange.close();
        });
        server.start();
        // The previous server URL is restored in finally, so later tests are not left pointing at
        // a stopped server.
        String setting = Linno.serverUrl;
        Linno.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        File maru = new File(FontCatalog.fontDir + "dita_maru.ttf");
        File fude = new File(FontCatalog.fontDir + "dita_fude.ttf");
        try {
            // Both fonts are deleted, so both count as missing from the device.
            maru.delete();
            fude.delete();
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The splash screen's forwarded intent starts the top screen, as a real launch would.
            Intent toTop = shadowOf(Robolectric.buildActivity(SplashActivity.class, launch).setup().get()).getNextStartedActivity();
            MainActivity1 activity = Robolectric.buildActivity(MainActivity1.class, toTop).setup().get();
            // pendingCount reaches 0 when every download has ended, whether it succeeded or
            // failed.
            DecoShopServer.waitFor(() -> activity.pendingCount == 0);
            assertEquals(Arrays.asList("/contents/dita_maru.ttf", "/contents/dita_fude.ttf"), requests);
            assertArrayEquals(font, Files.readAllBytes(maru.toPath()));
            // A failed download leaves no file behind.
            assertFalse(fude.exists());
            android.app.AlertDialog retry = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.font_download_failed), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());

            served.add("/contents/dita_fude.ttf");
            // fude is now served and the request log is cleared, so the retry's requests can be
            // checked alone.
            requests.clear();
            retry.getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            DecoShopServer.waitFor(() -> activity.pendingCount == 0);
            // The retry fetches only the font that failed, not the one already on the device.
            assertEquals(Arrays.asList("/contents/dita_fude.ttf"), requests);
            assertArrayEquals(font, Files.readAllBytes(fude.toPath()));
            assertEquals(0, activity.failedCount);
        } finally {
            // Cleanup in finally also runs when an assertion fails: it stops the server, restores
            // the URL and deletes the files.
            server.stop(0);
            Linno.serverUrl = setting;
            maru.delete();
            fude.delete();
            // The list is static: later tests of other locales start without it.
            FontCatalog.getFontList().clear();
        }
    }

    @Test
    public void usageLimitShowsTheNoticeAndItsButtonFinishes() {
        // usage_count is set to 1000 in the "dita" preferences before the activity starts, which
        // makes it show the usage-limit notice.
        RuntimeEnvironment.getApplication().getSharedPreferences("dita", Context.MODE_PRIVATE).edit()
                .putInt("usage_count", 1000).commit();
        MainActivity1 activity = top();
        // The main looper is idled before the latest dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.usage_limit_message), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) notice).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
