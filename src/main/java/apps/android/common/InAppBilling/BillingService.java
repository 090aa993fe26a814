package apps.android.common.InAppBilling;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import apps.android.dita.data.preference.BillingPreferences;

import com.cf.linno.android.PurchaseNotifier;
import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoListener;
import com.market.billing.remote.MarketBillingService;
import com.market.billing.remote.MarketBillingServiceStub;

import java.util.ArrayList;

/**
 * @class BillingService
 * @brief 課金SDKとやり取りするクラス
 */
public class BillingService extends Service implements ServiceConnection {

    /** マーケットサービスと接続していない時に実行待ちのリクエストを一時的に保持する */
    static BillingSession pendingSession = null;
    /** マーケットサービス接続用スタブ */
    static MarketBillingService billingServiceStub;
    
    static ArrayList purchases; 
    
    static BillingPreferences billingHelper; 
 
    
    String[] notificationIds;
    long nonce;
    
    private Linno linnoManager;
    private LinnoListener billingListener;
    private PurchaseNotifier purchaseNotifier;
    
    /**
     * 通知IDの受領確認リクエストを送る.
     * @param notificationID IDの配列
     * @return リクエストの結果
     */
    private boolean confirmNotifications(String[] notificationID) {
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
       return bindService( new Intent( "com.android.vending.billing.MarketBillingService.BIND" ), this, Context.BIND_AUTO_CREATE );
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
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        billingServiceStub = MarketBillingServiceStub.asInterface(service);

        if (pendingSession != null) {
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
        linnoManager = Linno.getInstance();
        linnoManager.initialize( getApplicationContext() );
        billingListener = new BillingListener( this );
	    linnoManager.setListener( billingListener );
    	
    	purchaseNotifier = linnoManager.getPurchaseNotifier();
    	
    	final String action = intent.getAction();
        if( "com.cf.billingtest.GET_PURCHASE_INFORMATION".equals(action)) {
            
            String[] notificationId = {intent.getStringExtra("notification_id")};

            GetPurchaseInfoTask getPurchaseInfo = new GetPurchaseInfoTask( this, notificationId );
            getPurchaseInfo.runRequest();
            
        } else if( "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {

        	final String signedData = intent.getStringExtra("inapp_signed_data");
        	final String signature = intent.getStringExtra("inapp_signature");
        	
    	    purchases = new ArrayList();
            purchases = PurchaseParser.parse(signedData); 
        	
    		purchaseNotifier.verifyPurchase(nonce, signature, signedData);

        	
        } else if( "com.cf.billingtest.CONFIRM_NOTIFICATION".equals(action) ) {
		    String[] notificationId = intent.getStringArrayExtra("notification_id");

		    confirmNotifications(notificationId);
		    
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            long requestId = intent.getLongExtra("request_id", -1L);
            ResponseCode responseCode = ResponseCode.fromOrdinal(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
            Log.i("BillingService" ,"requestId:" + requestId + " / responseCode:" + responseCode);
        }
	}
}
