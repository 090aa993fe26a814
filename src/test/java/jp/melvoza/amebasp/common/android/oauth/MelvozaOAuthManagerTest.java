/*
 * Tests MelvozaOAuthManagerAndroidImpl under Robolectric against the local server and call log
 * that MelvozaTestSupport provides. The tests cover login and logout screens, token refresh,
 * resending after an unauthorized answer, error codes, the offline request queue, PUT encoding and
 * SNS code exchanges. Each test starts from reset with a new activity and manager, and most store
 * a login whose expiry decides whether a refresh happens. Callbacks are recorded in Rec objects
 * and awaited, and requests are checked through the calls and params lists in the order the server
 * got them.
 */
package jp.melvoza.amebasp.common.android.oauth;

import static jp.melvoza.amebasp.common.android.oauth.MelvozaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.android.facebook.MelvozaSPFacebookClient;
import jp.melvoza.amebasp.common.android.mixi.MixiOAuthManager;
import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.blog.PostEntryResult;
import jp.melvoza.amebasp.core.platform.blog.ThemeDto;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MelvozaOAuthManagerTest {

    private Activity activity;
    /**
     * Built per test on the fresh activity; the offline test also builds a second instance so two
     * managers replay at once.
     */
    private MelvozaOAuthManagerAndroidImpl manager;

    @Before
    public void setUp() throws Exception {
        reset();
        activity = Robolectric.setupActivity(Activity.class);
        manager = new MelvozaOAuthManagerAndroidImpl(activity);
    }

    /**
     * Takes the next activity started for result, asserts its class and returns its intent; each
     * call consumes one started intent.
     */
    private Intent nextScreen(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Starts login through the manager, then builds the login activity from the launched intent
     * and runs it to resumed.
     */
    private MelvozaOAuthLoginActivity openLoginScreen(Rec<Void> rec) {
        manager.login(rec);
        Intent intent = nextScreen(MelvozaOAuthLoginActivity.class);
        return Robolectric.buildActivity(MelvozaOAuthLoginActivity.class, intent).setup().get();
    }

    @Test
    public void loginScreenCancelsThenGetsTokenByCodeAndFinishesTheHeldLogin() throws Exception {
        Rec<Void> cancelled = new Rec<Void>();
        MelvozaOAuthLoginActivity first = openLoginScreen(cancelled);
        // Back on the login screen cancels: the callback gets AuthorizedCancelByUserException and
        // the screen finishes.
        first.onBackPressed();
        await(() -> cancelled.done && first.isFinishing());
        assertTrue(cancelled.error instanceof AuthorizedCancelByUserException);

        Rec<Void> rec = new Rec<Void>();
        MelvozaOAuthLoginActivity login = openLoginScreen(rec);
        WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView is the content view's first child and loads the authorize URL, with the
        // comma-joined scopes encoded as %2C.
        assertEquals(BASE + "authorize?client_id=" + MelvozaOAuthConst.MELVOZA_CLIENT_ID
                + "&response_type=code&scope=profile%2Cblog%2Cimage&display=smartphone",
                shadowOf(webView).getLastLoadedUrl());
        // A page on the server's login path is left for the WebView to load, so the client returns
        // false.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BASE + "login"));
        // Calls made while the login screen shows are held, and all of them are sent after login.
        Rec<List<ThemeDto>> held1 = new Rec<List<ThemeDto>>(), held2 = new Rec<List<ThemeDto>>();
        new MelvozaPlatformBlogClient(manager).getThemeList(held1);
        new MelvozaPlatformBlogClient(manager).getThemeList(held2);
        // The two theme-list calls are waiting in showLoginRequestInfoList instead of going out.
        await(() -> MelvozaOAuthManagerAndroidImpl.showLoginRequestInfoList.size() == 2);
        // The client takes over the callback-scheme URL with a code and returns true. The code is
        // then exchanged at /token with grant_type authorization_code, the profile is fetched, and
        // both held calls finish without error.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                MelvozaOAuthConst.APPLICATION_SCHEME + "://callback?code=good"));
        await(() -> rec.done && login.isFinishing() && held1.done && held2.done);
        assertNull(held1.error);
        assertNull(held2.error);
        assertNull(rec.error);
        assertTrue(manager.isAvailableOAuthToken());
        assertEquals(USER, manager.getLoginUserMelvozaId());
        assertEquals("authorization_code", params.get(calls.indexOf("POST /token")).get("grant_type"));
        assertTrue(calls.contains("GET /api/profile/user/getLoginUserProfile/json"));
    }

    @Test
    public void logoutEmptiesTheStoredLoginAndTheLogoutScreenCallsTheListener() throws Exception {
        // A valid login and a cookie on BASE are both set, so logout has each to clear.
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
        assertTrue(manager.isAvailableOAuthToken());
        CookieManager.getInstance().setCookie(BASE, "sid=YWJj==");
        assertEquals("YWJj==", CookieUtil.getCookieMap(activity, BASE).get("sid"));
        Rec<Void> rec = new Rec<Void>();
        manager.logout(rec);
        Robolectric.buildActivity(MelvozaOAuthLogoutActivity.class, nextScreen(MelvozaOAuthLogoutActivity.class)).setup();
        await(() -> rec.done);
        assertNull(rec.error);
        // After logout the sid cookie reads back as an empty string, and the token and user id are
        // null.
        assertEquals("", CookieUtil.getCookieMap(activity, BASE).get("sid"));
        assertNull(manager.getOAuthToken());
        assertNull(manager.getLoginUserMelvozaId());
        assertFalse(manager.isAvailableOAuthToken());
    }

    @Test
    public void expiredTokenIsRefreshedAndARefusedRefreshDeletesIt() throws Exception {
        // A token that expired a second ago makes isAvailableOAuthToken refresh with the stored
        // refresh token r0. The new expiry lies more than 3000 seconds ahead, and the access token
        // differs from a0.
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() - 1000);
        assertTrue(manager.isAvailableOAuthToken());
        assertEquals("r0", params.get(calls.indexOf("POST /token")).get("refresh_token"));
        assertTrue(manager.getOAuthToken().getExpire() > System.currentTimeMillis() + 3000 * 1000L);
        assertNotEquals("a0", manager.getOAuthToken().getAccessToken());

        // The same expired login is stored again but refreshTokens is emptied, so the refresh is
        // refused, the check returns false and the token is gone.
        reset();
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() - 1000);
        refreshTokens.clear();
        assertFalse(manager.isAvailableOAuthToken());
        assertNull(manager.getOAuthToken());
    }

    @Test
    public void unauthorizedCallRefreshesAndResendsOnceElseShowsTheLoginScreen() throws Exception {
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
        // Dropping a0 from the accepted tokens makes the first call unauthorized, and the three
        // calls asserted below show one refresh and one resend.
        accessTokens.remove("a0");
        Rec<List<ThemeDto>> rec = new Rec<List<ThemeDto>>();
        new MelvozaPlatformBlogClient(manager).getThemeList(rec);
        await(() -> rec.done);
        assertNull(rec.error);
        assertEquals(0, rec.result.size());
        assertEquals("[GET /api/blog/user/getThemeList/json, POST /token, GET /api/blog/user/getThemeList/json]",
                calls.toString());

        // With no token accepted at all, the refresh fails too, and the call stays undone while
        // the login screen is awaited.
        accessTokens.clear();
        refreshTokens.clear();
        Rec<List<ThemeDto>> parked = new Rec<List<ThemeDto>>();
        new MelvozaPlatformBlogClient(manager).getThemeList(parked);
        // The refused refresh also deletes the token, which starts the logout screen first.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null && MelvozaOAuthLoginActivity.class.getName()
                .equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        assertFalse(parked.done);
    }

    @Test
    public void badResponseCodeAndRpcErrorGoToOnFailure() throws Exception {
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
        // The next answer is a 500, which reaches onFailure as BadResponseCodeException with that
        // code.
        nextStatus = 500;
        Rec<List<ThemeDto>> rec = new Rec<List<ThemeDto>>();
        new MelvozaPlatformBlogClient(manager).getThemeList(rec);
        await(() -> rec.done);
        assertEquals(500, ((BadResponseCodeException) rec.error).getResponseCode());
        // A JSON-RPC error answer (here "method not found") fails the same way, as a bad request.
        Rec<Object> rpc = new Rec<Object>();
        manager.sendRPCRequest(BASE + "rpc/notificationService.json", "noSuchMethod", false, rpc, 1L);
        await(() -> rpc.done);
        assertEquals(400, ((BadResponseCodeException) rpc.error).getResponseCode());
    }

    @Test
    public void offlineRequestIsQueuedAndReplayedBeforeTheNextAuthorizedSend() throws Exception {
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info to restore later; null makes the manager see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Map<String, String> form = new HashMap<String, String>();
        form.put("title", "queued");
        Rec<Object> offline = new Rec<Object>();
        // The offline send fails at once with OfflineServerCallException and leaves one stored
        // request under the user and client id.
        manager.sendPostRequestWithOfflineRetry(BASE + "api/blog/postEntry/json", form, offline, null);
        assertTrue(offline.error instanceof OfflineServerCallException);
        OfflineRequestInfoDao dao = new OfflineRequestInfoDao(activity);
        assertEquals(1, dao.searchIdListByMelvozaIdAndClientId(USER, MelvozaOAuthConst.MELVOZA_CLIENT_ID).size());

        shadowOf(cm).setActiveNetworkInfo(online);
        Rec<PostEntryResult> rec = new Rec<PostEntryResult>();
        // Back online, the authorized send first replays the stored request. params 0 holds the
        // queued title and params 1 the new one, and the store is empty afterwards.
        new MelvozaPlatformBlogClient(manager).postEntry("text", "0", "t1", "now", "0", null, rec);
        await(() -> rec.done);
        assertNull(rec.error);
        assertEquals("queued", params.get(0).get("title"));
        assertEquals("now", params.get(1).get("title"));
        assertTrue(dao.searchIdListByMelvozaIdAndClientId(USER, MelvozaOAuthConst.MELVOZA_CLIENT_ID).isEmpty());

        // Two screens' calls replay the queue at the same moment: the stored request goes out once.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.sendPostRequestWithOfflineRetry(BASE + "api/blog/postEntry/json", form, new Rec<Object>(), null);
        shadowOf(cm).setActiveNetworkInfo(online);
        Rec<List<ThemeDto>> first = new Rec<List<ThemeDto>>(), second = new Rec<List<ThemeDto>>();
        // The test holds the offline manager's monitor and waits until two threads are BLOCKED
        // with retryOfflineRequest on top of their stacks, so both replays contend at the same
        // moment once the lock is released.
        synchronized (MelvozaOAuthOfflineManagerAndroidImpl.getInstance(activity, MelvozaOAuthConst.MELVOZA_CLIENT_ID)) {
            new MelvozaPlatformBlogClient(manager).getThemeList(first);
            new MelvozaPlatformBlogClient(new MelvozaOAuthManagerAndroidImpl(activity)).getThemeList(second);
            await(() -> Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getState() == Thread.State.BLOCKED
                    && e.getValue().length > 0 && e.getValue()[0].getMethodName().equals("retryOfflineRequest")).count() == 2);
        }
        await(() -> first.done && second.done);
        // Three posts in all: the first replay, the new entry, and the second stored request sent
        // just once.
        assertEquals(3, Collections.frequency(calls, "POST /api/blog/postEntry/json"));
    }

    @Test
    public void putSendsItsParametersFormEncoded() throws Exception {
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
        Map<String, String> form = new HashMap<String, String>();
        // The value holds a space, &, = and %, so getting it back unchanged from the server shows
        // each character was form-encoded.
        form.put("title", "a b&c=d%");
        Rec<Object> rec = new Rec<Object>();
        manager.sendPutRequest(BASE + "api/blog/postEntry/json", form, rec, null);
        await(() -> rec.done);
        assertEquals("PUT /api/blog/postEntry/json", calls.get(0));
        assertEquals(Collections.singletonMap("title", "a b&c=d%"), params.get(0));
    }

    /** The SNS managers name their https token endpoints; here every https call goes to the local server. */
    @Test
    public void snsCodeExchangesStoreTheExpiryInMillisecondsAndReportFailures() throws Exception {
        int port = new URL(BASE).getPort();
        Protocol.registerProtocol("https", new Protocol("https", new DefaultProtocolSocketFactory() {
            @Override
            public Socket createSocket(String host, int p, InetAddress local, int localPort, HttpConnectionParams hp)
                    throws IOException {
                return super.createSocket("127.0.0.1", port, local, localPort, hp);
            }
        }, 443));
        try {
            MixiOAuthManager mixi = new MixiOAuthManager(activity);
            mixi.setOAuthTokenByCode("good");
            // The first exchange hits /2/token, and the expiry check adds 3000*1000, so it passes
            // only for an expiry stored in milliseconds.
            assertEquals("POST /2/token", calls.get(0));
            assertTrue(mixi.getOAuthToken().getExpire() > System.currentTimeMillis() + 3000 * 1000L);
            // The Facebook exchange is refused (401): the caller is told, on a first login too.
            try {
                new MelvozaSPFacebookClient(activity).getAccessTokenByOAuth("bad");
                fail();
            } catch (UnauthorizedException e) {
                assertEquals("POST /oauth/access_token", calls.get(1));
            }
        } finally {
            Protocol.unregisterProtocol("https");
        }
    }
}
