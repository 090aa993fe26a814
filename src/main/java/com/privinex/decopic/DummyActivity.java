/*
 * A trampoline activity. It starts the activity named in the kickclass extra, forwards
 * REWARD_PARAM when present, and then finishes itself.
 */
package com.privinex.decopic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 通知から起動され、"kickclass"で指定された画面を開いて終了する
 */
public class DummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String kickClass = getIntent().getStringExtra("kickclass");
		if (kickClass != null) {
			Intent intent = new Intent();
			// The class is resolved within this app's package, because this activity is the
			// context given.
			intent.setClassName(this, kickClass);
			if (getIntent().hasExtra("REWARD_PARAM")) {
				intent.putExtra("REWARD_PARAM", getIntent().getStringExtra("REWARD_PARAM"));
			}
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// A missing class is only logged, and the activity still finishes.
				Log.d("DummyActivity", kickClass + " not found");
			}
		}
		// Also reached when kickclass is absent, so this activity does not stay open.
		finish();
	}
}
