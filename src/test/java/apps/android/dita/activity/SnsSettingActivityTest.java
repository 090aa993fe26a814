/*
 * Exercises SnsSettingActivity as it is reached from UserInfoConfigTopActivity: it opens the
 * screen through that screen's button, signs services in and out through their buttons, and checks
 * which connect or logout buttons show, the stored status and the network-error handling. Shared
 * helpers such as reset, restore, await, tapSignInLink, storedStatus and calls come from
 * SnsTestSupport, with reset run before each test and restore after. The Melvoza sign-in passes
 * through its own login and logout screens while the settings screen is stopped and then resumed.
 */
package apps.android.dita.activity;

import static apps.android.dita.activity.SnsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.privinex.decopic.R;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthLoginActivity;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthLogoutActivity;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SnsSettingActivityTest {
    /**
     * View ids are built from these prefixes, for example "TWlogout" and "TWconnect", so signedIn
     * reports services in this order.
     */
    private static final String[] SERVICES = {"TW", "FB", "AB", "MIXI", "RR", "WB"};

    @After
    public void tearDown() {
        restore();
    }

    @Before
    public void setUp() {
        reset();
    }

    /** The screen as the settings top opens it. */
    private ActivityController<SnsSettingActivity> open() {
        // Opens the screen the way a user does and checks that the settings button launches
        // SnsSettingActivity before building it with that intent.
        UserInfoConfigTopActivity top = Robolectric.setupActivity(UserInfoConfigTopActivity.class);
        top.findViewById(R.id.config_sns).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(SnsSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SnsSettingActivity.class, intent).setup();
    }

    /**
     * Looks up an R.id field by name through reflection; a name with no matching field fails the
     * test with a RuntimeException.
     */
    private static int id(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** @return the services whose logout button shows, e.g. "TW,AB"; each shows exactly one button. */
    private static String signedIn(SnsSettingActivity a) {
        StringBuilder sb = new StringBuilder();
        for (String s : SERVICES) {
            // Fails, with the service prefix as the message, unless the logout button shows
            // exactly when the connect button does not.
            boolean out = a.findViewById(id(s + "logout")).getVisibility() == View.VISIBLE;
            assertEquals(s, out, a.findViewById(id(s + "connect")).getVisibility() != View.VISIBLE);
            if (out) {
                sb.append(sb.length() == 0 ? "" : ",").append(s);
            }
        }
        return sb.toString();
    }

    private static void click(SnsSettingActivity a, String viewId) {
        a.findViewById(id(viewId)).performClick();
    }

    /** Melvoza login through its own screen and the server; this screen is stopped meanwhile. */
    private void melvozaLogin(ActivityController<SnsSettingActivity> screen) throws Exception {
        SnsSettingActivity a = screen.get();
        click(a, "ABLoginImg");
        // The login screen is started for a result, which is how its outcome returns to the
        // settings screen.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MelvozaOAuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        screen.pause().stop();
        MelvozaOAuthLoginActivity login = Robolectric.buildActivity(MelvozaOAuthLoginActivity.class, intent).setup().get();
        android.webkit.WebView web = webViewIn(login.getWindow().getDecorView());
        // Hands the callback URL with code=good to the WebView client, as if the login page had
        // redirected there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MelvozaOAuthConst.APPLICATION_SCHEME + "://callback?code=good");
        // The logout button already shows before the settings screen is resumed.
        await(() -> login.isFinishing() && a.findViewById(R.id.ABlogout).getVisibility() == View.VISIBLE);
        screen.restart().start().resume();
    }

    @Test
    public void twitterAndMelvozaLoginThenLogoutChangeButtonsAndStore() throws Exception {
        ActivityController<SnsSettingActivity> screen = open();
        SnsSettingActivity a = screen.get();
        await(() -> true);
        assertEquals("", signedIn(a));

        click(a, "TWLoginImg");
        tapSignInLink(0);
        assertEquals("TW", signedIn(a));
        melvozaLogin(screen);
        assertEquals("TW,AB", signedIn(a));
        assertEquals("melvoza=1,twitter=1", storedStatus());
        // A POST to /token was recorded during the Melvoza sign-in.
        assertTrue(calls.contains("POST /token"));

        // Twitter sign-out takes effect at once, while Melvoza sign-out goes through its own
        // logout screen.
        click(a, "TWLogoutImg");
        click(a, "ABLogoutImg");
        Intent logout = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MelvozaOAuthLogoutActivity.class.getName(), logout.getComponent().getClassName());
        Robolectric.buildActivity(MelvozaOAuthLogoutActivity.class, logout).setup();
        await(() -> a.findViewById(R.id.ABconnect).getVisibility() == View.VISIBLE);
        assertEquals("", signedIn(a));
        assertEquals("melvoza=0,twitter=0", storedStatus());
    }

    @Test
    public void statusCheckShowsEachServiceOwnState() throws Exception {
        ActivityController<SnsSettingActivity> screen = open();
        SnsSettingActivity a = screen.get();
        click(a, "WBLoginImg");
        // Tapping link 1 leaves Weibo signed out, and tapping link 0 on a second try signs it in.
        tapSignInLink(1);
        assertEquals("", signedIn(a));
        click(a, "WBLoginImg");
        tapSignInLink(0);
        click(a, "MIXILoginImg");
        tapSignInLink(0);
        // Facebook and Renren sign in without a link being tapped, and Facebook's logout button
        // appears later, hence the wait below.
        click(a, "FBLoginImg");
        click(a, "RRLoginImg");
        melvozaLogin(screen);
        await(() -> a.findViewById(R.id.FBlogout).getVisibility() == View.VISIBLE);
        assertEquals("FB,AB,MIXI,RR,WB", signedIn(a));
        assertEquals("facebook=1,melvoza=1,mixi=1,renren=1,weibo=1", storedStatus());

        // A freshly opened screen shows the same signed-in set as before.
        SnsSettingActivity again = open().get();
        await(() -> signedIn(again).equals("FB,AB,MIXI,RR,WB"));
    }

    @Test
    public void withoutNetworkTheErrorDialogShowsAndItsPatternsCloseOrGoToTop() throws Exception {
        SnsSettingActivity a = open().get();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a login click shows the network-error dialog instead of signing
        // in, and its positive button closes the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a, "TWLoginImg");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.network_error_message), shadowOf(error).getMessage().toString());
        assertEquals(error, ShadowDialog.getLatestDialog());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> a.isFinishing());

        SnsSettingActivity b = open().get();
        // With the pattern argument 3, the positive button opens MainActivity and finishes the
        // screen.
        new apps.android.dita.common.NetworkErrorDialog(b, 3, b).show();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> b.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());

        SnsSettingActivity c = open().get();
        // Without an error nothing is started, and backPage alone finishes the screen.
        assertNull(shadowOf(c).getNextStartedActivity());
        assertFalse(c.isFinishing());
        c.backPage(null);
        assertTrue(c.isFinishing());
    }
}
