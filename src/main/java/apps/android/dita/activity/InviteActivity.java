/*
 * Loads the server's campaign page into a WebView with an authorization header and a JavaScript
 * bridge named "nativeback", then records the visit with InviteTracker. Choices the page makes
 * through the bridge arrive as category strings: 1 and 2 open CampaignSendActivity for Facebook or
 * Twitter, and 3 opens a mail composer with the invite code. Flurry sessions run from onStart to
 * onStop.
 */
package apps.android.dita.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import apps.android.common.util.LinnoUtil;
import apps.android.dita.R;
import apps.android.dita.application.DitaApplication;
import apps.android.dita.data.InviteCodeLoader;
import apps.android.dita.data.prefs.InviteTracker;
import apps.android.dita.model.SessionInfo;

import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoJsBridge;
import com.cf.linno.android.OAuthWebClient;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows a web page that calls back into onCallLauncher through the "nativeback" bridge.
 */
public class InviteActivity extends DitaCommonActivity implements LinnoUtil {

	private static final int FACEBOOK = 1;
	private static final int TWITTER = 2;
	private static final int MAIL = 3;

    /**
     * Static, so each onCreate replaces the tracker for all instances.
     */
    private static InviteTracker inviteTracker;

	/**
	 * Passed to the click events in onCallLauncher; onStart builds its own local map of the same
	 * name instead of filling this one.
	 */
	private Map eventParams = new HashMap();
	private WebView webView;

	@Override
	public final void onCallLauncher(String categoryId) {
		int category = 0;
		try {
			// A category that is not a number, such as "abc", returns before any event or
			// navigation; numbers other than 1 to 3 fall to default and do nothing.
			category = Integer.parseInt(categoryId);
		} catch (NumberFormatException ex) {
			return;
		}
		Intent intent = new Intent();
		switch (category) {
		case FACEBOOK:
			FlurryAgent.logEvent("FaceBook Invite Click", eventParams);
			intent = new Intent(getApplicationContext(), CampaignSendActivity.class);
			// The category number is forwarded as CATEGORY_ID, which CampaignSendActivity uses to
			// choose the service.
			intent.putExtra("CATEGORY_ID", category);
			startActivity(intent);
			break;
		case TWITTER:
			FlurryAgent.logEvent("Twitter Invite Click", eventParams);
			intent = new Intent(getApplicationContext(), CampaignSendActivity.class);
			intent.putExtra("CATEGORY_ID", category);
			startActivity(intent);
			break;
		case MAIL:
			intent.setAction(Intent.ACTION_SENDTO);
			intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.invite_mail_subject));

			DitaApplication app = (DitaApplication) getApplication();
			String inviteCode = (String) new InviteCodeLoader(app.getDatabase()).load().get("invite_code");

			// ACTION_SENDTO with a bare mailto: URI asks for an email app and leaves the recipient
			// empty; the body is invite_mail_text filled with the stored invite code.
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_TEXT, String.format(this.getString(R.string.invite_mail_text), inviteCode));

			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void backPage(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dita_invite);

		Context context = this.getApplicationContext();
		inviteTracker = new InviteTracker(context);

		webView = (WebView) findViewById(R.id.dita_invite_view);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new OAuthWebClient(linno, this));
		// JavaScript is enabled and the bridge registered before loadUrl, so the page can call
		// nativeback from its first load.
		webView.getSettings().setJavaScriptEnabled(true);

		// JavaScriptオブジェクトをWebView上に登録する。
		LinnoJsBridge bridge = new LinnoJsBridge(this);
		bridge.setWebviewCallLauncherListener(this);
		webView.addJavascriptInterface(bridge, "nativeback");

		String serverUrl = Linno.getServerUrl() + "/campaign";
		// The header is computed for the exact URL being loaded and is passed as an extra header
		// of this one load.
		String authHeader = linno.getAuthorizationHeader(serverUrl);
		Map additionalHeaders = new HashMap();
		additionalHeaders.put("Authorization", authHeader);
		webView.loadUrl(serverUrl, additionalHeaders);

		inviteTracker.record();
	}

	/**
     * 起動時解析
     */
    @Override
    public void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    	SessionInfo sessionInfo = sessionHolder.getSessionInfo();
    	// Without a user id the session is still opened but no event is logged; here the event key
    	// is "Invite".
    	if (sessionInfo.userId == null || sessionInfo.userId.equals("")) {
    		return;
    	}
    	Map eventParams = new HashMap();
    	eventParams.put("Invite", Locale.getDefault().getISO3Country());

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
}
