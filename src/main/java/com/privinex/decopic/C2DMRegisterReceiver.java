/*
 * Handles the registration result broadcast. When a registration_id is present, it collects the
 * app version name, the ANDROID_ID, the device model and the OS release, then reports the device
 * with that id through Linno. When only an error is present, it logs the error. A
 * RegistrationCallback is installed as the Linno listener before the report and clears that
 * listener once a result arrives.
 */
package com.privinex.decopic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoListener;
import com.cf.linno.android.LinnoReporter;

import java.util.HashMap;

public class C2DMRegisterReceiver extends BroadcastReceiver {
	private LinnoListener registrationListener;
	private LinnoReporter linnoReporter;
	private Linno linnoService;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays empty if the package lookup below fails.
		String versionName = "";
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String myAndroidId;
        String deviceName; /* 端末名称 */
        String androidVersion; /* OSのバージョン名 */
        /* C2DMサーバーから登録IDが通知された場合 */
        if (registrationId != null) {
        	/* application version name */
	        try {
	            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
	        }
	        catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

            myAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceName = Build.MODEL;
            androidVersion = Build.VERSION.RELEASE;

        	/**
        	 * LinnoとのReporting（デバイス情報の送信）の設定
        	 */
        	Log.d("devlog", "registration id received");
            // The same Linno instance is used for init, setListener and getReporter, and init
            // comes first.
            linnoService = Linno.getInstance();
            linnoService.init(context);
            // The listener is set before reportDevice so that the result of this report is not
            // missed.
            registrationListener = new RegistrationCallback(this);
            linnoService.setListener(this.registrationListener);

            linnoReporter = linnoService.getReporter();
            linnoReporter.reportDevice("DECOPIC", "1.4", myAndroidId, deviceName, registrationId, "Android", androidVersion, "enabled", "enabled", "enabled");
        } else {
        	if (error != null) {
        		/* C2DMサーバーから登録時のエラーが通知された場的処理(エラーメッセージを表示する等) */
        		Log.d("Linno-Platform", error);
        	}
        }
    }

	/**
	 * Linnoへのデバイス登録の結果を受け取る
	 */
	private static class RegistrationCallback implements LinnoListener {
		/**
		 * Holds the receiver only to reach its linnoService field when the result comes back.
		 */
		private final C2DMRegisterReceiver receiver;

		RegistrationCallback(C2DMRegisterReceiver receiver) {
			this.receiver = receiver;
		}

		@Override
		public void onResult(boolean success, int type, HashMap<String, Object> result) {
			// Only the success flag is read; type and result are not consulted.
			Log.d("Linno-Platform", success ? "device reported" : "device report failed");
			// 結果を受けたらリスナを外す
			receiver.linnoService.setListener(null);
		}
	}
}
