/*
 * Drives SendCompleteActivity under Robolectric against an in-process HTTP server that records
 * every request and returns canned JSON for each path, so each test can check what the screen sent
 * and how it reacted. setUp points every client base URL at that server, writes a small photo
 * file, registers a media provider that maps the file to row 42, and resets the database and SMS
 * shadow. Tests start the screen with chosen extras and then poll, either with await, which runs
 * the main looper between checks, or with request, which blocks until the server has seen a path.
 * The static request list, the served theme list and the hold latch are shared between the test
 * thread and the server's handler threads.
 */
package apps.android.dita.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.cf.linno.android.Linno;
import com.cf.mixi.android.MixiManager;
import com.cf.twitter.android.TwitterManager;
import com.cf.weibo.android.WeiboManager;
import com.facebook.Session;
import com.facebook.android.e;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import apps.android.common.util.HttpUtil;
import apps.android.dita.R;
import apps.android.dita.application.DitaApplication;
import apps.android.dita.data.ShareRecorder;
import apps.android.dita.data.pref.LaunchCounter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;

@RunWith(RobolectricTestRunner.class)
public class SendCompleteActivityTest {
    /**
     * Shared by every test in the class; it is created once with a free port and stopped after the
     * last test.
     */
    static HttpServer server;
    /** method, path, body (ISO-8859-1), Authorization */
    static final List<String[]> requests = new ArrayList<String[]>();
    /**
     * Served as the theme-list response; setUp resets it before each test so one test's override
     * does not leak into the next.
     */
    static volatile String themeList;
    /** While set, the theme list waits for it. */
    static volatile CountDownLatch hold;
    static final byte[] PHOTO = "JPEG-photo-bytes".getBytes();

    String photoPath;
    Context app;
    /**
     * Every controller built by start is kept here so tearDown can end the screens that a test
     * left running.
     */
    final List<ActivityController<SendCompleteActivity>> started = new ArrayList<ActivityController<SendCompleteActivity>>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; setUp reads the chosen port back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before any waiting or recording, so the stored body is always
            // complete.
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            // The wait comes before the request is recorded, so request() for the theme-list path
            // cannot return until the latch is released or ten seconds pass.
            if (hold != null && path.endsWith("getThemeList/json")) {
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // notifyAll wakes any test thread blocked in request() so it can rescan the list.
            synchronized (requests) {
                requests.add(new String[] { exchange.getRequestMethod(), path, body.toString("ISO-8859-1"),
                        exchange.getRequestHeaders().getFirst("Authorization") });
                requests.notifyAll();
            }
            // Order matters: upload is an exact match, logs a prefix, the blog paths suffixes, and
            // anything else, for example the postEntry path, falls through to the entryId answer.
            String answer = path.equals("/photo/upload") ? "{\"url\":\"http://linno.local/p/7\"}"
                    : path.startsWith("/log/") ? "{\"code\":\"200\",\"msg\":\"OK\"}"
                    : path.endsWith("getThemeList/json") ? themeList
                    : path.endsWith("postTheme/json") ? "{\"themeId\":\"t9\",\"themeName\":\"DECOPIC\"}"
                    : path.endsWith("registImage/json") ? "{\"imageUrl\":\"/img/7.jpg\"}"
                    : "{\"entryId\":\"e1\"}";
            // The length sent is the UTF-8 byte count rather than the character count, because the
            // theme list holds non-ASCII names that take several bytes each.
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The media store: the photo saved at the stored path is row 42. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself; setUp sets it before the
         * provider is created.
         */
        static String path;

        public boolean onCreate() { return true; }
        /**
         * Only a selection of exactly "_data = ?" whose first argument equals the stored path
         * yields a row; any other query gets an empty cursor with the same two columns.
         */
        public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
            if ("_data = ?".equals(selection) && args[0].equals(path)) {
                cursor.addRow(new Object[] { 42L, path });
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        synchronized (requests) {
            requests.clear();
        }
        // The default list has a single theme whose name does not contain DECOPIC, so a blog post
        // has to create that theme first.
        themeList = "{\"themeList\":[{\"themeId\":\"t1\",\"themeName\":\"日記\"}]}";
        // All three server URLs use the same local base, so upload, log and blog traffic all land
        // in the request list.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Linno.serverUrl = base;
        HttpUtil.serverUrl = base;
        MelvozaPlatformConst.PLATFORM_SERVER_URL = base + "/";
        // Clears any session opened by an earlier test, which opens one itself.
        Session.setActiveSession(null);
        app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "deco.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PHOTO);
        }
        photoPath = photo.getPath();
        Media.path = photoPath;
        // Registered under the "media" authority, which is where the screen looks up the photo's
        // row id.
        Robolectric.buildContentProvider(Media.class).create("media");
        // record is called once with empty values, and its rows are then deleted, so share_history
        // and user_info both start each test empty.
        new ShareRecorder(db()).record("", "", "", new String[0], true, "", "");
        db().delete("share_history", null, null);
        db().delete("user_info", null, null);
        ContentValues user = new ContentValues();
        user.put("user_id", "me1");
        user.put("user_nickname", "Deco");
        // The one user row supplies the user_id "me1" that the send-photo log is expected to
        // carry.
        db().insert("user_info", null, user);
        sms().clearLastSentTextMessageParams();
        Linno.getInstance().init(app);
        Linno.getInstance().a((com.cf.linno.android.LinnoCallback) (ok, message, result) -> { });
    }

