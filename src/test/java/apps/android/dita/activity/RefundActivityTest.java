/*
 * Robolectric tests for RefundActivity's steps, run against a local HTTP server whose replies the
 * tests set through volatile fields. Every /api/ request is answered with status, except paths
 * ending in /refund, which get refundReply and have their body recorded. A null reply becomes a
 * 500 with no body. Each test sets the replies, opens the activity, and waits until the fragment
 * container shows the expected fragment class.
 */
package apps.android.dita.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.refund.api.client.RefundApiClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apps.android.dita.application.DitaApplication;
import com.privinex.decopic.R;

@RunWith(RobolectricTestRunner.class)
public class RefundActivityTest {
    private HttpServer server;
    /** The refund server's replies, and the last refund request it got. */
    private volatile String status;
    /**
     * Default reply to a refund request; its auth key K-42 is expected on the auth screen. The
     * fields are volatile because the server's handler thread writes them and the test thread
     * reads them.
     */
    private volatile String refundReply = "{\"auth_key\":\"K-42\"}";
    private volatile String refundRequest;
    private volatile String statusQuery;

    @Before
    public void startRefundServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", ex -> {
            // status is read once on entry, so one request sees a single consistent value even if
            // a test changes it meanwhile.
            String reply = status;
            // Recorded for every request, refund requests included, so it holds the query of the
            // last request.
            statusQuery = ex.getRequestURI().getQuery();
            if (ex.getRequestURI().getPath().endsWith("/refund")) {
                refundRequest = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = refundReply;
            }
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // A null reply gives status 500. An empty body is sent with length -1, which means no
            // body at all.
            ex.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // A static field, so every RefundApiClient in the test uses this server's free port.
        RefundApiClient.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @After
    public void stopRefundServer() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // replies posted from the network thread get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Fragment shown(RefundActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.refund_fragment_container);
    }

    private static String text(RefundActivity activity) {
        return ((TextView) activity.findViewById(R.id.refund_text)).getText().toString();
    }

    private static String alert() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private RefundActivity open(Class<? extends Fragment> until) throws InterruptedException {
        RefundActivity activity = Robolectric.buildActivity(RefundActivity.class).setup().get();
        // Waits for the expected fragment, then requires the last dialog shown to be closed.
        await(() -> until.isInstance(shown(activity)));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static void confirm(RefundActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.refund_email)).setText(email);
        activity.findViewById(R.id.refund_confirm_button).performClick();
        // Idling runs the fragment transaction the click posted before the caller checks which
        // fragment is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusAmountConfirmApply() throws Exception {
        status = "{\"status\":\"open\",\"refund_amount\":480}";
        RefundActivity activity = open(RefundAmountFragment.class);
        assertTrue(text(activity).contains("480"));

        // An address with no dot after @ gets the check_addres alert and stays on the amount
        // screen.
        confirm(activity, "taro@example");
        assertEquals(activity.getString(R.string.check_addres), alert());
        assertTrue(shown(activity) instanceof RefundAmountFragment);

        // A leading space does not stop the move to the confirm screen.
        confirm(activity, " taro@example.jp");
        assertTrue(shown(activity) instanceof RefundConfirmFragment);
        assertTrue(text(activity).contains("taro@example.jp"));
        // Back returns from confirm to the amount.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof RefundAmountFragment);
        confirm(activity, "taro@example.jp");

        activity.findViewById(R.id.refund_apply_button).performClick();
        await(() -> shown(activity) instanceof RefundAuthFragment);
        // The refund request body must end with the amount from the status reply.
        assertTrue(refundRequest.endsWith("&amount=480"));
        assertTrue(text(activity).contains("taro@example.jp"));
        assertTrue(text(activity).contains("K-42"));
        // The auth screen leaves the back stack empty, so back finishes the activity.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refundSteps() throws Exception {
        // The verifier is the signed-in user's id.
        ((DitaApplication) RuntimeEnvironment.getApplication()).getDatabase().execSQL("UPDATE user_info SET user_id = 'u-1'");
        status = "{\"status\":\"unverified\"}";
        assertTrue(text(open(VerifierFragment.class)).contains("「u-1」"));
        assertEquals("verifier=u-1", statusQuery);
        status = "{\"status\":\"applied\",\"auth_key\":\"K-7\"}";
        assertTrue(text(open(AuthKeyFragment.class)).contains("K-7"));
        status = "{\"status\":\"none\"}";
        RefundActivity activity = open(RefundStatusFragment.class);
        // A handler message with what = 7 switches from the status screen to the intro screen.
        activity.handler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof RefundIntroFragment);

        // A refused refund keeps the confirm screen; a failed status closes the screen after OK.
        status = "{\"status\":\"open\",\"refund_amount\":120}";
        // An error reply to the refund is shown as an alert with its error text. After OK the
        // confirm screen stays and the activity keeps running.
        refundReply = "{\"error\":\"closed\"}";
        activity = open(RefundAmountFragment.class);
        confirm(activity, "a@b.jp");
        activity.findViewById(R.id.refund_apply_button).performClick();
        await(() -> "closed".equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity) instanceof RefundConfirmFragment);

        // With status null the server returns 500, which gives the refund_error alert. OK on it
        // finishes the activity.
        status = null;
        RefundActivity failed = Robolectric.buildActivity(RefundActivity.class).setup().get();
        await(() -> failed.getString(R.string.refund_error).equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());
    }
}
