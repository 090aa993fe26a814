/*
 * Robolectric tests for the profile edit, face image edit, settings and community screens, run
 * against shared static state. Before each test, signIn initialises the Linno singleton and
 * replaces ProfileClient.profile with a fixed signed-in profile. The tests then read that map back
 * to see what a send stored. The community tests call serve(), which starts a loopback HTTP server
 * that echoes the request path inside an HTML page, and point
 * LinnoCommunityWebViewClient.mStaticUrl at it. assertLoaded then checks both the URL the WebView
 * loaded and the cache file that was written. Work that runs on other threads is waited for by
 * polling and idling the main looper.
 */
package apps.android.dita.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoBridge;
import com.cf.linno.android.LinnoCommunityWebViewClient;
import com.cf.linno.android.LinnoUtil;
import com.cf.linno.android.ProfileClient;
import com.privinex.decopic.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apps.android.common.util.KeyValue;
import apps.android.dita.data.prefs.MagazinePreferences;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndCommunityTest {
    /**
     * Only set by serve(), so it stays null in tests that never start a server; stopServer checks
     * for that.
     */
    private HttpServer server;

    @Before
    public void signIn() {
        Linno.getInstance().init(RuntimeEnvironment.getApplication());
        Linno.getInstance().a((com.cf.linno.android.LinnoCallback) (ok, id, result) -> { });
        // Keys and values are paired by index, so both arrays must keep the same length and order;
        // for example "country_id" gets "3" and "birth_month" gets "4".
        String[] keys = {"nickname", "sex", "country_id", "blood", "birth_year", "birth_month", "birth_day", "introduction", "birthdate_view"};
        String[] values = {"Hana", "1", "3", "2", "1990", "4", "5", "hello", "1"};
        ProfileClient.profile = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            ProfileClient.profile.put(keys[i], values[i]);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void idle() {
        // The main looper does not run posted tasks on its own here, so each call runs everything
        // queued on it up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds in all, and idles the main
     * looper each round so results posted from background threads get delivered. The final assert
     * reports what when the condition never became true.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * setup() runs create, start and resume, and the idle afterwards lets anything those callbacks
     * posted finish before the caller asserts. A null from leaves the FROM_ACTIVITY extra out
     * entirely.
     */
    private static <T extends Activity> T open(Class<T> type, Integer from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (from != null) {
            intent.putExtra("FROM_ACTIVITY", from);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The whole view is on the screen, with a size. */
    private static void assertShown(View view) {
        // getGlobalVisibleRect returns false when no part of the view is visible.
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        // Comparing "WxH" strings checks both sides at once and puts both sizes in the failure
        // message; a clipped view would show a smaller visible size.
        assertEquals(view.getWidth() + "x" + view.getHeight(), shown.width() + "x" + shown.height());
    }

    @Test
    public void profileIsShownAndTwoChangedFieldsAreSentWithTheToken() {
        ActivityController<ProfileEditActivity> controller = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("FROM_ACTIVITY", 12)).setup();
        ProfileEditActivity activity = controller.get();
        idle();
        assertEquals("Hana", text(activity, R.id.edit_nickname));
        assertEquals("hello", text(activity, R.id.edit_introduction));
        // The selected country entry's key must equal the seeded country_id "3".
        assertEquals("3", ((KeyValue) ((Spinner) activity.findViewById(R.id.spinner_country)).getSelectedItem()).key);
        // The seeded blood code "2" must select the entry whose label is B型.
        assertEquals("B型", ((KeyValue) ((Spinner) activity.findViewById(R.id.spinner_blood)).getSelectedItem()).value);
        // DatePicker months count from zero, so the seeded birth_month "4" shows as 3.
        assertEquals(3, ((DatePicker) activity.findViewById(R.id.datepicker_birthday)).getMonth());
        assertTrue(activity.findViewById(R.id.send_button).isEnabled());
        assertShown(activity.findViewById(R.id.edit_nickname));
        assertShown(activity.findViewById(R.id.send_button));

        type(activity, R.id.edit_nickname, "Hanako");
        type(activity, R.id.edit_introduction, "よろしく\nね");
        // A trip to another app keeps what was typed.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Hanako", text(activity, R.id.edit_nickname));
        activity.findViewById(R.id.send_button).performClick();
        idle();
        assertEquals("プロフィール変更が完了しました", ShadowToast.getTextOfLatestToast());
        assertEquals("Hanako", ProfileClient.profile.get("nickname"));
        // The newline typed into the introduction is gone in what was stored.
        assertEquals("よろしくね", ProfileClient.profile.get("introduction"));
        // Fields the user did not touch still go out with their seeded values.
        assertEquals("3", ProfileClient.profile.get("country_id"));
        assertEquals("4", ProfileClient.profile.get("birth_month"));
        assertEquals("1", ProfileClient.profile.get("birthdate_view"));
        // Opened with FROM_ACTIVITY 12, a successful send sets the profile refresh flag.
        assertTrue(new MagazinePreferences(activity).isProfileRefreshNeeded());
    }

    @Test
    public void profileFieldLimitsAndTheUpdateErrorMessage() throws Exception {
        ProfileEditActivity activity = open(ProfileEditActivity.class, null);
        String nicknameRule = "ニックネームを25文字以内で入力してください";
        type(activity, R.id.edit_nickname, "");
        // doSend is called directly with a null view, which runs the checks even when the button
        // would be disabled.
        activity.doSend(null);
        assertEquals(nicknameRule, alertMessage());
        // 26 letters is rejected with the same message, so the 25 letters used next are the
        // longest accepted nickname.
        type(activity, R.id.edit_nickname, "abcdefghijklmnopqrstuvwxyz");
        activity.doSend(null);
        assertEquals(nicknameRule, alertMessage());
        // 67 kana are 201 bytes in UTF-8; 66 (198 bytes) pass, newlines not counted.
        type(activity, R.id.edit_nickname, "abcdefghijklmnopqrstuvwxy");
        // 67 × 3 bytes = 201, over the limit, so this send must show the introduction alert.
        type(activity, R.id.edit_introduction, "あ".repeat(67));
        activity.doSend(null);
        assertEquals("自己紹介を100文字以内で入力してください", alertMessage());
        // 33 + 33 kana is 198 bytes, and the two newlines are not counted. They are also absent
        // from the stored text.
        type(activity, R.id.edit_introduction, "あ".repeat(33) + "\n\n" + "あ".repeat(33));
        activity.doSend(null);
        idle();
        assertEquals("あ".repeat(66), ProfileClient.profile.get("introduction"));
        // Opened without FROM_ACTIVITY, the same kind of successful send leaves the refresh flag
        // unset, unlike the first test.
        assertFalse(new MagazinePreferences(activity).isProfileRefreshNeeded());

        // A token that is not the signed-in user's is refused with the platform's message.
        Object token = swapToken(null);
        activity.doSend(null);
        idle();
        swapToken(token);
        assertEquals("認証に失敗しました", ShadowToast.getTextOfLatestToast());
        // After the refused send, the back button must still be enabled.
        assertTrue(activity.findViewById(R.id.back_button).isEnabled());
    }

    private static Object swapToken(Object token) throws ReflectiveOperationException {
        // Found by name through reflection, so renaming the field in Linno makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field field = Linno.class.getDeclaredField("token");
        field.setAccessible(true);
        Object old = field.get(Linno.getInstance());
        field.set(Linno.getInstance(), token);
        return old;
    }

    private static Uri galleryImage(Activity activity, int width, int height) throws Exception {
        // Encodes an all-black PNG of the requested size in memory.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // The URI ends in the width, so two calls with the same width in one activity use the same
        // URI.
        Uri uri = Uri.parse("content://media/external/images/media/" + width);
        // Each open of the URI gets a new stream over the same bytes, so the image can be read
        // more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    @Test
    public void faceImageIsPickedCroppedToTheIconSizeAndSent() throws Exception {
        // Cleared first so the assertNotNull after sending proves this send filled it.
        LinnoBridge.faceImage = null;
        String userId = LinnoUtil.getUserId(RuntimeEnvironment.getApplication());
        // The cached profile page and both of the user's image files are created empty here. The
        // test checks afterwards that a successful send deletes all three.
        File[] cached = {new File(LinnoCommunityWebViewClient.mTmpStoragePath + "profile/profile.html"),
                new File(LinnoCommunityWebViewClient.mTmpStoragePath + "user/" + userId + ".png"),
                new File(LinnoCommunityWebViewClient.mTmpStoragePath + "user/" + userId + "_s.png")};
        for (File file : cached) {
            // mkdirs creates the temp storage folders when they are missing. createNewFile just
            // returns false when the file is already there.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        FaceImageEditActivity activity = open(FaceImageEditActivity.class, 12);
        // Send starts disabled until an image has been picked.
        assertFalse(activity.findViewById(R.id.send_button).isEnabled());
        View preview = activity.findViewById(R.id.face_image);
        assertShown(preview);
        // The third child of the preview's parent must also be fully on screen.
        assertShown(((ViewGroup) preview.getParent()).getChildAt(2));
        activity.selectImage(null);
        // selectImage starts an ACTION_PICK for a result. receiveResult hands the picked URI back
        // through onActivityResult.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage(activity, 640, 480)));
        Bitmap icon = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.face_image)).getDrawable()).getBitmap();
        // A 640×480 pick becomes a 120×120 bitmap, so the crop to a square and the scale to the
        // icon size are both checked.
        assertEquals(120, icon.getWidth());
        assertEquals(120, icon.getHeight());
        assertTrue(activity.findViewById(R.id.send_button).isEnabled());

        activity.findViewById(R.id.send_button).performClick();
        idle();
        assertEquals("画像の変更が成功しました", ShadowToast.getTextOfLatestToast());
        assertNotNull(LinnoBridge.faceImage);
        for (File file : cached) {
            assertFalse(file.getPath(), file.exists());
        }
        assertTrue(new MagazinePreferences(activity).isProfileRefreshNeeded());

        // The next visit shows the sent image from the platform.
        ActivityController<FaceImageEditActivity> again = Robolectric.buildActivity(FaceImageEditActivity.class).setup();
        idle();
        assertNotNull(((ImageView) again.get().findViewById(R.id.face_image)).getDrawable());
        // Closed while a send runs, the screen takes its progress dialog with it.
        again.get().doSend(null);
        again.pause().stop().destroy();
        // progressDialog is read directly from the activity, and after destroy it must no longer
        // be showing.
        assertFalse(again.get().progressDialog.isShowing());
    }

    private void serve() throws Exception {
        // Port 0 lets the system pick a free port, and only loopback is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body keeps the "[*include*]" marker verbatim and echoes the request path. That
            // lets assertLoaded tell which URL a cached page came from.
            byte[] body = ("<html>[*include*]<body>" + exchange.getRequestURI().getPath() + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Last-Modified", "Wed, 01 Jan 2025 00:00:00 GMT");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // A length of -1 sends headers with no body, which HEAD requests need. GET requests
            // get the exact body length.
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Points the web view client at this server's port; the path prefix appears again in
        // assertLoaded's expected path.
        LinnoCommunityWebViewClient.mStaticUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/static/magazine";
    }

    private static ActivityController<MagazineLauncherActivity> community() throws InterruptedException {
        // from_auth false is passed as an extra, and the popular page must be the first one
        // loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineLauncherActivity.class).putExtra("from_auth", false);
        ActivityController<MagazineLauncherActivity> controller = Robolectric.buildActivity(MagazineLauncherActivity.class, intent).setup();
        assertLoaded(controller.get(), "popular");
        return controller;
    }

    /** Waits until the page is shown from its cache file, which holds what this machine served. */
    private static void assertLoaded(MagazineLauncherActivity activity, String page) throws InterruptedException {
        String cache = LinnoCommunityWebViewClient.mTmpStoragePath + page + "/" + page + ".html";
        // String.valueOf turns a null last URL into "null", so polling before the first load does
        // not throw. startsWith lets query strings such as ?image= follow the file path.
        await(page, () -> String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).startsWith("file://" + cache));
        try {
            String html = new String(Files.readAllBytes(new File(cache).toPath()), StandardCharsets.UTF_8);
            // The served body echoes its request path, so finding this user's page path shows the
            // cache holds what this server returned for that user and page.
            assertTrue(html, html.contains("/static/magazine/html/" + LinnoUtil.getUserId(activity) + "/" + page + ".html"));
            // The server never sends oauth_hdl.js, so its presence shows the cached file is more
            // than the raw response.
            assertTrue(html, html.contains("oauth_hdl.js"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void eachTabLoadsItsServedPageFromTheCache() throws Exception {
        serve();
        MagazineLauncherActivity activity = community().get();
        tap(activity, R.id.btn_hot);
        assertLoaded(activity, "hotuser");
        tap(activity, R.id.btn_feed);
        assertLoaded(activity, "list-feed");
        tap(activity, R.id.btn_mypage);
        assertLoaded(activity, "profile");
        tap(activity, R.id.btn_popular);
        assertLoaded(activity, "popular");
        // The upload tab opens the gallery picker instead of loading a page straight away.
        tap(activity, R.id.btn_upload);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryImage(activity, 200, 100)));
        assertLoaded(activity, "upload");
        // The picked image reaches the upload page as an image query parameter on the loaded URL.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("?image="));
    }

    @Test
    public void afterAProfileEditFromSettingsTheCommunityReloadsTheProfilePage() throws Exception {
        serve();
        ActivityController<MagazineLauncherActivity> controller = community();
        tap(controller.get(), R.id.header_setting);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        // The settings header button must start UserInfoConfigTopActivity; its intent is reused
        // below to build that activity.
        assertEquals(UserInfoConfigTopActivity.class.getName(), settings.getComponent().getClassName());
        // The community screen is paused and stopped as if the user had gone to settings, so the
        // later restart runs its return path.
        controller.pause().stop();

        UserInfoConfigTopActivity top = Robolectric.buildActivity(UserInfoConfigTopActivity.class, settings).setup().get();
        tap(top, R.id.config_profile);
        // Built from the intent the settings screen started, so the extras it passes reach the
        // edit screen.
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        idle();
        type(edit, R.id.edit_nickname, "Momo");
        tap(edit, R.id.send_button);
        idle();

        controller.restart().start().resume();
        assertLoaded(controller.get(), "profile");
        // Reloading the profile page on return clears the flag that the edit set.
        assertFalse(new MagazinePreferences(edit).isProfileRefreshNeeded());
    }

    /** A new start of the app: the Linno stand-in's memory is gone, the app's preferences stay. */
    private static void restart() throws ReflectiveOperationException {
        // Nulling the static instance makes the next getInstance build a new singleton.
        // SharedPreferences and files on disk are left alone.
        java.lang.reflect.Field instance = Linno.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theCommunitySignInIsKeptAcrossARestartForProfileAndFaceImage() throws Exception {
        // a first start: a new user, nothing cached
        restart();
        // Empties temp storage so no cached page or image from earlier tests is present.
        apps.android.common.util.FileUtil.clearDirectory(LinnoCommunityWebViewClient.mTmpStoragePath);
        serve();
        // The user id is read after the community sign-in and compared after the restart, to show
        // it was kept.
        String userId = LinnoUtil.getUserId(community().get());
        restart();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", stored);
        // A 120×120 PNG is preset as the stored face image, so the face screen has a drawable on
        // opening.
        LinnoBridge.faceImage = stored.toByteArray();

        UserInfoConfigTopActivity top = Robolectric.buildActivity(UserInfoConfigTopActivity.class).setup().get();
        tap(top, R.id.config_profile);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Hana", text(edit, R.id.edit_nickname));
        type(edit, R.id.edit_nickname, "");
        // Through the UI an empty nickname disables send; the direct doSend call in the limits
        // test bypasses that.
        assertFalse(edit.findViewById(R.id.send_button).isEnabled());
        type(edit, R.id.edit_nickname, "Momo");
        type(edit, R.id.edit_introduction, "again");
        tap(edit, R.id.send_button);
        idle();
        assertEquals("プロフィール変更が完了しました", ShadowToast.getTextOfLatestToast());
        assertEquals("Momo", ProfileClient.profile.get("nickname"));
        assertEquals("again", ProfileClient.profile.get("introduction"));
        assertEquals(userId, LinnoUtil.getUserId(edit));

        // The settings screen built before the profile edit is reused for the second entry point.
        tap(top, R.id.config_face_image);
        FaceImageEditActivity face = Robolectric.buildActivity(FaceImageEditActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        idle();
        assertNotNull(((ImageView) face.findViewById(R.id.face_image)).getDrawable());
        face.selectImage(null);
        Intent pick = shadowOf(face).getNextStartedActivityForResult().intent;
        shadowOf(face).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage(face, 300, 300)));
        tap(face, R.id.send_button);
        idle();
        assertEquals("画像の変更が成功しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlaysHeaderCommentBoxResultsAndExit() throws Exception {
        serve();
        // The empty nickname is what makes the later upload treat the user as a guest.
        ProfileClient.profile.put("nickname", "");
        MagazineLauncherActivity activity = community().get();
        View overlay = activity.findViewById(R.id.inflate_layout);
        // hello, once
        assertEquals(activity.getString(R.string.magazine_hello_title), text(activity, R.id.layout_text_title));
        tap(activity, R.id.layout_btn_magazine);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(new MagazinePreferences(activity).isHelloShown());

        // a guest's upload asks to register first; OK hands the answer back to the page
        tap(activity, R.id.btn_upload);
        idle();
        assertEquals(activity.getString(R.string.magazine_dialog_title), text(activity, R.id.layout_text_title));
        tap(activity, R.id.layout_btn_magazine);
        // The overlay's OK answer is handed to the page by loading this javascript: URL in the
        // WebView.
        assertEquals("javascript:OAuth1_0.callbackAuthConfirm(1,1)", shadowOf(activity.webView).getLastLoadedUrl());

        // the page's calls: header, profile-add, post done
        activity.webView.getBridge().webviewCallNative(14, "{\"header\":[{\"browserBack\":true,\"setting\":true,\"title\":\"ランキング\"}]}");
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.header_back_area).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_browser_back_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.header_logo).getVisibility());
        assertEquals("ランキング", text(activity, R.id.header_title));
        activity.webView.getBridge().webviewCallNative(17, "{}");
        idle();
        // This call shows the profile-add overlay. Closing it records isProfileAddShown.
        assertEquals(activity.getString(R.string.magazine_prof_add_title), text(activity, R.id.layout_text_title));
        tap(activity, R.id.btn_close_magazine);
        assertTrue(new MagazinePreferences(activity).isProfileAddShown());
        // This call shows the post-complete overlay. Its button loads the page named by uri,
        // list-feed.
        activity.webView.getBridge().webviewCallNative(20, "{\"uri\":\"./list-feed.html\"}");
        idle();
        assertEquals("＼投稿が完了しました／", text(activity, R.id.layout_text_title));
        tap(activity, R.id.layout_btn_magazine);
        assertLoaded(activity, "list-feed");

        // comment box: byte limit, draft kept on cancel, sent to the page's callback
        String box = "{\"textLimit\":3,\"byteLimit\":9,\"defaultText\":\"%E3%81%8B\",\"callback\":\"postComment\"}";
        activity.webView.getBridge().webviewCallNative(18, box);
        idle();
        assertEquals("か", text(activity, R.id.text_edit));
        // Four characters is over textLimit 3, so sending must show the alert and keep the text.
        type(activity, R.id.text_edit, "かわいい");
        tap(activity, R.id.comment);
        assertEquals("コメントは3文字以内で入力してください", alertMessage());
        // Cancel stores the typed text as a draft. The next open shows the draft instead of
        // defaultText.
        tap(activity, R.id.cancel);
        assertEquals("かわいい", new MagazinePreferences(activity).getDraftComment());
        activity.webView.getBridge().webviewCallNative(18, box);
        idle();
        assertEquals("かわいい", text(activity, R.id.text_edit));
        // Three kana are 3 characters and 9 bytes in UTF-8, exactly at both limits, so this one is
        // sent.
        type(activity, R.id.text_edit, "いいね");
        tap(activity, R.id.comment);
        // The text reaches the named callback percent-encoded as UTF-8, and the stored draft is
        // then emptied.
        assertEquals("javascript:postComment('%E3%81%84%E3%81%84%E3%81%AD')", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("", new MagazinePreferences(activity).getDraftComment());

        // profile registration results
        activity.onActivityResult(3, 17, null);
        assertEquals("会員プロフィール登録をキャンセルしました", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(3, Activity.RESULT_OK, null);
        // RESULT_OK hides the footer and loads the pickup-user page.
        assertEquals(View.GONE, activity.findViewById(R.id.page_footer).getVisibility());
        assertLoaded(activity, "pickup-user");

        // exit clears the face cache
        File face = new File(LinnoCommunityWebViewClient.mTmpStoragePath + "user/face.png");
        face.createNewFile();
        assertTrue(face.exists());
        activity.backPage(null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is awaited by polling rather than checked at once.
        await("face cache cleared", () -> !face.exists());
        assertTrue(activity.isFinishing());
    }
}
