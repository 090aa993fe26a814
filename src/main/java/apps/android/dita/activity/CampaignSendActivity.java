package apps.android.dita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import apps.android.dita.R;
import apps.android.dita.application.DitaApplication;
import apps.android.dita.common.AppConfigLoader;
import apps.android.dita.data.InviteCodeLoader;
import apps.android.dita.data.prefs.AppSettings;

import com.cf.twitter.android.TwitterManager;
import com.facebook.android.e;

import java.util.HashMap;

/**
 * キャンペーン送信画面
 *
 */
public class CampaignSendActivity extends DitaCommonActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares it; each onCreate replaces it, and handleNoticeResult reads
	 * it.
	 */
	private static AppSettings sharedServiceState;

	/** 送信テキストエリア */
	EditText inviteText;

	Runnable facebookRunnable = new FacebookPostRunnable(this);
	Runnable twitterRunnable = new TwitterPostRunnable(this);

	Handler facebookHandler = new FacebookResultHandler(this);
	Handler twitterHandler = new TwitterResultHandler(this);

	/** Facebookセッション */
	e facebookSession;
	/** Twitterセッション */
	TwitterManager twitterSession;

	private ImageButton backButton;
	private Button sendButton;

	CampaignSendActivity$CustomProgressDialog progressDialog;

	// 改行を空白に置き換える
	static String toSingleLine(String text) {
		// CRLF is folded to LF first so that one line break becomes one space, not two. "a\r\nb"
		// becomes "a b". A lone "\r" is kept. Null text throws.
		char[] chars = text.replaceAll("\r\n", "\n").replaceAll("\n", " ").toCharArray();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < chars.length; i++) {
			builder.append(chars[i]);
		}
		return builder.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dita_campaign_send);
        sharedServiceState = new AppSettings(getApplicationContext());

        inviteText = (EditText)findViewById(R.id.dita_campaign_send_invite_text);
        backButton = (ImageButton)findViewById(R.id.dita_camapaign_back_button);
        sendButton = (Button)findViewById(R.id.dita_campaign_send_button);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Created once per screen and shown just before a post thread starts.
        progressDialog = new CampaignSendActivity$CustomProgressDialog(this, this);

        // 招待コード取得
        DitaApplication mApp = (DitaApplication)getApplication();
        // If the store has no invite code, null is passed to String.format.
        String inviteCode = (String) new InviteCodeLoader(mApp.getDataStore()).load().get("invite_code");
        inviteText.setText(String.format(this.getString(R.string.invite_text), inviteCode));

        // Twitter Session復元
		twitterSession = TwitterManager.getInstance();
		// Config set 3 holds the Twitter keys. The same setup runs again in onClick before
		// authorizing.
		HashMap<String, String> appParam = AppConfigLoader.load(this, 3);
		twitterSession.setup(
				appParam.get("appId")
				, appParam.get("appName")
				, appParam.get("consumerKey")
				, appParam.get("consumerSecret"),
				appParam.get("twitPicAPIKey"));
		twitterSession.restoreSession(this);

		// Facebookセッション取得
		facebookSession = e.a();
		facebookSession.d(getString(R.string.facebook_appid));
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == sendButton) {
			// The starting intent must carry CATEGORY_ID: InviteActivity passes 1 for Facebook and
			// 2 for Twitter. A missing key reads as 0, which does nothing.
			Intent intent = this.getIntent();
			Bundle extras = intent.getExtras();
			int categoryId = extras.getInt("CATEGORY_ID");
			switch (categoryId) {
			case 1:
					// Without a session, log in first and hand msg (what = 1) to the callback.
					// With a session, show progress and post on a worker thread so the UI thread
					// never waits on the network.
					if (facebookSession.d() == null) {
						Message msg = new Message();
						msg.what = 1;
						if (facebookSession.d() == null) {
							String[] permission = new String[] {
									"user_about_me", "user_photos", "photo_upload", "read_stream",
									"status_update"
							};
							facebookSession.b(this, permission, new FacebookLoginCallback(this, msg));
						}
					}
					else {
						this.progressDialog.show();
						// 既にセッションがある場合
						Thread thread = new Thread(facebookRunnable);
						thread.start();
					}
					break;
			case 2:
					// When not authorized, the manager is reset and set up again from the same
					// config before authorize runs. msg.what = 2 tags the request as Twitter.
					if (!TwitterManager.isAuthorized()) {
						Message msg = new Message();
						msg.what = 2;
						if(!TwitterManager.isAuthorized()) {
							// twitter未ログイン時
							twitterSession.reset();
							twitterSession = TwitterManager.getInstance();
							HashMap<String, String> appParam = AppConfigLoader.load(this, 3);
							twitterSession.setup(
									appParam.get("appId") ,
									appParam.get("appName") ,
									appParam.get("consumerKey"),
									appParam.get("consumerSecret"),
									appParam.get("twitPicAPIKey"));
							twitterSession.restoreSession(this);
							twitterSession.authorize(this, new TwitterLoginCallback(this, msg));
						}
					}
					else {
						this.progressDialog.show();
						// 既にセッションがある場合
						Thread thread = new Thread(twitterRunnable);
						thread.start();
					}
					break;
			default :
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Ids 3–6 are send success, send failure, illegal status and not logged in. Any other id
		// yields a dialog with nothing set.
		switch(id) {
			case 3:
				builder.setTitle("");
				builder.setMessage(R.string.success_send_message);
				builder.setPositiveButton(getString(R.string.button_ok), new SendNoticeOkListener(this));
				break;
			case 4:
				builder.setTitle("");
				builder.setMessage(R.string.failure_send_message);
				builder.setPositiveButton(getString(R.string.button_ok), new SendNoticeRetryListener(this));
				break;
			case 5:
				builder.setTitle("");
				builder.setMessage(R.string.illegal_status_message);
				builder.setPositiveButton(getString(R.string.button_ok), new SendNoticeCloseListener(this));
				break;
			case 6:
				builder.setTitle("");
				builder.setMessage(R.string.before_login_message);
				builder.setPositiveButton(getString(R.string.button_ok), new SendNoticeLoginListener(this));
				break;
			default:
				break;
		}
		return builder.create();
	}

	@Override
	protected final void handleNoticeResult(int retryCode) {
		if (retryCode == 1) {
			this.finish();
		}
		if (retryCode == 3) {
			Intent retryIntent = new Intent();
			if (sharedServiceState.useMainActivity()) {
				retryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				retryIntent.setClass(getApplicationContext(), MainActivity.class);
			}
			else {
				retryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				retryIntent.setClass(getApplicationContext(), MainActivity1.class);
			}
			retryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			retryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(retryIntent);
			finish();
		}
	}
}
