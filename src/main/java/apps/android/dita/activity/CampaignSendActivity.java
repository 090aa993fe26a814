/*
 * Posts an editable invitation text to Facebook or Twitter, chosen by the CATEGORY_ID extra (1 or
 * 2). A send click either starts a login whose callback later launches the post, or, when a
 * session already exists, shows the progress dialog and runs the matching post runnable on a new
 * thread. Each runnable turns the outcome into a dialog id from 3 to 6 and sends it to a Handler,
 * which closes the progress dialog and shows that dialog. The dialog's OK listener then stays on
 * this screen, closes it, or returns to the main activity through handleNoticeResult.
 */
package apps.android.dita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import apps.android.dita.R;
import apps.android.dita.application.DitaApplication;
import apps.android.dita.common.AppConfigLoader;
import apps.android.dita.data.InviteCodeLoader;
import apps.android.dita.data.store.AppSettings;

import com.cf.twitter.android.TwitterManager;
import com.cf.twitter.core.TwitterAuthError;
import com.cf.twitter.core.TwitterException;
import com.cf.twitter.core.TwitterLoginListener;
import com.facebook.android.DialogListener;
import com.facebook.android.e;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * キャンペーン送信画面
 *
 */
public class CampaignSendActivity extends DitaCommonActivity implements View.OnClickListener {

	/**
	 * Static, so every onCreate replaces it for all instances; handleNoticeResult reads it to pick
	 * the main activity class.
	 */
	private static AppSettings appSettings;

	/** 送信テキストエリア */
	EditText inviteText;

	/**
	 * Shared by the direct-send path in onClick and the login callbacks, so a post after login
	 * runs the same code as one with an existing session.
	 */
	Runnable facebookRunnable = new FacebookPostRunnable(this);
	Runnable twitterRunnable = new TwitterPostRunnable(this);

	/**
	 * Created with the activity, so each handler uses the Looper of the thread that builds it;
	 * results sent from the worker threads are handled there, where dialogs may be touched.
	 */
	Handler facebookHandler = new FacebookResultHandler(this);
	Handler twitterHandler = new TwitterResultHandler(this);

	/** Facebookセッション */
	e facebookSession;
	/** Twitterセッション */
	TwitterManager twitterSession;

	private ImageButton backButton;
	private Button sendButton;

	/**
	 * Built once in onCreate and reused for every post; it is shown before a post starts and
	 * dismissed by the result handlers.
	 */
	CustomProgressDialog progressDialog;

