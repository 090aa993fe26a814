/*
 * Static helpers shared by screens: mapping the SIM operator to a carrier name, a fixed
 * device-model list, media-scanner calls for saved files, and FlurryAgent analytics events. The
 * user-type and auth-status events each fire at most once per date string, guarded by a date kept
 * in BillingPreferences and written after logging. logElapsedTimeEvent measures from the static
 * time set by setStartTime, so that must be called first. The class extends an OAuth client
 * activity, but none of its methods use an instance.
 */
package apps.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cf.mixi.android.MixiManager;
import com.cf.twitter.android.TwitterManager;
import com.cf.weibo.android.WeiboManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import apps.android.dita.R;
import apps.android.dita.common.AppConfigLoader;
import apps.android.dita.data.preference.BillingPreferences;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthClientActivity;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;

/**
 * @class OUtil
 * @brief 共通処理のユーティリティクラス.<br>
 */
public class OUtil extends MelvozaOAuthClientActivity {

    /**
     * Milliseconds set by setStartTime; 0 means unset, and nothing resets it, so repeated
     * elapsed-time events all count from the same start.
     */
    static long startTime;

    public final static String getCarrierName(Activity parent) {
        // Stays empty for any operator other than the two listed, including a missing SIM.
        String carrierName = "";
        TelephonyManager manager = (TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE);
        // The comparisons below call equals on the literal, so a null operator falls through to
        // the empty name.
        String operator = manager.getSimOperator();
        
        // ドコモ
        if("44010".equals(operator)) {
            carrierName = "NTTDocomo";
        // au 
        } else if("44054".equals(operator)) {
            carrierName = "KDDI";
        }
        
        return carrierName;
    }
    
    public final static ArrayList getSupportedDeviceModels() {
        // A new list is built on each call, so a caller's changes do not reach other callers.
        ArrayList models = new ArrayList();
        models.add("Galaxy Nexus");
        models.add("ISW13HT");
        models.add("AT500a");
        models.add("Xoom");
        return models;
    }
    
