/*
 * Shows the user's coin balance. onCreate registers a Linno listener that writes the point value
 * into the balance text, then gets requestManager from linno.o() and calls a("@me") on it.
 * onDestroy calls d() on that same object, so requestManager must have been set in onCreate.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoListener;

import java.util.HashMap;

import apps.android.dita.R;

/**
 * コイン画面。ショップの一覧と詳細から、サインイン後に開かれる。ユーザーのコイン残高をLinnoに問い合わせて
 * 表示する。閉じるとショップに戻る
 */
public class CoinManageActivity extends Activity {
	private com.cf.linno.android.v requestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_manage);
		findViewById(R.id.coin_manage_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final TextView balance = (TextView) findViewById(R.id.coin_manage_balance);
		Linno linno = Linno.getInstance();
		// Registered before the request is sent; only successful replies of type POINT change the
		// text, and all other replies are ignored.
		linno.a(new LinnoListener() {
			public void onResult(boolean success, int type, HashMap<String, Object> result) {
				if (success && type == com.cf.linno.android.v.POINT) {
					// The text is the point value, a space and the coin title, such as 120
					// followed by the title string.
					balance.setText(result.get("point") + " " + getString(R.string.coin_manage_title));
				}
			}
		});
		requestManager = linno.o();
		requestManager.a("@me");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestManager.d();
	}
}