    SQLiteDatabase db() {
        return ((DitaApplication) app).getDatabase();
    }

    /**
     * Extras are read as key and value pairs, except keys ending in _CHECKED, which take no value
     * and become boolean true.
     */
    ActivityController<SendCompleteActivity> start(String... extras) {
        // The share screen stores the saved photo's path before it opens this screen.
        app.getSharedPreferences("file_store", 0).edit().putString("image_path", photoPath).commit();
        Intent intent = new Intent(app, SendCompleteActivity.class).putExtra("COMMENT", "hello")
                .putExtra("NOT_MEMBER_ID_LIST", "n1,n2");
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i].endsWith("_CHECKED")) {
                intent.putExtra(extras[i], true);
                // Steps back one so that the loop's +2 moves past only the flag. For example
                // ("SMS_SEND_LIST", "090-1111-2222", "RR_CHECKED", "AB_CHECKED") visits i = 0, 2
                // and 3.
                i--;
            } else {
                intent.putExtra(extras[i], extras[i + 1]);
            }
        }
        // setup() runs create, start and resume, so network work the screen starts on launch is
        // already underway when this returns.
        ActivityController<SendCompleteActivity> controller = Robolectric.buildActivity(SendCompleteActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Ends the screens, which stops their progress timers. */
    @After
    public void tearDown() {
        for (ActivityController<SendCompleteActivity> controller : started) {
            // Tests that already destroyed their screen are skipped, so destroy is never called
            // twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, about ten seconds, running the main looper first
     * each time so that callbacks posted from background threads are delivered before the check.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * Returns the first recorded request whose path matches exactly; the query string is not part
     * of the path. wait(left) releases the lock so handlers can record, and the deadline is ten
     * seconds from the first call.
     */
    static String[] request(String path) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        synchronized (requests) {
            while (true) {
                for (String[] r : requests) {
                    if (r[1].equals(path)) {
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no request to " + path + " in " + requests.size());
                }
                requests.wait(left);
            }
        }
    }

    /**
     * Treats the body as a form-encoded string; split with limit 2 keeps any '=' inside a value.
     * Escapes are plain ASCII, so decoding as UTF-8 works on the ISO-8859-1 body. An absent name
     * gives null.
     */
    static String param(String[] request, String name) throws Exception {
        for (String pair : request[2].split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE views read as not shown.
     */
    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int progress(Activity activity, int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    int count(String table) {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /**
     * Fires the captured sent PendingIntent with the given code, as the radio would. It clears the
     * capture so the next send can be told apart, then runs the looper so the screen handles the
     * result.
     */
    void smsResult(int code) throws Exception {
        sms().getLastSentTextMessageParams().getSentIntent().send(app, code, null);
        sms().clearLastSentTextMessageParams();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startsWithAllExtrasAndUploadsThePhotoForFriends() throws Exception {
        SendCompleteActivity activity = start("SHARE_USER_ID", "u1,u2", "SMS_SEND_LIST", "090-1111-2222,080-3333-4444",
                "MAIL_SEND_LIST", "friend@example.com", "FB_CHECKED", "TW_CHECKED").get();
        String[] upload = request("/photo/upload");
        // ISO-8859-1 maps each byte to one character, so the stored body can be compared byte for
        // byte with the photo.
        assertEquals(new String(PHOTO, "ISO-8859-1"), upload[2]);
        assertNotNull(upload[3]);
        String[] log = request("/log/send-photo/");
        assertEquals("u1,u2", param(log, "share_user_id"));
        assertEquals("http://linno.local/p/7", param(log, "photo_url"));
        assertEquals("me1", param(log, "user_id"));
        await("friend bar full", () -> progress(activity, R.id.friend_share_progress) == 100);
        // Newest row first; the image id of 42 shows the photo's path was resolved through the
        // media provider.
        Cursor c = db().rawQuery("SELECT image_id, comment FROM sent_photo ORDER BY _id DESC", null);
        assertTrue(c.moveToFirst());
        assertEquals(42, c.getLong(0));
        assertEquals("hello", c.getString(1));
        c.close();
        // The uploaded photo's page goes on to the non-members; SMS numbers come before mail.
        await("first sms", () -> sms().getLastSentTextMessageParams() != null);
        // The dashes are removed from the number before sending.
        assertEquals("09011112222", sms().getLastSentTextMessageParams().getDestinationAddress());
        // Two services were checked (FB and TW), so two answers are expected before the banner
        // shows.
        await("services answered", () -> activity.completedServices.size() == 2);
        assertTrue(shown(activity, R.id.send_completed_ui_banner));
    }

    @Test
    public void friendUploadFailureShowsRetryThatUploadsAgain() throws Exception {
        // The first upload goes to an address where it fails; finally restores the real server so
        // later tests are not affected.
        Linno.serverUrl = "http://127.0.0.1:9";
        try {
            SendCompleteActivity activity = start("SHARE_USER_ID", "u1").get();
            await("friend retry", () -> shown(activity, R.id.friend_retry_container));
            assertTrue(shown(activity, R.id.friend_share_failed));
            Linno.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            activity.retryFriend(null);
            request("/photo/upload");
            await("friend bar full", () -> progress(activity, R.id.friend_share_progress) == 100);
            assertFalse(shown(activity, R.id.friend_retry_container));
        } finally {
            Linno.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
    }

    @Test
    public void smsGoesToEachNumberWithTheUploadedPhotoAndIsRecorded() throws Exception {
        SendCompleteActivity activity = start("SMS_SEND_LIST", "090-1111-2222,080-3333-4444").get();
        await("first sms", () -> sms().getLastSentTextMessageParams() != null);
        assertEquals("09011112222", sms().getLastSentTextMessageParams().getDestinationAddress());
        // The message text is the comment, a newline, then the URL returned by the upload.
        assertEquals("hello\nhttp://linno.local/p/7", sms().getLastSentTextMessageParams().getText());
        // Each OK result causes the next number to be sent, which the following assertion checks.
        smsResult(Activity.RESULT_OK);
        assertEquals("08033334444", sms().getLastSentTextMessageParams().getDestinationAddress());
        smsResult(Activity.RESULT_OK);
        assertEquals(100, progress(activity, R.id.not_member_share_progress));
        assertFalse(shown(activity, R.id.not_member_retry_container));
        String[] log = request("/log/message-use-log/");
        assertEquals("sms", param(log, "message_type"));
        // send_count counts the numbers sent, and each number adds one share_history row.
        assertEquals("2", param(log, "send_count"));
        assertEquals(2, count("share_history"));
    }

    @Test
    public void failedNumbersStayPendingAndRetryResendsOnlyThem() throws Exception {
        SendCompleteActivity activity = start("SMS_SEND_LIST", "090-1111-2222,080-3333-4444").get();
        await("first sms", () -> sms().getLastSentTextMessageParams() != null);
        // The first number fails and the second succeeds; this mixed outcome is enough to show the
        // retry row.
        smsResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        smsResult(Activity.RESULT_OK);
        assertTrue(shown(activity, R.id.not_member_retry_container));
        assertTrue(shown(activity, R.id.not_member_share_failed));
        activity.retryNotMember(null);
        // Only the failed number is sent again, and after its OK no further message is captured.
        assertEquals("09011112222", sms().getLastSentTextMessageParams().getDestinationAddress());
        smsResult(Activity.RESULT_OK);
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals(100, progress(activity, R.id.not_member_share_progress));
    }

    @Test
    public void mailOpensSendToWithTheMessage() throws Exception {
        SendCompleteActivity activity = start("MAIL_SEND_LIST", "friend@example.com").get();
        // The mail app is started through the main looper, so the test polls for it rather than
        // reading it at once.
        await("mail", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:friend@example.com"), mail.getData());
        assertEquals("hello\nhttp://linno.local/p/7", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("mail", param(request("/log/message-use-log/"), "message_type"));
        assertEquals(2, count("share_history"));
    }

    @Test
    public void eachSnsPostsThePhotoOnItsOwnThreadAndOffersRetry() throws Exception {
        Session.openActiveSession();
        app.getSharedPreferences("twitter", 0).edit().putString("oauth_token", "T1").commit();
        app.getSharedPreferences("mixi", 0).edit().putString("access_token", "M1").commit();
        app.getSharedPreferences("renren", 0).edit().putString("access_token", "R1").commit();
        // An expiry of Long.MAX_VALUE keeps this token from ever counting as expired.
        app.getSharedPreferences("weibo", 0).edit().putString("access_token", "W1").putLong("expires_at", Long.MAX_VALUE).commit();
        List<List<String[]>> photoPosts = List.of(TwitterManager.posts, MixiManager.posts, com.renren.api.connect.android.e.posts, WeiboManager.posts);
        // These post lists are static and outlive a test, so they are emptied before the screen
        // posts.
        photoPosts.forEach(List::clear);
        e.photos.clear();
        SendCompleteActivity activity = start("FB_CHECKED", "TW_CHECKED", "MIXI_CHECKED", "RR_CHECKED", "WB_CHECKED").get();
        await("all services answered", () -> activity.completedServices.size() == 5);
        for (int bar : new int[] { R.id.fb_share_progress, R.id.tw_share_progress, R.id.mixi_share_progress, R.id.rr_share_progress, R.id.wb_share_progress }) {
            assertEquals(100, progress(activity, bar));
        }
        // Each post holds the comment with the photo: its bytes for Facebook, its path for the others.
        assertEquals(1, e.photos.size());
        assertEquals("hello", e.photos.get(0).getString("message"));
        assertArrayEquals(PHOTO, e.photos.get(0).getByteArray("picture"));
        for (List<String[]> posts : photoPosts) {
            assertArrayEquals(new String[][] { { "hello", photoPath } }, posts.toArray());
        }
        assertFalse(shown(activity, R.id.twitter_retry_container));
        // The same tweet again is refused as a duplicate, and the retry row comes back.
        activity.retryTw(null);
        // The failed label is hidden as soon as the retry starts, before the repeated post
        // answers.
        assertFalse(shown(activity, R.id.tw_share_failed));
        await("twitter answered again", () -> shown(activity, R.id.twitter_retry_container));
    }

    @Test
    public void backKeyConfirmsUntilAllServicesAreDone() throws Exception {
        melvozaToken();
        // Holding the theme-list request keeps the blog post unfinished, so the back key finds
        // work still running.
        hold = new CountDownLatch(1);
        SendCompleteActivity activity = start("FB_CHECKED", "AB_CHECKED").get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertFalse(activity.isFinishing());
        // The negative button keeps the screen open, and only then is the held request let
        // through.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        hold.countDown();
        hold = null;
        await("all services answered", () -> activity.completedServices.size() == 2);
        assertTrue(shown(activity, R.id.send_completed_ui_banner));
        // Once both services are done, back finishes the screen directly.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringASendDropsTheLateAnswers() throws Exception {
        melvozaToken();
        hold = new CountDownLatch(1);
        ActivityController<SendCompleteActivity> controller = start("SMS_SEND_LIST", "090-1111-2222", "RR_CHECKED", "AB_CHECKED");
        SendCompleteActivity activity = controller.get();
        await("first sms", () -> sms().getLastSentTextMessageParams() != null);
        // The Renren task is captured while the screen is alive so it can be run again after the
        // screen is destroyed.
        Runnable renren = activity.rrTask;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The held theme list, an SNS post and the SMS result answer after the screen is gone.
        hold.countDown();
        hold = null;
        // Blocks until the released theme-list request has been recorded.
        request("/api/blog/user/getThemeList/json");
        // Sleeps until the late answer has been posted to the main looper, up to about ten
        // seconds.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper();
        // Runs the SNS task, then delivers an SMS result, both after the screen is gone.
        renren.run();
        smsResult(Activity.RESULT_OK);
        // The late theme list did not lead to a theme being created, so no postTheme request was
        // made.
        synchronized (requests) {
            for (String[] r : requests) {
                assertFalse(r[1].endsWith("postTheme/json"));
            }
        }
    }

    void melvozaToken() throws Exception {
        // Writes the token file the blog client reads, with an expiry that never passes; its name
        // depends on the client id.
        try (FileOutputStream out = app.openFileOutput("MelvozaOAuthToken_" + MelvozaOAuthConst.MELVOZA_CLIENT_ID, 0)) {
            out.write(("{\"accessToken\":\"A1\",\"refreshToken\":\"R1\",\"expire\":" + Long.MAX_VALUE + "}").getBytes());
        }
    }

    @Test
    public void blogPostCreatesTheDecopicThemeThenPostsTheImageEntry() throws Exception {
        melvozaToken();
        SendCompleteActivity activity = start("AB_CHECKED").get();
        await("blog done", () -> activity.completedServices.contains("6"));
        // The Authorization header is built from the stored access token.
        assertEquals("OAuth A1", request("/api/blog/user/getThemeList/json")[3]);
        assertEquals("DECOPIC", param(request("/api/blog/postTheme/json"), "themeName"));
        assertTrue(request("/api/image/user/registImage/json")[2].contains(new String(PHOTO, "ISO-8859-1")));
        String[] entry = request("/api/blog/postEntry/json");
        // The entry uses the theme id from the postTheme answer, because the default list has no
        // DECOPIC theme.
        assertEquals("t9", param(entry, "themeId"));
        assertEquals("hello", param(entry, "title"));
        // The entry text holds the image's full address, built from the relative path the server
        // returned.
        assertTrue(param(entry, "entryText").contains("http://stat.melvoza.jp/img/7.jpg"));
        assertEquals(100, progress(activity, R.id.ab_share_progress));
        assertFalse(shown(activity, R.id.ab_retry_container));
    }

    @Test
    public void blogUsesAnExistingDecopicThemeAndFailsWithoutToken() throws Exception {
        // The second theme's name begins with DECOPIC, so it is reused and no theme is created.
        themeList = "{\"themeList\":[{\"themeId\":\"t1\",\"themeName\":\"日記\"},{\"themeId\":\"t5\",\"themeName\":\"DECOPIC写真\"}]}";
        melvozaToken();
        SendCompleteActivity activity = start("AB_CHECKED").get();
        await("blog done", () -> activity.completedServices.contains("6"));
        assertEquals("t5", param(request("/api/blog/postEntry/json"), "themeId"));
        synchronized (requests) {
            for (String[] r : requests) {
                assertFalse(r[1].endsWith("postTheme/json"));
            }
        }
        // Without the token file the next blog post fails and shows the retry row.
        app.deleteFile("MelvozaOAuthToken_" + MelvozaOAuthConst.MELVOZA_CLIENT_ID);
        SendCompleteActivity signedOut = start("AB_CHECKED").get();
        await("blog refused", () -> shown(signedOut, R.id.ab_retry_container));
    }

    @Test
    public void ratingDialogAtTheFifthScreenThenMarketAndNoMoreCounting() throws Exception {
        LaunchCounter counter = new LaunchCounter(app);
        // A count of 4 makes this launch the fifth, which shows the rating dialog.
        counter.setCount(4);
        SendCompleteActivity activity = start().get();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rating_dialog_title), shadowOf(rating).getTitle());
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
        // Accepting the rating sets the counter to -1, which stops counting, so the next launch
        // leaves it at -1 and shows no dialog.
        assertEquals(-1, counter.getCount());
        ShadowAlertDialog.reset();
        start();
        assertEquals(-1, counter.getCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void goShopOpensTheDecoList() {
        SendCompleteActivity activity = start().get();
        activity.goShop(null);
        assertEquals(DecoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
