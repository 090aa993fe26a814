/*
 * Stand-in for the Market in-app billing service (the Market app's side, not served): the binder
 * Android hands to a client that binds the billing service. Billing is not rebuilt: there is no
 * checkout, so a purchase request is answered as not paid (RESULT_USER_CANCELED, no
 * PURCHASE_INTENT); the other requests are accepted and report no purchases.
 */
package com.market.billing.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public class MarketBillingServiceStub extends Binder implements MarketBillingService {
    static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;

    private long nextRequestId = 1;

    public MarketBillingServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static MarketBillingService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof MarketBillingService ? (MarketBillingService) local : new MarketBillingServiceStub();
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        boolean purchase = "REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"));
        response.putInt("RESPONSE_CODE", purchase ? RESULT_USER_CANCELED : RESULT_OK);
        response.putLong("REQUEST_ID", nextRequestId++);
        return response;
    }
}
