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
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.blog.PostEntryResult;
import jp.melvoza.amebasp.core.platform.blog.ThemeDto;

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
    private MelvozaOAuthManagerAndroidImpl manager;

    @Before
    public void setUp() throws Exception {
        reset();
        activity = Robolectric.setupActivity(Activity.class);
        manager = new MelvozaOAuthManagerAndroidImpl(activity);
    }

    private Intent nextScreen(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MelvozaOAuthLoginActivity openLoginScreen(Rec<Void> rec) {
        manager.login(rec);
        Intent intent = nextScreen(MelvozaOAuthLoginActivity.class);
        return Robolectric.buildActivity(MelvozaOAuthLoginActivity.class, intent).setup().get();
    }

    @Test
    public void loginScreenCancelsThenGetsTokenByCodeAndFinishesTheHeldLogin() throws Exception {
        Rec<Void> cancelled = new Rec<Void>();
        MelvozaOAuthLoginActivity first = openLoginScreen(cancelled);
        first.onBackPressed();
        await(() -> cancelled.done && first.isFinishing());
        assertTrue(cancelled.error instanceof AuthorizedCancelByUserException);

        Rec<Void> rec = new Rec<Void>();
        MelvozaOAuthLoginActivity login = openLoginScreen(rec);
        WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(BASE + "authorize?client_id=" + MelvozaOAuthConst.MELVOZA_CLIENT_ID
                + "&response_type=code&scope=profile%2Cblog%2Cimage&display=smartphone",
                shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BASE + "login"));
        // Calls made while the login screen shows are held, and all of them are sent after login.
        Rec<List<ThemeDto>> held1 = new Rec<List<ThemeDto>>(), held2 = new Rec<List<ThemeDto>>();
        new MelvozaPlatformBlogClient(manager).getThemeList(held1);
        new MelvozaPlatformBlogClient(manager).getThemeList(held2);
        await(() -> MelvozaOAuthManagerAndroidImpl.showLoginRequestInfoList.size() == 2);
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
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
        assertTrue(manager.isAvailableOAuthToken());
        Rec<Void> rec = new Rec<Void>();
        manager.logout(rec);
        Robolectric.buildActivity(MelvozaOAuthLogoutActivity.class, nextScreen(MelvozaOAuthLogoutActivity.class)).setup();
        await(() -> rec.done);
        assertNull(rec.error);
        assertNull(manager.getOAuthToken());
        assertNull(manager.getLoginUserMelvozaId());
        assertFalse(manager.isAvailableOAuthToken());
    }

    @Test
    public void expiredTokenIsRefreshedAndARefusedRefreshDeletesIt() throws Exception {
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() - 1000);
        assertTrue(manager.isAvailableOAuthToken());
        assertEquals("r0", params.get(calls.indexOf("POST /token")).get("refresh_token"));
        assertTrue(manager.getOAuthToken().getExpire() > System.currentTimeMillis() + 3000 * 1000L);
        assertNotEquals("a0", manager.getOAuthToken().getAccessToken());

        reset();
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() - 1000);
        refreshTokens.clear();
        assertFalse(manager.isAvailableOAuthToken());
        assertNull(manager.getOAuthToken());
    }

    @Test
    public void unauthorizedCallRefreshesAndResendsOnceElseShowsTheLoginScreen() throws Exception {
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
        accessTokens.remove("a0");
        Rec<List<ThemeDto>> rec = new Rec<List<ThemeDto>>();
        new MelvozaPlatformBlogClient(manager).getThemeList(rec);
        await(() -> rec.done);
        assertNull(rec.error);
        assertEquals(0, rec.result.size());
        assertEquals("[GET /api/blog/user/getThemeList/json, POST /token, GET /api/blog/user/getThemeList/json]",
                calls.toString());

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
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Map<String, String> form = new HashMap<String, String>();
        form.put("title", "queued");
        Rec<Object> offline = new Rec<Object>();
        manager.sendPostRequestWithOfflineRetry(BASE + "api/blog/postEntry/json", form, offline, null);
        assertTrue(offline.error instanceof OfflineServerCallException);
        OfflineRequestInfoDao dao = new OfflineRequestInfoDao(activity);
        assertEquals(1, dao.searchIdListByMelvozaIdAndClientId(USER, MelvozaOAuthConst.MELVOZA_CLIENT_ID).size());

        shadowOf(cm).setActiveNetworkInfo(online);
        Rec<PostEntryResult> rec = new Rec<PostEntryResult>();
        new MelvozaPlatformBlogClient(manager).postEntry("text", "0", "t1", "now", "0", null, rec);
        await(() -> rec.done);
        assertNull(rec.error);
        assertEquals("queued", params.get(0).get("title"));
        assertEquals("now", params.get(1).get("title"));
        assertTrue(dao.searchIdListByMelvozaIdAndClientId(USER, MelvozaOAuthConst.MELVOZA_CLIENT_ID).isEmpty());
    }
}