    /**
     * ユーザータイプ集計のイベントを発行する.<br>
     * <pre>
     * ◆イベントタイプ1集約ルール
     * auth済みのタイプ、課金状況の登録をまとめる
     * </pre>
     * @param context コンテキスト
     * @param uId ユーザーID
     */
    public final static void logUserTypeEvent(Context context, String uId) {
        String authType = null;
        
        Calendar cal = Calendar.getInstance();
        Map map = new HashMap();
        
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH));
        String day = String.valueOf(cal.get(Calendar.DATE));
        // Serves only as a once-per-day key compared with the stored value, so its format just has
        // to stay stable.
        String date = year + "/" + month + "/" + day;
        
        // FBの管理クラスを取得
        com.facebook.android.e mFacebook =  com.facebook.android.e.a();
        mFacebook.d(context.getString(R.string.facebook_app_id));
        
        // twitter認証用情報設定
        TwitterManager twManager = TwitterManager.getInstance();
        // Twitter is configured from the stored settings before its authorization state is read
        // below.
        HashMap twAuthInfo = AppConfigLoader.loadAuthInfo(context, 3); // TWの設定を取得
        twManager.setAuthInfo(
                (String) twAuthInfo.get("appId"),
                (String) twAuthInfo.get("appName"),
                (String) twAuthInfo.get("consumerKey"),
                (String) twAuthInfo.get("consumerSecret"),
                (String) twAuthInfo.get("twitPicAPIKey")
                );
        twManager.initialize(context);
        
        //auth済みかどうかの確認
        boolean isFbAuth=mFacebook.c();
        boolean isTwAuth = TwitterManager.isAuthorized();
    
        //authの種類登録
        if (isFbAuth&&isTwAuth) {
            // Both logins give the combined label; otherwise the single login found, else
            // non_auth, becomes the map key.
            authType = "FB & TW auth";    //double
            Log.d("flurryAgent","double");
        } else if (isFbAuth) {
            authType = "FB auth";
            Log.d("flurryAgent","fb");
        } else if (isTwAuth) {
            authType = "TW auth";
            Log.d("flurryAgent","tw");
        } else {
            authType = "non_auth";
            Log.d("flurryAgent","non");
        }
        
        // Preferencesを初期化する
        BillingPreferences billingPreference = new BillingPreferences(context);
        
        // 日付の変化を調べ、違う日付になったときにイベント登録を行う
        if (!date.equals(BillingPreferences.getUserTypeEventDate())) {     // 前回と日付が違えばイベントを設定する。
            // Empty uId or a past purchase gives the exp_Bill event, a past download gives exp_DL,
            // anything else not_DL; a null uId is not treated as empty and falls to the purchase
            // check. Every branch logs one entry keyed by the auth label with the ISO3 country as
            // value.
            if ("".equals(uId)) { // 非ログイン
                map.put(authType, Locale.getDefault().getISO3Country());  // FB or/& TW
                FlurryAgent.logEvent("userType1_member_exp_Bill", map);
            } else if (BillingPreferences.hasPurchased()) {
                //ログイン済み
                //課金を行ったことがある場合
                map.put(authType, Locale.getDefault().getISO3Country());  // FB or/& TW
                FlurryAgent.logEvent("userType1_member_exp_Bill", map);
            } else if (BillingPreferences.hasDownloaded()) {
                //ログイン済み
                //DL済みの場合
                map.put(authType, Locale.getDefault().getISO3Country());  // FB or/& TW
                FlurryAgent.logEvent("userType1_member_exp_DL", map);
            } else {
                // 未購入者のイベントも登録する
                map.put(authType, Locale.getDefault().getISO3Country());
                FlurryAgent.logEvent("userType1_member_not_DL", map);
            }
            // The date is saved only after an event was logged, which is what limits this to once
            // per date string.
            BillingPreferences.setUserTypeEventDate(date);
        }
    }

    /** 保存した画像ファイルをメディアスキャンするメソッド
             * 使い方
             *  OUtil.scanMediaFileWithCallback(this, file.getAbsolutePath(), "image/*", this);
             * 
             * @param instance Context コンテキスト
             * @param targetPath String 保存したファイルパス
             * @param mimeType String 画像フォーマットのMimeタイプ
             * @param activity Activity スキャン完了時の処理に使うActivity
             */
            public final static void scanMediaFileWithCallback(Context instance, String targetPath, String mimeType, android.app.Activity activity) {
                    // The completion callback is built from both the activity and the context; one
                    // path with one MIME type is scanned.
                    MediaScanCallback msc = new MediaScanCallback(activity, instance);
                    MediaScannerConnection.scanFile(
                                    instance, 
                                    new String[] {targetPath},
                                    new String[] {mimeType}, 
                                    msc
                    );

            }
            public final static void scanMediaFile(Context instance, String targetPath, String mimeType, MediaScannerConnection.OnScanCompletedListener listener) {
                  // Same single-file scan, but the caller supplies the completion listener
                  // directly.
                  MediaScannerConnection.scanFile(
                                    instance, 
                                    new String[] {targetPath},
                                    new String[] {mimeType}, 
                                    listener
                    );
            }


    /** setStartTime() からの経過秒数をイベントとして登録する.
     * 経過秒数が0の場合は登録しない.
     * @param itemKey イベント名
     * @param timeKey 経過秒数を格納するキー
     **/
    public final static void logElapsedTimeEvent(String itemKey, String timeKey){
        long endTime = System.currentTimeMillis();
        if(startTime != 0){
            // Truncated to whole seconds, e.g. start 1000 ms and end 3750 ms give 2.75, stored as
            // 2.
            long elapsedTime = (long) ((endTime - startTime) / 1000.0);
            String strTime = String.valueOf(elapsedTime);
            Map map = new HashMap();
            map.put(timeKey,strTime);
            // Anything under one second becomes 0 and is not logged.
            if(elapsedTime != 0 ){
                FlurryAgent.logEvent(itemKey ,map);
            }
        }else{
            Log.d("OUtil","Outil.setStartTime()を利用されていません");
        }	
    }



    /**
     * 認証状態をカウントする
     * @param activity 認証を行ったActivity 
     */
    public final static void logAuthStatusEvents(Activity activity) {
        // The date key is built the same way as in logUserTypeEvent but checked against a separate
        // stored auth date, so the two events are limited independently.
        Calendar cal = Calendar.getInstance();
        Map map = new HashMap();    
        
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH));
        String day = String.valueOf(cal.get(Calendar.DATE));
        String date = year + "/" + month + "/" + day;

        // Preferencesを初期化する
        BillingPreferences billingPreference = new BillingPreferences(activity);

        // 日付の変化を調べ、違う日付になったときにイベント登録を行う
        if (!date.equals(BillingPreferences.getAuthEventDate())) {     // 前回と日付が違えばイベントを設定する。
            // 登録状況の記録			    
            com.facebook.android.e mFacebook =  com.facebook.android.e.a();
            mFacebook.d(activity.getString(R.string.facebook_app_id));
            MixiManager mixiManager = MixiManager.getInstance();
            // Each service is configured from its stored auth info before its login state is
            // checked below.
            HashMap mixiAuthInfo = AppConfigLoader.loadAuthInfo(activity, 2);
            MixiManager.setAuthInfo(
                    (String) mixiAuthInfo.get("appId"),
                    (String) mixiAuthInfo.get("appName"),
                    (String) mixiAuthInfo.get("consumerKey"),
                    (String) mixiAuthInfo.get("consumerSecret")
                    );
            mixiManager.initialize( activity ); 
            TwitterManager twManager = TwitterManager.getInstance();
            HashMap twAuthInfo = AppConfigLoader.loadAuthInfo(activity, 3);
            twManager.setAuthInfo(
                    (String) twAuthInfo.get("appId"),
                    (String) twAuthInfo.get("appName"),
                    (String) twAuthInfo.get("consumerKey"),
                    (String) twAuthInfo.get("consumerSecret"),
                    (String) twAuthInfo.get("twitPicAPIKey")
                    );
            twManager.initialize(activity);
            MelvozaOAuthManager melvozaManager = new MelvozaOAuthManagerAndroidImpl(activity);                    

            
            // RenRen　認証情報設定
            String renAppId = activity.getString(R.string.renren_app_id);
            
            com.renren.api.connect.android.e rrManager = 
                new com.renren.api.connect.android.e(renAppId);
            rrManager.a(activity);
            
            // WeiBo 認証情報設定
            WeiboManager weiboManager = WeiboManager.getInstance();
            HashMap weiboAuthInfo = AppConfigLoader.loadAuthInfo(activity, 5);
            weiboManager.setAuthInfo(
                    (String) weiboAuthInfo.get("appId"),
                    (String) weiboAuthInfo.get("appName"),
                    (String) weiboAuthInfo.get("consumerKey"),
                    (String) weiboAuthInfo.get("consumerSecret")
                    );
            weiboManager.initialize(activity);
                      
            
            // FBログインしている
            if (mFacebook.c()) {
                // Each provider is checked on its own, so one call can log several events; the
                // shared map always holds a single Langage entry with the ISO3 country.
                map.put("Langage", Locale.getDefault().getISO3Country());   
                FlurryAgent.logEvent("userType2_auth_facebook", map);
            }
            // mixiログインしている
            if (mixiManager.isAuthorized() && mixiManager.isTokenValid()) {
                // mixi counts only when it is authorized and its token is still valid.
                map.put("Langage", Locale.getDefault().getISO3Country());
                FlurryAgent.logEvent("userType2_auth_mixi", map);
            }
            //twitterログインしている
            if (TwitterManager.isAuthorized()) {
                map.put("Langage", Locale.getDefault().getISO3Country());
                FlurryAgent.logEvent("userType2_auth_twitter", map);
            }
            //melvoza
            if (melvozaManager.isAvailableOAuthToken()) {
                map.put("Langage", Locale.getDefault().getISO3Country());
                FlurryAgent.logEvent("userType2_auth_melvoza", map);
            }
            //人人
            if(rrManager.a()){
                map.put("Langage", Locale.getDefault().getISO3Country());
                FlurryAgent.logEvent("userType2_auth_renren", map);
            }
            if(WeiboManager.isAuthorized()){
                map.put("Langage", Locale.getDefault().getISO3Country());
                FlurryAgent.logEvent("userType2_auth_weibo", map);
            }

            // 登録を行ったという記録を処理済に刻む
            BillingPreferences.setAuthEventDate(date);
        }


    }

    /**
     * 開始時間を設定する(millis単位)<br>
     * @param time 取得時間
     */
    public final static void setStartTime(long time){
        // Expects milliseconds on the System.currentTimeMillis clock, which logElapsedTimeEvent
        // subtracts from; 0 marks the start as unset.
        startTime = time;
    }

}
