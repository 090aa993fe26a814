/*
 * Starts the top screen chosen by AppSettings.useMainActivity (MainActivity when true,
 * MainActivity1 otherwise), then finishes itself so Back does not return to the splash.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import apps.android.dita.data.store.AppSettings;

/**
 * 起動画面。設定に従ってトップ画面を開き、終了する
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> top = new AppSettings(getApplicationContext()).useMainActivity() ? MainActivity.class : MainActivity1.class;
		startActivity(new Intent(this, top));
		finish();
	}
}
