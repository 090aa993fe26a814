/*
 * Runs in-app billing as an Android service. The public request methods and the actions handled in
 * onStart each build a BillingSession subclass. A session sends its bundle through the market
 * billing stub at once or, while unbound, waits in pendingSession and binds so onServiceConnected
 * can send it. Purchase-state broadcasts are parsed into the static purchases list and passed with
 * the current nonce to the Linno purchase notifier, whose VERIFY result reaches BillingListener to
 * record a purchased flag and confirm notification IDs. initialize must run before any request so
 * the service has a base context.
 */
package apps.android.common.InAppBilling;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import apps.android.dita.data.store.BillingPreferences;

import com.cf.linno.android.PurchaseNotifier;
import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoListener;
import com.market.billing.remote.MarketBillingService;
import com.market.billing.remote.MarketBillingServiceStub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class BillingService
 * @brief 課金SDKとやり取りするクラス
 */
public class BillingService extends Service implements ServiceConnection {

    /** マーケットサービスと接続していない時に実行待ちのリクエストを一時的に保持する */
    static BillingSession pendingSession = null;
    /** マーケットサービス接続用スタブ */
    static MarketBillingService billingServiceStub;
    
    /**
     * Orders parsed from the latest PURCHASE_STATE_CHANGED broadcast; static so BillingListener
     * reads the same list, and each new broadcast replaces it before verification is requested.
     */
    static ArrayList purchases; 
    
    static BillingPreferences billingHelper; 
 
    
    String[] notificationIds;
    /**
     * Nonce from the most recent restore or purchase-information request; each of those requests
     * overwrites it, and onStart passes the current value to verifyPurchase, so only the latest
     * request's nonce is checked.
     */
    long nonce;
    
    /**
     * Obtained and set up anew on every onStart call, so the listener and notifier are replaced
     * each time.
     */
    private Linno linnoManager;
    private LinnoListener billingListener;
    private PurchaseNotifier purchaseNotifier;
    
    /**
     * 通知IDの受領確認リクエストを送る.
     * @param notificationID IDの配列
     * @return リクエストの結果
     */
    private boolean confirmNotifications(String[] notificationID) {
        // Goes through the same session path as other requests, so the confirmation waits for a
        // bind when the stub is not connected; true means sent or binding started.
        ConfirmNotificationTask con = new ConfirmNotificationTask(this, notificationID);
        return con.runRequest();
    }
    
    /**
     * マーケットサービスにバインドする.
     * <pre>
     *  1.Intent (com.android.vending.billing.MarketBillingService.BIND)
     *  2.ServiceConnection (このサービス自身)
     *  3.Flags (Context.BIND_AUTO_CREATE = 1)
     * </pre>
     * @return バインドに成功したら true
     */
    final boolean bindMarketService() {
       // Setting the package to com.android.vending makes the Intent explicit, which bindService
       // requires for service intents on newer Android versions; BIND_AUTO_CREATE starts the
       // remote service if needed.
       return bindService( new Intent( "com.android.vending.billing.MarketBillingService.BIND" ).setPackage( "com.android.vending" ), this, Context.BIND_AUTO_CREATE );
    }
  
    /**
     * 購入画面を起動する.
     * @param intent 起動する画面の PendingIntent
     * @param bIntent 追加情報の Intent
     */
    final void startPurchaseFlow(PendingIntent intent, Intent bIntent) {
        try {   
           startIntentSender(intent.getIntentSender(), bIntent, 0, 0, 0);
        }catch(Exception e) {
            
        }
    }
    
    
    
    /**
     * インアプリ課金の処理を呼び出す前に一度だけ呼び出しておく.
     * @param context アプリケーションコンテキスト.
     */
    public final void initialize(Context context) {
        // ContextWrapper accepts a base context only once, so a second call, or a call on an
        // instance that already has one, throws IllegalStateException; bindService and
        // getPackageName here rely on this base context.
        attachBaseContext( context );
        billingHelper = new BillingPreferences( context );
    }
    
    /** 購入済みの情報をマーケットから復元する */
    public final boolean restorePurchases() {
        RestorePurchasesTask crestore = new RestorePurchasesTask( this );
        return crestore.runRequest();
    }
    
