package apps.android.dita.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;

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
        return Robolectric.buildActivity(MainActivity1.class).setup().get();
    }

    private Intent clicked(MainActivity1 activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startRunsSetupThenSplashOpensTheTopScreen() {
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(new AppPreferences(app).isFirstLaunch());
        assertTrue(new File(FontCatalog.fontDir).isDirectory());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(MainActivity1.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cameraPickerAndSettingsButtons() {
        MainActivity1 activity = top();
        Intent camera = clicked(activity, R.id.dita_camera_button);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(MainActivity1.class.getName(), camera.getStringExtra("ORIGIN_ACTIVITYNAME"));
        activity.onActivityResult(99, 0, null);
        Intent pick = clicked(activity, R.id.dita_pic_button);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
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
        activity.onResume();
        assertEquals(Uri.parse(activity.getString(R.string.site_uri)), clicked(activity, R.id.dita_site_button).getData());
        activity.onResume();
        assertEquals(Uri.parse(activity.getString(R.string.feedback_uri)), clicked(activity, R.id.dita_feedback_button).getData());
    }

    @Test
    public void backOpensPartnerDialogUntilThePartnerIsInstalledThenExit() {
        MainActivity1 activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog link = ShadowDialog.getLatestDialog();
        assertNotNull(link.findViewById(R.id.btnBrowseApp));
        link.findViewById(R.id.btnBrowseApp).performClick();
        assertEquals("market://details?id=com.privinex.chatee", shadowOf(activity).getNextStartedActivity().getDataString());
        link.findViewById(R.id.btnCancelDialog).performClick();

        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.privinex.chatee";
        partner.applicationInfo = new android.content.pm.ApplicationInfo();
        partner.applicationInfo.packageName = partner.packageName;
        shadowOf(activity.getPackageManager()).installPackage(partner);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.camera_back_while_exit), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) exit).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureRequestFromAnotherAppIsForwardedOnce() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://media/external/images/media/1"));
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class, capture).setup();
        Intent forwarded = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, forwarded.getAction());
        controller.pause().resume();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "ja")
    public void missingFontsAreListedForDownload() throws Exception {
        // The Japanese start loads the font list; on resume the platform reports ready and the
        // fonts that are not on the device are handed to the download.
        java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(10, java.util.concurrent.TimeUnit.SECONDS));
        MainActivity1 activity = top();
        assertEquals(2, FontCatalog.getFontList().size());
        assertEquals(2, activity.pendingCount);
        assertEquals(0, activity.failedCount);
    }

    @Test
    public void usageLimitShowsTheNoticeAndItsButtonFinishes() {
        RuntimeEnvironment.getApplication().getSharedPreferences("dita", Context.MODE_PRIVATE).edit()
                .putInt("usage_count", 1000).commit();
        MainActivity1 activity = top();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.usage_limit_message), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) notice).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