	// 改行を空白に置き換える
	static String toSingleLine(String text) {
		// CRLF is replaced before LF so each Windows line break becomes one space, not two:
		// "a\r\nb" gives "a b"; a lone carriage return is kept.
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
        appSettings = new AppSettings(getApplicationContext());

        inviteText = (EditText)findViewById(R.id.dita_campaign_send_invite_text);
        backButton = (ImageButton)findViewById(R.id.dita_camapaign_back_button);
        sendButton = (Button)findViewById(R.id.dita_campaign_send_button);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        progressDialog = new CustomProgressDialog(this, this);

        // 招待コード取得
        DitaApplication app = (DitaApplication)getApplication();
        // The invite code from the loaded row fills the invite_text format; the runnables later
        // read whatever the field holds at send time, including user edits.
        String inviteCode = (String) new InviteCodeLoader(app.getDatabase()).load().get("invite_code");
        inviteText.setText(String.format(this.getString(R.string.invite_text), inviteCode));

        // Twitter Session復元
		twitterSession = TwitterManager.getInstance();
		// Config set 3 supplies the Twitter keys; onClick repeats the same setup before a new
		// authorization.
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
			Intent intent = this.getIntent();
			Bundle extras = intent.getExtras();
			// Category 1 is Facebook and 2 is Twitter, as InviteActivity passes them; any other
			// value makes the send button do nothing.
			int categoryId = extras.getInt("CATEGORY_ID");
			switch (categoryId) {
			case 1:
					// When d() returns null the login runs first and the post only starts in
					// FacebookLoginCallback.onComplete; msg.what = 1 tells that callback to run
					// the Facebook runnable.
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
						// The progress dialog is shown on the UI thread before the worker starts,
						// so it is already showing when the result handler dismisses it.
						this.progressDialog.show();
						// 既にセッションがある場合
						Thread thread = new Thread(facebookRunnable);
						thread.start();
					}
					break;
			case 2:
					// When not authorized, the old session is reset and a fresh instance is set up
					// with the same keys before authorizing; msg.what = 2 makes
					// TwitterLoginCallback run the Twitter runnable on success.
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
		// Ids 3 to 6 are the result codes that the post runnables and login callbacks send; any
		// other id gives an empty dialog with no message or button.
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
			// AppSettings decides between MainActivity and MainActivity1; CLEAR_TOP finishes the
			// activities above an existing instance of the target and brings it forward.
			if (appSettings.useMainActivity()) {
				retryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				retryIntent.setClass(getApplicationContext(), MainActivity.class);
			}
			else {
				retryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				retryIntent.setClass(getApplicationContext(), MainActivity1.class);
			}
			// setFlags replaces the flags set in either branch, so CLEAR_TOP is fixed here for
			// both, and the reset-task flag is then added to it.
			retryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			retryIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(retryIntent);
			finish();
		}
	}

	/**
	 * 招待文をFacebookへ投稿し、結果のダイアログ番号をfacebookHandlerへ送る
	 * (3:送信完了 4:送信失敗 5:受け付けられない投稿 6:未ログイン)
	 */
	static class FacebookPostRunnable implements Runnable {
		private final CampaignSendActivity activity;

		FacebookPostRunnable(CampaignSendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			int result;
			try {
				Bundle params = new Bundle();
				// The text is read from the EditText on this worker thread and flattened to one
				// line before posting.
				params.putString("message", toSingleLine(activity.inviteText.getText().toString()));
				// The reply string is parsed as JSON; a reply that does not parse throws and is
				// reported as 4, like any other exception.
				JSONObject response = new JSONObject(activity.facebookSession.a("me/feed", params, "POST"));
				JSONObject error = response.optJSONObject("error");
				// No error object means success (3); an error of type OAuthException is treated as
				// not logged in (6); any other error is a rejected post (5).
				if (error == null) {
					result = 3;
				} else if ("OAuthException".equals(error.optString("type"))) {
					result = 6;
				} else {
					result = 5;
				}
			} catch (Exception ex) {
				Log.d("CampaignSendActivity", "facebook post: " + ex);
				result = 4;
			}
			activity.facebookHandler.sendEmptyMessage(result);
		}
	}

	/**
	 * 招待文をTwitterへ投稿し、結果のダイアログ番号をtwitterHandlerへ送る
	 * (3:送信完了 4:送信失敗 5:受け付けられない投稿 6:未ログイン)
	 */
	static class TwitterPostRunnable implements Runnable {
		private final CampaignSendActivity activity;

		TwitterPostRunnable(CampaignSendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			int result;
			try {
				// Only TwitterException is caught, and its status code picks the dialog.
				activity.twitterSession.post(toSingleLine(activity.inviteText.getText().toString()));
				result = 3;
			} catch (TwitterException ex) {
				Log.d("CampaignSendActivity", "twitter post: " + ex);
				// 401 maps to 6, 403 to 5, and any other code, for example 500, to 4.
				result = ex.getStatusCode() == 401 ? 6 : ex.getStatusCode() == 403 ? 5 : 4;
			}
			activity.twitterHandler.sendEmptyMessage(result);
		}
	}

	/** Facebook投稿の結果: 進捗を閉じて結果のダイアログを出す */
	static class FacebookResultHandler extends Handler {
		private final CampaignSendActivity activity;

		FacebookResultHandler(CampaignSendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismiss comes first so the progress dialog closes even when the activity is
			// finishing and the result dialog is skipped.
			activity.progressDialog.dismiss();
			if (!activity.isFinishing()) {
				activity.showDialog(msg.what);
			}
		}
	}

	/** Twitter投稿の結果: 進捗を閉じて結果のダイアログを出す */
	static class TwitterResultHandler extends Handler {
		private final CampaignSendActivity activity;

		TwitterResultHandler(CampaignSendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Same order as the Facebook handler: the result dialog is skipped once the activity
			// is finishing.
			activity.progressDialog.dismiss();
			if (!activity.isFinishing()) {
				activity.showDialog(msg.what);
			}
		}
	}

	/** Facebookログインの完了: msg.what(1)の投稿を始める */
	static class FacebookLoginCallback implements DialogListener {
		private final CampaignSendActivity activity;
		private final Message msg;

		FacebookLoginCallback(CampaignSendActivity activity, Message msg) {
			this.activity = activity;
			this.msg = msg;
		}

		@Override
		public void onComplete(Bundle values) {
			activity.progressDialog.show();
			// Facebook logins are started with msg.what 1, so this runs the Facebook runnable; any
			// other value would pick the Twitter runnable.
			new Thread(msg.what == 1 ? activity.facebookRunnable : activity.twitterRunnable).start();
		}
	}

	/** Twitterログインの結果: 成功ならmsg.what(2)の投稿を始め、失敗なら未ログインのダイアログを出す */
	static class TwitterLoginCallback implements TwitterLoginListener {
		private final CampaignSendActivity activity;
		private final Message msg;

		TwitterLoginCallback(CampaignSendActivity activity, Message msg) {
			this.activity = activity;
			this.msg = msg;
		}

		@Override
		public void onSuccess(Bundle values) {
			activity.progressDialog.show();
			// Twitter logins are started with msg.what 2, so the ternary selects the Twitter
			// runnable, started on a new thread after showing progress.
			new Thread(msg.what == 1 ? activity.facebookRunnable : activity.twitterRunnable).start();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onAuthError(TwitterAuthError error) {
			// Both failure callbacks show dialog 6 without touching the progress dialog, which
			// this login path has not shown.
			activity.showDialog(6);
		}

		@Override
		public void onError(TwitterException exception) {
			activity.showDialog(6);
		}
	}

	/** 送信完了のOK: トップ画面へ */
	static class SendNoticeOkListener implements DialogInterface.OnClickListener {
		private final CampaignSendActivity activity;

		SendNoticeOkListener(CampaignSendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Code 3 routes through handleNoticeResult to the main activity and finishes this
			// screen.
			activity.handleNoticeResult(3);
		}
	}

	/** 送信失敗のOK: この画面に残り、もう一度送信できる */
	static class SendNoticeRetryListener implements DialogInterface.OnClickListener {

		/**
		 * The activity argument is not kept; only the dialog is dismissed.
		 */
		SendNoticeRetryListener(CampaignSendActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 受け付けられない投稿のOK: 画面を閉じる */
	static class SendNoticeCloseListener implements DialogInterface.OnClickListener {
		private final CampaignSendActivity activity;

		SendNoticeCloseListener(CampaignSendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Code 1 makes handleNoticeResult call finish().
			activity.handleNoticeResult(1);
		}
	}

	/** 未ログインのOK: この画面に残る。次の送信でログインから始まる */
	static class SendNoticeLoginListener implements DialogInterface.OnClickListener {

		SendNoticeLoginListener(CampaignSendActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	public static class CustomProgressDialog extends Dialog {
		final CampaignSendActivity activity;

		public CustomProgressDialog(CampaignSendActivity activity, Context context) {
			// The ProgressDialog style and the dita_progress layout set its look.
			super(context, R.style.ProgressDialog);
			this.activity = activity;
			setContentView(R.layout.dita_progress);
		}
	}
}
