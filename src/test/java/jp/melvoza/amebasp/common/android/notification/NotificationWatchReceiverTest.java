/*
 * Drives NotificationWatchReceiver by hand with a user-present intent and checks the RPC calls it
 * makes and the notifications it posts. setUp resets the shared support state, builds an activity
 * and stores a login that expires 60 seconds ahead. The test then fills the message queue, fires
 * the receiver and waits on the call log. tearDown clears the static game id and held activity.
 */
package jp.melvoza.amebasp.common.android.notification;

import static jp.melvoza.amebasp.common.android.oauth.MelvozaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.android.util.ServiceUtil;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityConst;
import net.arnx.jsonic.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationWatchReceiverTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        reset();
        activity = Robolectric.setupActivity(Activity.class);
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
    }

    @After
    public void tearDown() {
        // Both are static, so clearing them keeps one test's values from reaching the next.
        MelvozaSPGameAuthorityConst.GAME_ID = null;
        ServiceUtil.holdActivity = null;
    }

    @Test
    public void pollFetchesSettingReceivesNotifiesAndDeletesTheMessage() throws Exception {
        Intent tick = new Intent(Intent.ACTION_USER_PRESENT);
        new NotificationWatchReceiver().onReceive(activity, tick);
        // With GAME_ID null the receiver makes no call at all.
        assertTrue("no game, no poll", calls.isEmpty());

        // A game id and a held activity enable polling. The queued message has id 55 and type 2,
        // and its message field is itself JSON holding the text and actionType 1.
        MelvozaSPGameAuthorityConst.GAME_ID = 7L;
        ServiceUtil.holdActivity = activity;
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("notificationId", 55);
        message.put("messageType", 2);
        message.put("gameName", "DECOPIC");
        message.put("message", "{\"message\":\"hello\",\"actionType\":1}");
        messages.add(message);
        new NotificationWatchReceiver().onReceive(activity, tick);
        // One poll makes three calls in order: fetch the setting, receive the message with the
        // game id as first parameter, then delete the message with [notificationId, messageType].
        await(() -> calls.size() == 3);
        assertEquals(Arrays.asList("POST /rpc/notificationService.json getNotificationSetting",
                "POST /rpc/notificationService.json receiveMessage",
                "POST /rpc/notificationService.json deleteMessage"), calls);
        assertEquals(7, ((Number) ((List<?>) params.get(1).get("params")).get(0)).intValue());
        assertEquals("[55,2]", JSON.encode(params.get(2).get("params")));
        // The fetched setting is stored with approval on, and the single notification shows the
        // inner message text.
        assertTrue(new NotificationPreferenceManager(activity).getNotificationSetting().getNotificationApproval());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("hello", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        // Two container notifications one after the other: the earlier one's tap still opens it.
        for (int i = 0; i < 2; i++) {
            // Copies the first message but sets actionType 2 and an action string, which the tap
            // intent is expected to carry.
            Map<String, Object> container = new HashMap<String, Object>(message);
            container.put("message", "{\"message\":\"open\",\"actionType\":2,\"action\":\"jp.melvoza.OPEN\"}");
            messages.add(container);
            new NotificationWatchReceiver().onReceive(activity, tick);
            // After extra message i, the test expects 2+i notifications and 1+2*(2+i) calls. i=0
            // gives 2 and 5, and i=1 gives 3 and 7, so later polls add two calls each with no new
            // setting fetch.
            int shown = 2 + i;
            await(() -> calls.size() == 1 + 2 * shown && shadowOf(nm).size() == shown);
        }
        int containers = 0;
        // Every pending intent must still be live, so the second container notification has not
        // cancelled the first; both carry the action and FLAG_ACTIVITY_NEW_TASK.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertFalse(shadowOf(n.contentIntent).isCanceled());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            if ("jp.melvoza.OPEN".equals(tap.getAction())) {
                assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
                containers++;
            }
        }
        assertEquals(2, containers);
    }
}
