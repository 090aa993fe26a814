/*
 * Stand-in for the Market in-app billing service interface (version 2, IMarketBillingService; not
 * served). One call: a request Bundle (BILLING_REQUEST, API_VERSION, PACKAGE_NAME, ...) in, a
 * response Bundle (RESPONSE_CODE, REQUEST_ID, PURCHASE_INTENT) out.
 */
package com.market.billing.remote;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MarketBillingService extends IInterface {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