    /**
     * 購入リクエストを行う.<br>
     * @param itemName 商品名
     */
    public final boolean requestPurchase( String itemName ) {

        RequestPurchaseTask requestPurchase = new RequestPurchaseTask(this, itemName);
        return requestPurchase.runRequest();
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means no client can bind to this service; it is used through startService
        // and direct method calls on an instance.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The stub is a static field, so every session and every instance share this one
        // connection.
        billingServiceStub = MarketBillingServiceStub.asInterface(service);

        if (pendingSession != null) {
            // If sending fails again, runIfConnected has already cleared the stub; the session
            // stays pending and a new bind is attempted.
            if(pendingSession.runIfConnected()) {
                pendingSession = null;
            } else {
                bindMarketService(); // 再度接続
            }
        }
    }
   
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been unexpectedly disconnected
        billingServiceStub = null;
    }
    
    @Override
    /** 課金SDKへリスナ処理を設定し、受け取ったアクションを処理する */
    public void onStart(Intent intent, int startId) {			
        // Linno is initialized and given a fresh BillingListener on every start, so verification
        // results go to a listener holding the latest instance.
        linnoManager = Linno.getInstance();
        linnoManager.initialize( getApplicationContext() );
        billingListener = new BillingListener( this );
	    linnoManager.setListener( billingListener );
    	
    	purchaseNotifier = linnoManager.getPurchaseNotifier();
    	
    	final String action = intent.getAction();
        // The start intent is dispatched by action; an action matching none of the four branches
        // is ignored.
        if( "com.cf.billingtest.GET_PURCHASE_INFORMATION".equals(action)) {
            
            // The broadcast carries one ID, wrapped into a one-element array because the request
            // takes an array.
            String[] notificationId = {intent.getStringExtra("notification_id")};

            GetPurchaseInfoTask getPurchaseInfo = new GetPurchaseInfoTask( this, notificationId );
            getPurchaseInfo.runRequest();
            
        } else if( "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {

        	final String signedData = intent.getStringExtra("inapp_signed_data");
        	final String signature = intent.getStringExtra("inapp_signature");
        	
    	    purchases = new ArrayList();
            // PurchaseParser never returns null, so purchases becomes a list, empty when the data
            // is missing or unparsable.
            purchases = PurchaseParser.parse(signedData); 
        	
    		// BillingListener acts on results of type VERIFY, reading the purchases list set just
    		// above.
    		purchaseNotifier.verifyPurchase(nonce, signature, signedData);

        	
        } else if( "com.cf.billingtest.CONFIRM_NOTIFICATION".equals(action) ) {
		    // Unlike the purchase-information action, this one already carries an array of IDs.
		    String[] notificationId = intent.getStringArrayExtra("notification_id");

		    confirmNotifications(notificationId);
		    
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            long requestId = intent.getLongExtra("request_id", -1L);
            // A missing request_id reads as -1 and a missing response_code as RESULT_ERROR; this
            // branch only logs the two values.
            ResponseCode responseCode = ResponseCode.fromOrdinal(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
            Log.i("BillingService" ,"requestId:" + requestId + " / responseCode:" + responseCode);
        }
	}

    /** マーケットの応答コード */
    enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        static ResponseCode fromOrdinal(int ordinal) {
            // Maps a wire integer to a constant, e.g. 0 gives RESULT_OK and 3 gives
            // RESULT_BILLING_UNAVAILABLE; anything below 0 or above 6, such as 7, gives
            // RESULT_ERROR instead of throwing.
            ResponseCode[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : RESULT_ERROR;
        }
    }

    /** マーケットサービスへのリクエスト。未接続の時は保留してバインドし、接続後に実行する */
    abstract static class BillingSession {
        final BillingService service;
        ResponseCode responseCode;

        BillingSession(BillingService service) {
            this.service = service;
        }

        /** 接続済みなら実行し、未接続なら保留してマーケットサービスにバインドする */
        boolean runRequest() {
            // Returns true when the request was sent now or a bind was started for it; false only
            // when bindService refuses.
            if (runIfConnected()) {
                return true;
            }
            // Only one session can wait; a request made while another is waiting replaces it in
            // this static field.
            pendingSession = this;
            if (!service.bindMarketService()) {
                // Clearing it keeps onServiceConnected from sending a request whose caller was
                // told it failed.
                pendingSession = null;
                return false;
            }
            return true;
        }

        /** マーケットサービスに接続済みなら実行する */
        boolean runIfConnected() {
            if (billingServiceStub == null) {
                return false;
            }
            try {
                // A missing RESPONSE_CODE is read as RESULT_ERROR; responseCode is set before
                // onResponse so subclasses can test it.
                Bundle response = billingServiceStub.sendBillingRequest(makeRequest());
                responseCode = ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
                Log.i("BillingService", getClass().getSimpleName() + " requestId:" + response.getLong("REQUEST_ID", -1L) + " / responseCode:" + responseCode);
                onResponse(response);
                return true;
            } catch (RemoteException e) {
                // Dropping the stub makes later requests rebind instead of reusing a dead
                // connection, and false lets runRequest fall back to binding.
                billingServiceStub = null;
                return false;
            }
        }

        Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", method);
            // Every request carries the method name, API version 1 and this app's package name;
            // subclasses add their own keys.
            request.putInt("API_VERSION", 1);
            request.putString("PACKAGE_NAME", service.getPackageName());
            return request;
        }

        /**
         * Called on each send attempt, so a session retried after a reconnect builds its bundle,
         * and any nonce, again.
         */
        abstract Bundle makeRequest();

        /**
         * Does nothing by default; RequestPurchaseTask is the only subclass that overrides it.
         */
        void onResponse(Bundle response) {
        }
    }

    /** 商品の購入 */
    static class RequestPurchaseTask extends BillingSession {
        final String itemId;

        RequestPurchaseTask(BillingService service, String itemId) {
            super(service);
            this.itemId = itemId;
        }

        @Override
        Bundle makeRequest() {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", itemId);
            return request;
        }

        @Override
        void onResponse(Bundle response) {
            PendingIntent purchaseIntent = response.getParcelable("PURCHASE_INTENT");
            // The purchase screen opens only when the market answered RESULT_OK and supplied an
            // intent; an empty Intent serves as the fill-in.
            if (responseCode == ResponseCode.RESULT_OK && purchaseIntent != null) {
                service.startPurchaseFlow(purchaseIntent, new Intent());
            }
        }
    }

    /** 購入済み情報の復元 */
    static class RestorePurchasesTask extends BillingSession {
        RestorePurchasesTask(BillingService service) {
            super(service);
        }

        @Override
        Bundle makeRequest() {
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            // A fresh SecureRandom nonce per request is stored on the service so onStart can hand
            // it to verification when the resulting broadcast arrives.
            service.nonce = new SecureRandom().nextLong();
            request.putLong("NONCE", service.nonce);
            return request;
        }
    }

    /** 通知IDの受領確認 */
    static class ConfirmNotificationTask extends BillingSession {
        final String[] notificationIds;

        ConfirmNotificationTask(BillingService service, String[] notificationIds) {
            super(service);
            this.notificationIds = notificationIds;
        }

        @Override
        Bundle makeRequest() {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", notificationIds);
            return request;
        }
    }

    /** 通知IDの購入情報の取得。結果は PURCHASE_STATE_CHANGED で届く */
    static class GetPurchaseInfoTask extends BillingSession {
        final String[] notificationIds;

        GetPurchaseInfoTask(BillingService service, String[] notificationIds) {
            super(service);
            this.notificationIds = notificationIds;
        }

        @Override
        Bundle makeRequest() {
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            // Like the restore request, this replaces the service nonce, so overlapping requests
            // leave only the latest one for verification.
            service.nonce = new SecureRandom().nextLong();
            request.putLong("NONCE", service.nonce);
            request.putStringArray("NOTIFY_IDS", notificationIds);
            return request;
        }
    }

    /** 購入情報(inapp_signed_data)の注文を取り出す */
    static class PurchaseParser {
        static ArrayList<JSONObject> parse(String signedData) {
            ArrayList<JSONObject> orders = new ArrayList<JSONObject>();
            // Missing data yields an empty list rather than null.
            if (signedData == null) {
                return orders;
            }
            try {
                // Orders come from the top-level orders array; when it is absent the loop runs
                // zero times.
                JSONArray array = new JSONObject(signedData).optJSONArray("orders");
                for (int i = 0; array != null && i < array.length(); i++) {
                    orders.add(array.getJSONObject(i));
                }
            } catch (JSONException e) {
                // On malformed JSON the orders added before the failure are kept, so the result
                // may be partial or empty.
                Log.w("BillingService", "bad signed data: " + e);
            }
            return orders;
        }
    }

    /** Linnoによる購入の確認結果。確認された購入だけを記録し、通知IDの受領を確認する */
    static class BillingListener implements LinnoListener {
        final BillingService service;

        BillingListener(BillingService service) {
            this.service = service;
        }

        @Override
        public void onResult(boolean success, int type, HashMap<String, Object> result) {
            // Results of other Linno types are ignored.
            if (type != PurchaseNotifier.VERIFY) {
                return;
            }
            // Nothing is recorded or confirmed when verification failed or no purchase broadcast
            // has been parsed yet.
            if (!success || purchases == null) {
                Log.i("BillingService", "purchase not verified: " + result);
                return;
            }
            ArrayList<String> notificationIds = new ArrayList<String>();
            for (Object order : purchases) {
                JSONObject purchase = (JSONObject) order;
                // A purchaseState of 0 sets the purchased flag; an order without that key reads as
                // -1 and leaves the flag untouched.
                if (purchase.optInt("purchaseState", -1) == 0) {
                    new BillingPreferences(service);
                    BillingPreferences.setPurchased(true);
                }
                // IDs are collected from every order that has one, whatever its state, e.g. orders
                // {purchaseState 0, notificationId x} and {purchaseState 1} set the flag and
                // confirm only x.
                if (purchase.has("notificationId")) {
                    notificationIds.add(purchase.optString("notificationId"));
                }
            }
            // No confirmation request is sent for an empty ID list.
            if (!notificationIds.isEmpty()) {
                service.confirmNotifications(notificationIds.toArray(new String[0]));
            }
        }
    }
}
