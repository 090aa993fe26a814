/*
 * Robolectric tests of BillingService against a stub Market billing service bound in place of the
 * real one, which records each request as "type:item" in a shared list. The first test checks that
 * a purchase waits for the binding, is sent once the main looper runs, and leaves nothing recorded
 * as bought. The second feeds a purchase-state notification whose signature is the plain string
 * "forged", then checks what is kept and that a later confirm intent sends exactly one confirm
 * request.
 */
package apps.android.common.InAppBilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.market.billing.remote.MarketBillingServiceStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apps.android.dita.data.store.BillingPreferences;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> requests = new ArrayList<String>();

    /** Android hands this Market to whoever binds the billing service; it notes each request. */
    void market() {
        // Clearing the static stub left by an earlier test makes BillingService bind again and
        // reach this stub.
        BillingService.billingServiceStub = null;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "MarketBillingService"),
                new MarketBillingServiceStub() {
                    @Override
                    public Bundle sendBillingRequest(Bundle request) {
                        // Restore and confirm requests carry no ITEM_ID, which is why the asserts
                        // expect them recorded with ":null".
                        requests.add(request.getString("BILLING_REQUEST") + ":" + request.getString("ITEM_ID"));
                        return super.sendBillingRequest(request);
                    }
                });
    }

    @Test
    public void purchaseRequestWaitsForTheMarketThenIsRefusedAsUnpaid() {
        market();
        BillingService billing = new BillingService();
        billing.initialize(app);
        assertTrue(billing.requestPurchase("deco_pack_1"));
        // The bind has not completed before the looper runs, so the request waits as the pending
        // session and nothing has reached the Market yet.
        assertNotNull(BillingService.pendingSession);
        assertTrue(requests.isEmpty());

        // Idling the main looper delivers the service connection, after which the pending purchase
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BillingService.pendingSession);
        assertEquals("[REQUEST_PURCHASE:deco_pack_1]", requests.toString());
        // The stub's default reply opens no screen and stores no purchase.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(BillingPreferences.hasPurchased());

        assertTrue(billing.restorePurchases());
        assertEquals("RESTORE_TRANSACTIONS:null", requests.get(1));
    }

    @Test
    public void purchaseStateNotVerifiedByLinnoIsNotRecordedNorConfirmed() {
        market();
        String signedData = "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n1\",\"productId\":\"deco_pack_1\",\"purchaseState\":0}]}";
        Robolectric.buildService(BillingService.class, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", "forged")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The order is parsed and kept in the static purchases list, yet it is neither recorded as
        // purchased nor confirmed.
        assertEquals(1, BillingService.purchases.size());
        new BillingPreferences(app);
        assertFalse(BillingPreferences.hasPurchased());
        assertTrue(requests.isEmpty());

        Robolectric.buildService(BillingService.class, new Intent("com.cf.billingtest.CONFIRM_NOTIFICATION")
                .putExtra("notification_id", new String[] {"n1"})).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[CONFIRM_NOTIFICATIONS:null]", requests.toString());
    }
}
