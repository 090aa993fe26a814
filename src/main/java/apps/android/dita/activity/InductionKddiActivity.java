/*
 * Shows a member guidance screen with two buttons: one opens a web page, the other optionally
 * saves a setting and returns to MainActivity. The back key takes the same route to MainActivity
 * instead of simply closing. Flurry analytics open in onStart and close in onStop, and onDestroy
 * releases the views.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;

import apps.android.dita.R;
import apps.android.dita.data.prefs.SettingsWriter;
import apps.android.dita.model.SessionInfo;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * KDDI会員誘導画面
 *
 */
public class InductionKddiActivity extends DitaCommonActivity implements View.OnClickListener {

	private ImageButton linkButton;
	private ImageButton startButton;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both press and release so the default back handling never runs; only
        // the press starts MainActivity with CLEAR_TOP and an action naming this class, then
        // finishes this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(
						"apps.android.dita.activity.InductionKddiActivity");
				startActivity(intent);
				finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

	@Override
	public void onClick(View v) {
		if (v == linkButton) {
			// au one のアプリ詳細ページを開く
			Uri passUrl = Uri.parse("http://pass.auone.jp/app/detail?app_id=APP_ID_PLACEHOLDER");
			// ACTION_VIEW leaves the choice of app to the system, and this screen stays open
			// underneath.
			Intent passIntent = new Intent(Intent.ACTION_VIEW, passUrl);
			startActivity(passIntent);
		} else if (v == startButton) {
			// チェックされていれば設定を保存する
			CheckBox doNotShowCheck = (CheckBox)findViewById(R.id.dita_induction_kddi_donot_check);
			// The setting is saved only when the box is checked; an unchecked box writes nothing.
			if (doNotShowCheck.isChecked()) {
				SettingsWriter settingsWriter = new SettingsWriter(getApplicationContext());
				settingsWriter.save();
			}
			// Same navigation as the back key, so both exits reach MainActivity with the same
			// action string.
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(
					"apps.android.dita.activity.InductionKddiActivity");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dita_induction_kddi);

		linkButton = (ImageButton)findViewById(R.id.dita_induction_kddi_link);
		startButton = (ImageButton)findViewById(R.id.dita_induction_kddi_start);

		//ボタンの背景の表示を削除
		linkButton.setBackgroundDrawable(null);
		linkButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Any id other than 1 yields an empty AlertDialog with no title or buttons.
		final int EXIT_CONFIRM = 1;
		switch(id) {
			//　アプリの終了確認ダイアログの表示
			case EXIT_CONFIRM:
				builder.setTitle(getString(R.string.exit_confirm_message));
				builder.setPositiveButton(getString(R.string.button_ok), new ExitConfirmPositiveListener(this));
				builder.setNegativeButton(getString(R.string.no), new ExitConfirmNegativeListener(this));
				break;
			default:
				break;
		}
		return builder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Views are released before the button fields are cleared; System.gc() only requests a
        // collection.
        releaseViews(findViewById(R.id.root));
		linkButton = null;
		startButton = null;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
     * 起動時解析
     */
    @Override
    public void onStart() {
    	super.onStart();
    	// The session opens before the user id check, so every onStart opens a session that onStop
    	// ends, even when no event is logged.
    	FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    	SessionInfo sessionInfo = sessionHolder.getSessionInfo();
    	// A null or empty userId returns early, so no user id, event or page view is sent.
    	if (sessionInfo.userId == null || sessionInfo.userId.equals("")) {
    		return;
    	}
    	Map eventParams = new HashMap();
    	// The value under "Langage" is the three-letter country code of the default locale, for
    	// example "JPN" for a Japan locale, not a language code.
    	eventParams.put("Langage", Locale.getDefault().getISO3Country());

    	FlurryAgent.setUserId(sessionInfo.userId);
    	FlurryAgent.logEvent("Top", eventParams);
    	FlurryAgent.onPageView();
    	FlurryAgent.setReportLocation(false);
    }

    /**
     * 終了時解析
     */
    @Override
    public void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }

    /**
     * 終了確認の「OK」: 画面を閉じる
     */
    class ExitConfirmPositiveListener implements DialogInterface.OnClickListener {
        /**
         * Finishes the activity it was given, which here is this screen.
         */
        private final Activity activity;

        ExitConfirmPositiveListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }

    /**
     * 終了確認の「いいえ」: ダイアログだけを閉じる
     */
    class ExitConfirmNegativeListener implements DialogInterface.OnClickListener {
        /**
         * The activity argument is not kept; dismissing the dialog leaves the screen running.
         */
        ExitConfirmNegativeListener(Activity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
