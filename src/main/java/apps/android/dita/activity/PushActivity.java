/*
 * Shows the push title and message stored in PushPreferences, in a window that appears over the
 * lock screen and turns the screen on. A tap closes it.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import apps.android.dita.R;
import apps.android.dita.data.prefs.PushPreferences;

/**
 * 画面オフ中に届いたプッシュをロック画面の上に表示する。タップで閉じる
 */
public class PushActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.custom_big_push_layout);
		PushPreferences pushSettings = new PushPreferences(this);
		((TextView) findViewById(R.id.title)).setText(pushSettings.getTitle());
		((TextView) findViewById(R.id.message)).setText(pushSettings.getMessage());
		((ImageView) findViewById(R.id.big_icon)).setImageResource(R.drawable.icon);
		// The listener sits on the content root, so a tap on any part of the layout without its
		// own click handler closes the screen.
		findViewById(android.R.id.content).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
