package apps.android.dita.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import apps.android.dita.R;

/**
 * コイン画面。ショップの一覧と詳細から、サインイン後に開かれる。閉じるとショップに戻る
 */
public class CoinManageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_manage);
		findViewById(R.id.coin_manage_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
