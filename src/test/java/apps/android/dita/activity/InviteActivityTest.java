/*
 * Exercises the invite flow, from the settings top screen into InviteActivity. The test fetches
 * the page that the WebView requested from the base URL in SnsTestSupport, then invokes each
 * nativeback call found in that HTML by reflection. The CampaignSendActivity screens those calls
 * start are then sent in categories 1 and 2. SnsTestSupport's reset and restore wrap each test,
 * and setUp seeds user u1 with invite code INV42, which the shared text must contain. The second
 * test drives the result dialogs and checks where each OK button leads.
 */
package apps.android.dita.activity;

import static apps.android.dita.activity.SnsTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoCallback;
import com.cf.twitter.android.TwitterManager;
import com.facebook.android.e;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apps.android.dita.R;
import apps.android.dita.application.DitaApplication;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @After
    public void tearDown() {
        restore();
    }

    @Before
    public void setUp() {
        // SnsTestSupport's reset runs before the user row is inserted, and restore runs after
        // every test.
        reset();
        ((DitaApplication) RuntimeEnvironment.getApplication()).getDatabase()
                .execSQL("INSERT INTO user_info (user_id, user_nickname, invite_code) VALUES ('u1', 'deco', 'INV42')");
    }

    /** Sends on the campaign screen the invite page opened; returns the result dialog shown. */
    private static AlertDialog send(CampaignSendActivity campaign) throws Exception {
        // The previous dialog is kept so that the await below accepts only a newly shown one;
        // otherwise a dialog from an earlier send would satisfy it at once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        campaign.findViewById(R.id.dita_campaign_send_button).performClick();
        // A category 2 send without Twitter authorization goes through a sign-in page first, and
        // tapSignInLink(0) follows its link.
        if (campaign.getIntent().getIntExtra("CATEGORY_ID", 0) == 2 && !TwitterManager.isAuthorized()) {
            tapSignInLink(0);
        }
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static CampaignSendActivity campaign(int category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignSendActivity.class).putExtra("CATEGORY_ID", category);
        // The screen is built directly with only a category extra. Category 0 stands for a
        // category outside 1 and 2.
        return Robolectric.buildActivity(CampaignSendActivity.class, intent).setup().get();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void invitePageFromTheServerReachesEachCodeAndBothCampaignSendsSignInFirst() throws Exception {
        Linno.getInstance().a(new LinnoCallback() {
            @Override
            public void onResult(boolean success, String userId, Object extra) {
            }
        });
        UserInfoConfigTopActivity top = Robolectric.setupActivity(UserInfoConfigTopActivity.class);
        top.findViewById(R.id.config_invite).performClick();
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        // Opening the invite screen raises invite_count in the "dita" preferences from 0 to 1.
        assertEquals(1, invite.getSharedPreferences("dita", Context.MODE_PRIVATE).getInt("invite_count", 0));

        // The page as the WebView asked for it, from the server on this machine.
        WebView web = (WebView) invite.findViewById(R.id.dita_invite_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // BASE comes from SnsTestSupport, so the test can fetch the same page itself.
        assertEquals(BASE + "linno/campaign", url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // The extra headers the WebView sent are copied, so the test's request matches the
        // WebView's.
        for (Map.Entry<String, String> header : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            page.setRequestProperty(header.getKey(), header.getValue());
        }
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        // Each call the page makes on "nativeback".
        Object bridge = shadowOf(web).getJavascriptInterface("nativeback");
        List<Intent> started = new ArrayList<Intent>();
        // Matches calls like nativeback.x('y'), where group 1 is the method name and group 2 the
        // quoted word argument.
        Matcher call = Pattern.compile("nativeback\\.(\\w+)\\('(\\w+)'\\)").matcher(html);
        while (call.find()) {
            // Each method found is looked up with a single String parameter and invoked on the
            // registered bridge object. The intent it started, or null, is then collected in page
            // order.
            bridge.getClass().getMethod(call.group(1), String.class).invoke(bridge, call.group(2));
            started.add(shadowOf(invite).getNextStartedActivity());
        }
        // The page makes three calls: two start campaign screens for categories 1 and 2, and the
        // third starts a mailto SENDTO whose text carries INV42.
        assertEquals(3, started.size());
        assertEquals(CampaignSendActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(1, started.get(0).getIntExtra("CATEGORY_ID", 0));
        assertEquals(2, started.get(1).getIntExtra("CATEGORY_ID", 0));
        assertEquals(Intent.ACTION_SENDTO, started.get(2).getAction());
        assertEquals("mailto:", started.get(2).getDataString());
        assertTrue(started.get(2).getStringExtra(Intent.EXTRA_TEXT).contains("INV42"));

        // Neither service is signed in: each send signs in first, then posts the invite.
        String text = invite.getString(R.string.invite_text, "INV42");
        CampaignSendActivity facebook = Robolectric.buildActivity(CampaignSendActivity.class, started.get(0)).setup().get();
        assertNull(e.a().d());
        assertEquals(facebook.getString(R.string.success_send_message), message(send(facebook)));
        assertEquals("[" + text + "]", e.posts.toString());
        CampaignSendActivity twitter = Robolectric.buildActivity(CampaignSendActivity.class, started.get(1)).setup().get();
        assertFalse(TwitterManager.isAuthorized());
        assertEquals(twitter.getString(R.string.success_send_message), message(send(twitter)));
        // TwitterManager.posts records one entry for the send: the text and a null second element.
        assertArrayEquals(new String[][] { { text, null } }, TwitterManager.posts.toArray());
    }

    @Test
    public void resultDialogsAndWhereTheirButtonsLead() throws Exception {
        CampaignSendActivity twitter = campaign(2);
        // The first send succeeds and leaves its post in place, so the next identical send counts
        // as a duplicate.
        send(twitter);
        // The same invite again is refused as a duplicate: "cannot send", and OK closes the screen.
        AlertDialog refused = send(twitter);
        assertEquals(twitter.getString(R.string.illegal_status_message), message(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // await keeps running the screen's work until the finish takes effect.
        await(() -> twitter.isFinishing());

        // A session lost before the post: "log in first"; OK keeps the screen, the next send signs in.
        CampaignSendActivity lost = campaign(2);
        // Logging out and then running twitterRunnable directly skips the send button's sign-in
        // step, so the post itself finds no session.
        TwitterManager.getInstance().logout();
        lost.twitterRunnable.run();
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lost.getString(R.string.before_login_message), message(login));
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !login.isShowing());
        // Unlike the duplicate dialog, this OK leaves the screen open.
        assertFalse(lost.isFinishing());

        // Failure: OK stays for another try. Success: OK goes to the top screen useMainActivity() picks.
        lost.showDialog(4);
        // Dialog id 4 shows the failure message.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lost.getString(R.string.failure_send_message), message(failed));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !failed.isShowing());
        assertFalse(lost.isFinishing());
        // The failure OK starts nothing.
        assertNull(shadowOf(lost).getNextStartedActivity());
        lost.showDialog(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> lost.isFinishing());
        Intent top = shadowOf(lost).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), top.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, because the intent may carry other flags as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With use_main_activity set to true in the "dita" preferences, the success OK goes to
        // MainActivity instead of MainActivity1.
        lost.getSharedPreferences("dita", Context.MODE_PRIVATE).edit().putBoolean("use_main_activity", true).commit();
        CampaignSendActivity main = campaign(1);
        main.showDialog(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A category other than 1 and 2 sends nothing and signs in nowhere.
        CampaignSendActivity none = campaign(0);
        // The latest dialog is kept so the test can show that the category 0 click adds none.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        none.findViewById(R.id.dita_campaign_send_button).performClick();
        await(() -> true);
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        // Only the first send in this test posted; the duplicate, the lost session and the
        // dialog-only screens added nothing.
        assertEquals(1, TwitterManager.posts.size());
        assertTrue(e.posts.isEmpty());
    }
}
