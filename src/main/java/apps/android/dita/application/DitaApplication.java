/*
 * Application entry point that runs a one-time setup on first launch, starts a data load when a
 * language check and an API-level check both pass, and then initializes third-party SDKs. The
 * one-time setup is guarded by a preference flag, and the SDKs are set up on every process start.
 * It also exposes the app database through the shared DatabaseHelper instance.
 */
package apps.android.dita.application;

import android.app.Application;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import apps.android.dita.common.DatabaseHelper;
import apps.android.dita.data.pref.AppPreferences;
import apps.android.dita.task.LoadDataTask;
import apps.android.dita.parser.StartupHelper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerLib;
import com.b.a.a.af;
import com.smrtbeat.SmartBeat;

import jp.co.weltalin.android.a.util.AppLifecycle;

/**
 * アプリケーションクラス
 *
 */
public class DitaApplication extends Application {

    @Override
    public void onCreate() {
        // 初回起動時のみ初期処理を実行する
        final AppPreferences appPref = new AppPreferences(getApplicationContext());
        if(appPref.isFirstLaunch()){
            // The flag is cleared before runInitialSetup is called, so setup is attempted only
            // once even if it throws.
            appPref.setFirstLaunch(false);
            new StartupHelper(getApplicationContext()).runInitialSetup();
        }
        // 言語が日本語の場合はデータをロードする
        if (af.d(getApplicationContext()).equals("ja")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {   // disable for < 16
            // This runs only when af.d on the application context returns "ja" and the device runs
            // API 16 or later; both conditions must hold.
            new LoadDataTask(getApplicationContext()).execute(null, null, null);
        }
        // Initialize third-party SDKs.
        initThirdPartySdks();
    }

    /**
     * Starts SmartBeat, Adjust, AppsFlyer and AppLifecycle in that order, each with its own key or
     * token, and registers ActivityTracker where the platform supports it.
     */
    private void initThirdPartySdks() {
        // SmartBeat
        SmartBeat.initAndStartSession(this, "YOUR_SMARTBEAT_API_KEY");

        // Adjust
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production");
        Adjust.onCreate(config);

        // registerActivityLifecycleCallbacks exists on Application only from API 14, so
        // ActivityTracker is not registered on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityTracker());
        }

        // AppsFlyer
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        // Yahoo
        AppLifecycle.init(this, "YOUR_YAHOO_APP_ID", "YOUR_YAHOO_SECRET");
    }

    /**
     * アプリのデータベース
     */
    public SQLiteDatabase getDatabase() {
        // Uses the application-wide DatabaseHelper instance and passes this class's name to
        // getDatabase.
        return DatabaseHelper.getInstance(this).getDatabase(getClass().getName());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This only logs the event; no memory is released here.
        Log.d(this.getClass().getName(), "OOM発生");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onTerminate() {
    }
}
