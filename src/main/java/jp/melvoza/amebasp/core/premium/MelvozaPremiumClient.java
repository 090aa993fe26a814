/*
 * Lets an app read premium plan data and open premium pages in an in-app screen. getPlanInfo sets
 * the OAuth client info and sends a GET, and its JSON reply is cut down to the "planInfo" member.
 * The two show methods first log in through the shared OAuth manager. On success they build a page
 * URL from the premium server URL, a path, the plan id and the logged-in user's id, then start
 * BasicAuthActivity with it, adding basic-auth extras when that server URL contains "staging". On
 * failure they map the error type to a message, log it, show a toast and finish the given
 * activity.
 */
package jp.melvoza.amebasp.core.premium;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthResponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

/**
 * アメーバプレミアム API Client
 */
public class MelvozaPremiumClient extends AbstractMelvozaPlatformClient {
	/**
	 * Used as the log tag in both failure handlers.
	 */
	static final String TAG = MelvozaPremiumClient.class.getSimpleName();
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/premium/";
	/**
	 * These four values are used only as Intent extras for BasicAuthActivity, and only when the
	 * premium server URL contains "staging".
	 */
	private static final String BASIC_AUTH_USERNAME = "YOUR_BASIC_AUTH_USERNAME";
	private static final String BASIC_AUTH_PASSWORD = "YOUR_BASIC_AUTH_PASSWORD";
	private static final String BASIC_AUTH_HOST = "staging.premium.example";
	private static final String BASIC_AUTH_REALM = "UserDatabaseRealm";

	public MelvozaPremiumClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * ユーザーが登録しているアメーバプレミアムの情報を取得する。
	 * 
	 * @param planId
	 *            アメーバプレミアムを識別するためのID
	 * @param callback
	 *            コールバック
	 */
	public void getPlanInfo(String planId, MelvozaOAuthRequestListener<GetPlanInfoResult> callback) {
		// APIに必要なOAuthClientIdを設定する。
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Request URL
		String endPointURL = BASE_URL + "user/getPlanInfo/json";

		// Parmas
		Map<String, String> params = new HashMap<String, String>();
		// planId is the only parameter sent.
		params.put("planId", planId);

		// 非同期にWebAPIのコールを行う場合
		oauthManager.sendGetRequest(endPointURL, params, callback, new MelvozaOAuthResponseConverter<GetPlanInfoResult>() {
			@Override
			public GetPlanInfoResult convert(String respData) {
				// JSONでplanInfoをキーにして返却された値を取得する
				Map<String, Object> ret = JSON.decode(respData);
				// Unlike the activity-point calls, the result is read from the "planInfo" key, not
				// from "data".
				return ClassUtil.adjustObjectType(ret.get("planInfo"), GetPlanInfoResult.class);
			}
		});
	}

	/**
	 * アメーバプレミアム選択画面を表示する。
	 * 
	 * @param planId
	 *            アメーバプレミアムを識別するためのID
	 * @param activity
	 *            アメーバプレミアムに遷移するActivity
	 */
	public void showPremiumEntry(final String planId, final Activity activity) {
		// The page is opened only after login succeeds, because the URL needs the logged-in user's
		// melvozaId.
		oauthManager.login(new MelvozaOAuthRequestListener<Void>() {
			@Override
			public void onSuccess(Void data) {
				// アメーバプレミアム選択画面を表示する。
				Intent intent = new Intent(activity, BasicAuthActivity.class);
				// The URL is built by joining the server URL, "market/sp/choosePaymentOption/",
				// the planId and "?melvozaId=" with the user's id. planId is inserted as given.
				intent.putExtra("URL", MelvozaPlatformConst.PREMIUM_SERVER_URL + "market/sp/choosePaymentOption/"
						+ planId + "?melvozaId=" + oauthManager.getLoginUserMelvozaId());
				// indexOf != -1 matches "staging" anywhere in the URL; otherwise the activity
				// receives only the URL extra.
				if (MelvozaPlatformConst.PREMIUM_SERVER_URL.indexOf("staging") != -1) {
					intent.putExtra("USERNAME", BASIC_AUTH_USERNAME);
					intent.putExtra("PASSWORD", BASIC_AUTH_PASSWORD);
					intent.putExtra("HOST", BASIC_AUTH_HOST);
					intent.putExtra("REALM", BASIC_AUTH_REALM);
				}
				// The caller's activity stays open on success; only the failure path finishes it.
				activity.startActivity(intent);
			}

			@Override
			public void onFailure(Throwable e) {
				String errorMsg;
				// The checks run in order, so the first matching type decides the message, and any
				// other error falls through to the generic one.
				if (e instanceof UnauthorizedException) {
					errorMsg = "ログインに失敗しました。";
				} else if (e instanceof AuthorizedCancelByUserException) {
					errorMsg = "ログインをキャンセルしました。";
				} else if (e instanceof OfflineServerCallException) {
					errorMsg = "この処理はオフラインで実行できません。";
				} else {
					errorMsg = "エラーが発生しました。";
				}
				// ログと表示
				Log.d(TAG, errorMsg, e);
				// The toast is shown before finish so the message still appears as the screen
				// closes.
				Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				// 元の Activityに戻る
				activity.finish();
			}
		});
	}

	/**
	 * アメーバプレミアムの解約画面を表示する
	 * 
	 * @param planId
	 *            アメーバプレミアムを識別するためのID
	 * @param activity
	 *            アメーバプレミアムに遷移するActivity
	 */
	public void showPremiumWithdraw(final String planId, final Activity activity) {
		// Same login-then-open flow as showPremiumEntry; only the page path differs.
		oauthManager.login(new MelvozaOAuthRequestListener<Void>() {
			@Override
			public void onSuccess(Void data) {
				// アメーバプレミアム解約画面を表示する。
				Intent intent = new Intent(activity, BasicAuthActivity.class);
				// With planId "p1" and user id "u9", the URL is PREMIUM_SERVER_URL +
				// "market/sp/confirmCancel/p1?melvozaId=u9", with planId inserted as given.
				intent.putExtra("URL", MelvozaPlatformConst.PREMIUM_SERVER_URL + "market/sp/confirmCancel/" + planId
						+ "?melvozaId=" + oauthManager.getLoginUserMelvozaId());
				if (MelvozaPlatformConst.PREMIUM_SERVER_URL.indexOf("staging") != -1) {
					intent.putExtra("USERNAME", BASIC_AUTH_USERNAME);
					intent.putExtra("PASSWORD", BASIC_AUTH_PASSWORD);
					intent.putExtra("HOST", BASIC_AUTH_HOST);
					intent.putExtra("REALM", BASIC_AUTH_REALM);
				}
				activity.startActivity(intent);
			}

			@Override
			public void onFailure(Throwable e) {
				String errorMsg;
				// Failure handling matches showPremiumEntry message for message, so a change to
				// one handler needs the same change in the other.
				if (e instanceof UnauthorizedException) {
					errorMsg = "ログインに失敗しました。";
				} else if (e instanceof AuthorizedCancelByUserException) {
					errorMsg = "ログインをキャンセルしました。";
				} else if (e instanceof OfflineServerCallException) {
					errorMsg = "この処理はオフラインで実行できません。";
				} else {
					errorMsg = "エラーが発生しました。";
				}
				// ログと表示
				Log.d(TAG, errorMsg, e);
				Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				// 元の Activityに戻る
				activity.finish();
			}
		});
	}
}
