/*
 * Android side of the OAuth manager. It stores the token, account ID, visitor number and account
 * mode as small UTF-8 files in app-private storage, launches the login and logout activities with
 * startActivityForResult, and routes listener callbacks to the right thread.
 * checkOAuthAndSendRequestInternal decides between sending, failing and opening the login screen.
 * While the static showLogin flag is up, sendRequestInternal parks requests in a shared static
 * queue, and runShowLoginRequest replays them once a request goes through with the flag down. The
 * login flag, the cancel flag and the queue are static, so every instance shares them.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.melvoza.amebasp.common.android.facebook.MelvozaSPFacebookClient;
import jp.melvoza.amebasp.common.android.mixi.MelvozaSPMixiClient;
import jp.melvoza.amebasp.common.android.twitter.MelvozaSPTwitterClient;
import jp.melvoza.amebasp.common.android.util.ApplicationInfoUtil;
import jp.melvoza.amebasp.common.android.util.ContextUtil;
import jp.melvoza.amebasp.common.android.util.Cryptor;
import jp.melvoza.amebasp.common.android.util.NetworkUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.android.util.UuidCreator;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.game.AccountMode;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityConst;
import jp.melvoza.amebasp.common.oauth.AbstractMelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.AbstractMelvozaOAuthManager.GetLoginUserProfileListener;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthOfflineManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthResponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfoHolder;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthToken;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.io.IOUtils;

/**
 * Every file, intent and UI-thread operation goes through the Activity given to the constructor,
 * while login state lives in static fields common to all instances.
 */
public class MelvozaOAuthManagerAndroidImpl extends AbstractMelvozaOAuthManager {

	/** ログ用タグ名 */
	private static final String TAG = MelvozaOAuthManagerAndroidImpl.class.getSimpleName();

	/** OAUTH認証アプリ起動時のリクエストID */
	public static final String AUTHORIZE_INTENT_EXTRA_REQUEST_ID = "requestID";

	/** OAUTH認証アプリ起動時のAction */
	public static final String AUTHORIZE_INTENT_ACTION = "jp.melvoza.amebasp.common.android.OAUTH_LOGIN";

	/** OAUTH認証アプリ起動時のClientID */
	public static final String AUTHORIZE_INTENT_EXTRA_CLIENT_ID = "clientId";
	/** OAUTH認証アプリ起動時のClientSecret */
	public static final String AUTHORIZE_INTENT_EXTRA_CLIENT_SECRET = "clientSecret";
	/** OAUTH認証アプリ起動時のScope */
	public static final String AUTHORIZE_INTENT_EXTRA_SCOPE = "scope";
	/** OAUTH認証アプリ起動時のアプリケーションスキーム */
	public static final String AUTHORIZE_INTENT_EXTRA_APPLICATION_SCHEME = "applicationScheme";
	/** OAUTH認証アプリActivityのリクエストコード */
	public static final int AUTHORIZE_REQUEST_CODE = 65431;

	/** ログアウトアプリActivityのリクエストコード */
	public static final int LOGOUT_REQUEST_CODE = 65432;

	/** OAUTH認証アプリ終了時のリクエストID */
	public static final String AUTHORIZE_FINISH_INTENT_EXTRA_REQUEST_ID = "requestID";

	/** ログアウトアプリ起動時のAction */
	public static final String LOGOUT_INTENT_ACTION = "jp.melvoza.amebasp.common.android.OAUTH_LOGOUT";

	/** ログアウトアプリ起動時のリクエストID */
	public static final String LOGOUT_INTENT_EXTRA_REQUEST_ID = "requestID";
	/** ログアウトアプリ終了時のリクエストID */
	public static final String LOGOUT_FINISH_INTENT_EXTRA_REQUEST_ID = "requestID";

	/** ファイルへのデータの読み書きの文字コード */
	private static final String CHAR_CODE = "UTF-8";

	/**
	 * The token and ID file names get the client ID appended, so each client ID has its own pair
	 * of files; the visitor and mode files use fixed names and are opened through the activity
	 * rather than the token file context.
	 */
	private static final String MELVOZA_ID_FILE_NAME_PREFIX = "MelvozaId_";
	private static final String OAUTH_TOKEN_FILE_NAME_PREFIX = "MelvozaOAuthToken_";
	private static final String VISITOR_NO_FILE_NAME = "VisitorNo";
	private static final String MODE_FILE_NAME = "Mode";
	/**
	 * Returned by getTerminalId when the telephony service gives no device ID.
	 */
	private static final String NO_IMEI_MESSAGE = "Not Found";

	/** 呼び出し元のActivity*/
	protected final Activity activity;

	/** ログアウト処理終了時に呼び出されるリスナー*/
	protected MelvozaOAuthRequestListener<Void> logoutListener = null;
	/** ログイン画面を表示中かどうかのフラグ*/
	protected static volatile boolean showLogin = false;
	/** ログイン時キャンセルしたかどうかのフラグ*/
	protected static volatile boolean loginCancel = false;
	/** ログイン画面表示中に受けたリクエストを保持していく*/
	protected static List<Map<String, Object>> showLoginRequestInfoList = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	public MelvozaOAuthManagerAndroidImpl(Activity activity) {
		this.activity = activity;
	}

	/**
	 * OAuth認証画面を表示します
	 */
	public void showOAuthAuthorizeDisplay(long requestId) {
		// A second call while the login screen is up starts no new activity, and the requestId
		// passed in is not sent anywhere.
		if(isShowLogin()){
			SpLog.d(TAG,"ログイン画面表示中なので処理を抜けます");
		}else{
			Intent intent;
			// With IS_MELVOZA the intent targets an action and is narrowed to a same-signature
			// app; otherwise it is explicit, pointing at the in-app login activity.
			if (MelvozaOAuthConst.IS_MELVOZA) {
				intent = new Intent(AUTHORIZE_INTENT_ACTION);
				// 同じ署名のアプリのActivityに送信先を限定する
				restrictToSameSignature(intent);
			} else {
				intent = new Intent(activity , MelvozaOAuthLoginActivity.class);
			}
			// リクエストIDをセット
			intent.putExtra(AUTHORIZE_INTENT_EXTRA_REQUEST_ID, requestId);
			// クライアントIDをセット
			intent.putExtra(AUTHORIZE_INTENT_EXTRA_CLIENT_ID, getClientId());
			// クライアントシークレットをセット
			intent.putExtra(AUTHORIZE_INTENT_EXTRA_CLIENT_SECRET, getClientSecret());
			// 認証スコープをセット
			intent.putExtra(AUTHORIZE_INTENT_EXTRA_SCOPE, getScope());
			// アプリケーションスキームをセット
			intent.putExtra(AUTHORIZE_INTENT_EXTRA_APPLICATION_SCHEME, MelvozaOAuthConst.APPLICATION_SCHEME);
			// The flag is raised before the activity starts, so requests arriving while it opens
			// are already held.
			setShowLogin(true);
			// The result comes back to the activity with AUTHORIZE_REQUEST_CODE; the extras carry
			// the ID that MelvozaOAuthRequestInfoHolder.regist returned for the pending request.
			activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
		}
		
	}

	/**
	 * Intentの送信先を自アプリと同じ署名のアプリのActivityに限定します
	 * @param intent 送信するIntent
	 */
	private void restrictToSameSignature(Intent intent) {
		// Resolved activities are checked in the order queryIntentActivities returns them, and the
		// first whose package signature matches our own becomes the explicit target. If none
		// matches, or the list is null, the intent is pinned to our own package.
		PackageManager packageManager = activity.getPackageManager();
		String ownPackage = activity.getPackageName();
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
		if (resolveInfos != null) {
			for (ResolveInfo resolveInfo : resolveInfos) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageManager.checkSignatures(ownPackage, packageName) == PackageManager.SIGNATURE_MATCH) {
					intent.setClassName(packageName, resolveInfo.activityInfo.name);
					return;
				}
			}
		}
		intent.setPackage(ownPackage);
	}

	/**
	 * アメーバOAuthトークンを取得します
	 * @return アメーバOAuthトークン
	 */
	public MelvozaOAuthToken getOAuthToken() {
		// A missing file makes openFileInput throw FileNotFoundException, an IOException, so the
		// method returns null; an empty file, as left by invalidateFileAndCookie, also returns
		// null.
		FileInputStream inputStream = null;
		try {
			// アクセストークンを読み込む
			Context context = getOAuthTokenFileAccessContext();
			inputStream = context.openFileInput(getOAuthTokenFileName());
			String tokenJsonString = IOUtils.toString(inputStream, CHAR_CODE);
			// トークン情報がある場合
			if (!TextUtils.isEmpty(tokenJsonString)) {
				@SuppressWarnings("unchecked")
				Map<Object, Object> tokenInfoMap = (Map<Object, Object>) JSON.decode(tokenJsonString);
				String accessToken = ClassUtil.adjustObjectType(tokenInfoMap.get("accessToken"), String.class);
				String refreshToken = ClassUtil.adjustObjectType(tokenInfoMap.get("refreshToken"), String.class);
				// When written by setOAuthTokenForCookie this value is an absolute time in epoch
				// milliseconds, not a duration.
				long expire = ClassUtil.adjustObjectType(tokenInfoMap.get("expire"), Long.class);
				return new MelvozaOAuthToken(accessToken, refreshToken, expire);
			} else {
				return null;
			}
		} catch (IOException e) {
			SpLog.d(TAG, "トークン情報の読み込みに失敗しました" , e);
			return null;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * アメーバOAuthトークンを削除します
	 */
	public void deleteOAuthToken() {
		// トークンとアメーバIDを無効化
		List<String> fileNames = new ArrayList<String>();
		// Both files are truncated rather than deleted. The call also clears saved social accounts
		// and launches the logout activity, without a request ID because logoutListener is null
		// outside logout().
		fileNames.add(getOAuthTokenFileName());
		fileNames.add(getMelvozaIdFileName());
		invalidateFileAndCookie(fileNames);
	}

	/**
	 * 接続先サーバーに接続可能か否かを取得します
	 * @return 接続可能な場合はtrue,そうでない場合はfalse
	 */
	public boolean isOnline() {
		// 接続可能な場合はtrue,そうでない場合はfalseを返却
		return NetworkUtil.isConnected(activity.getApplicationContext());
	}

	/**
	 * ログインユーザーのアメーバIDを取得します
	 * @return ログインユーザーのアメーバID
	 */
	public String getLoginUserMelvozaId() {
		// An empty file counts as no logged-in user, and a read failure is logged and also yields
		// null.
		String melvozaId = null;
		FileInputStream inputStream = null;
		try {
			// アメーバIDを読み込む
			Context context = getOAuthTokenFileAccessContext();
			inputStream = context.openFileInput(getMelvozaIdFileName());
			melvozaId = IOUtils.toString(inputStream, CHAR_CODE);
			if (TextUtils.isEmpty(melvozaId)) {
				melvozaId = null;
			}
		} catch (IOException e) {
			SpLog.d(TAG, "アメーバIDの読み込みに失敗しました");
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		// アメーバID返却
		return melvozaId;
	}

	/**
	 * 非会員IDを取得します
	 */
	public Long getVisitorNo() {
		// Reads from the activity's own file storage, not the token file context. Because
		// Exception is caught, non-numeric content that makes parseLong fail also yields null:
		// "42" gives 42L, while "" or a missing file gives null.
		FileInputStream inputStream = null;
		Long visitorNo = null;
		try {
			// 非会員IDを読み込む
			inputStream = activity.openFileInput(getVisitorNoFileName());
			String visitorNoStr = IOUtils.toString(inputStream, CHAR_CODE);
			if (!TextUtils.isEmpty(visitorNoStr)) {
				visitorNo = Long.parseLong(visitorNoStr);
			}
		} catch (Exception e) {
			SpLog.d(TAG, "非会員IDの読み込みに失敗しました");
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		// 非会員ID返却
		return visitorNo;
	}

	/**
	 * アカウントモードを取得します
	 * 1度もアカウントモードが設定されていない場合はnullが返却されます
	 */
	public AccountMode getMode() {
		// With the visitor feature off, AMEBAMODE is returned without reading any file. Otherwise
		// a missing file gives null through the catch, and empty or unknown text gives
		// UNDECIDEDMODE, which is what persistMode leaves for null or any other mode.
		if (MelvozaOAuthConst.VISITOR_ENABLE) {
			FileInputStream inputStream = null;
			AccountMode mode = null;
			try {
				// アカウントモードを読み込む
				inputStream = activity.openFileInput(getModeFileName());
				String modeStr = IOUtils.toString(inputStream, CHAR_CODE);
				if ("NONMEMBERMODE".equals(modeStr)) {
					mode = AccountMode.NONMEMBERMODE;
				} else if ("AMEBAMODE".equals(modeStr)) {
					mode = AccountMode.AMEBAMODE;
				} else {
					mode = AccountMode.UNDECIDEDMODE;
				}
			} catch (Exception e) {
				SpLog.d(TAG, "アカウントモードの読み込みに失敗しました");
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
			return mode;
		}
		return AccountMode.AMEBAMODE;
	}

	/**
	 * アメーバOAuthトークンを保持します
	 * @param token トークン情報
	 */
	protected void setOAuthToken(MelvozaOAuthToken token) {
		// JSONIC serializes the token; the mode is recorded as AMEBAMODE only when the token write
		// itself succeeded, since both calls share one try block.
		String json = JSON.encode(token);
		FileOutputStream outputStream = null;
		try {
			// アクセストークンを書き込む
			outputStream = getOAuthTokenFileAccessContext().openFileOutput(getOAuthTokenFileName(), Context.MODE_PRIVATE);
			IOUtils.write(json, outputStream, CHAR_CODE);
			persistMode(AccountMode.AMEBAMODE);
		} catch (IOException e) {
			SpLog.d(TAG, "トークン情報の書き込みに失敗しました",e);
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}

	/**
	 * ログイン処理を行います
	 * @param listener ログイン処理終了時に呼び出されるリスナー
	 */
	public void login(final MelvozaOAuthRequestListener<Void> listener) {
		// Clears the flag first so that a stale showLogin cannot block the login screen. A null
		// URL marks a login-only request, which always goes through the token check whatever the
		// mode, and opens the login screen rather than throwing.
		setShowLogin(false);
		checkOAuthAndSendRequest(null, HTTP_METHOD_GET, null, null,null, false, listener, null);
	}

	/**
	 * OAuth認証接続をチェックしてRequestを送信します
	 * OfflineRequest制御もこの中で行う
	 * @param url リクエスト先URL
	 * @param httpMethod HTTPメソッド
	 * @param params リクエストパラメータマップ
	 * @param fileParams ファイルパラメータマップ
	 * @param inputDto RPC入力情報
	 * @param isOfflineRequest オフラインリクエストか否か
	 * @param listener リクエスト送信の対象となるリスナ
	 * @param converter レスポンス変換クラス
	 */
	protected void checkOAuthAndSendRequestInternal(String url,
			int httpMethod, Map<String, String> params,
			Map<String, byte[]> fileParams,RPCInputDto inputDto, boolean isOfflineRequest, MelvozaOAuthRequestListener listener,
			MelvozaOAuthResponseConverter converter) {

		// 要求を作成
		MelvozaOAuthRequestInfo req = new MelvozaOAuthRequestInfo(this, url, httpMethod,
				params, fileParams,inputDto, listener, converter);
		// OAuthヘッダ作成〜Request経由で送信
		try {
			// ネットワークに接続可能か否かを取得
			if (!isOnline()) {
				// オフラインリクエストの場合は登録しておく
				if (isOfflineRequest) {
					// The request is registered before the exception, so the offline manager keeps
					// it while the listener still receives OfflineServerCallException.
					getOfflineManager().registRequestInfo(req);
				}
				// 接続不可の場合は通知を投げて抜ける
				throw new OfflineServerCallException("offline server call");
			}
			/*
			 * トークンがない、もしくは取得できない場合、ログイン画面を表示する取得できた場合はトークンをつけてリクエストを飛ばす
			 * URLがある場合はAMEBAMODE時のみ通る(NONMEMBERMODEの場合はログイン画面に飛ばない)
			 */
			if (url == null || getMode()==AccountMode.AMEBAMODE){
				// Trace: a null URL with no token opens the login screen. A URL in AMEBAMODE with
				// no token opens the login screen when AUTH_DISPLAY_VISIBLE is false, and
				// otherwise fails with UnauthorizedException after the request has already been
				// registered. A URL in any other mode skips the check and is sent.
				if(!isAvailableOAuthToken()){
					if(!isShowLogin()){
						// 表示要求をリクエスト情報を保持
						long requestId = MelvozaOAuthRequestInfoHolder.getInstance().regist(req);
						// ログイン画面表示フラグが実装されているか否かを取得
						if(!MelvozaOAuthConst.AUTH_DISPLAY_VISIBLE || url == null){
							// OAuth認証画面を表示
							showOAuthAuthorizeDisplay(requestId);
							// The request is not sent now; it stays registered in the holder under
							// requestId.
							return;
						}else{
							throw new UnauthorizedException("unauthorized");
						}
					}else{
						// 既にログイン画面を表示しているのでリクエストを保持させる
						if(url != null){
							// A URL request is passed on even though the login screen is up; a
							// login-only request has nothing to send and is dropped with only a
							// log line.
							sendRequest(req);
						}else{
							SpLog.d(TAG,"ログインしたいけど、フラグが立ってて表示出来ない");
						}
						return;
					}
				}
			}
		} catch (Exception e) {
			// Offline and unauthorized failures reach the listener here. The flag is lowered only
			// for URL requests, so a failed login-only call leaves it as it was.
			callListenerOnFailure(listener, e);
			if(isShowLogin() && url!=null){
				// ログイン画面表示フラグを降ろす
				setShowLogin(false);
			}
			return;
		}
		// Reached when a valid token exists, or when a URL request runs outside AMEBAMODE.
		sendRequest(req);
	}
	/**
	 * Requestを送信します
	 * @param req OAuth認証情報
	 * @param isRetry 再試行か否か
	 * @param isAuthority 認証付きか否か
	 */
	@Override
	protected void sendRequestInternal(
			MelvozaOAuthRequestInfo req, boolean isRetry, boolean isAuthority) {
		// While the login flag is up, only requests whose listener is a
		// GetLoginUserProfileListener are sent; all others are stored with their retry and
		// authority flags. With the flag down the request is sent first and then the queue is
		// drained.
		if (isShowLogin()) {
			// ログイン時にgetLoginUserProfileリスナなら重複でも飛ばすようにする
			if(req.listener instanceof GetLoginUserProfileListener){
				// リクエスト送信
				super.sendRequestInternal(req, isRetry, isAuthority);
			}else{
				SpLog.d(TAG, "ログイン画面表示中なのでリクエストを保持します");
				synchronized (showLoginRequestInfoList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("requestInfo", req);
					map.put("isRetry", isRetry);
					map.put("isAuthority", isAuthority);
					showLoginRequestInfoList.add(map);
				}
			}
		} else {
			SpLog.d(TAG, "自分のリクエストを処理をします");
			// リクエスト送信
			super.sendRequestInternal(req, isRetry, isAuthority);
			// 保持していたリクエストを実行
			runShowLoginRequest();
		}
	}

	/**
	 * 認証の情報を得ます
	 */
	@Override
	protected String getCredential() {
		// Produces "GAME_ID:cipher text:IV", with the last two parts in Base64, only when a game
		// ID is set and a UUID already exists; otherwise it returns null. The IV is the
		// 17-character yyyyMMddHHmmssSSS timestamp cut to 16 characters, dropping the last
		// millisecond digit. The key is the secret cut to 16 characters. A key that AES rejects
		// (not 16, 24 or 32 bytes) makes init throw, and the catch leaves the middle part empty.
		String credential = null;
		// ゲームID、uuidがある時のみOAuth認証とする
		if (MelvozaSPGameAuthorityConst.GAME_ID != null && UuidCreator.exists(activity)) {
			// 認証情報
			String hashInput = "";
			// 日時文字列を生成する
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date date = new Date();
			// 16文字にする
			String iv = dateFormat.format(date).substring(0,16);
			// 16文字にする
			String pass = MelvozaSPGameAuthorityConst.GAME_SECRET.length() > 16 ? MelvozaSPGameAuthorityConst.GAME_SECRET.substring(0, 16):MelvozaSPGameAuthorityConst.GAME_SECRET;
			try {
				// 鍵を作成する
				SecretKeySpec keySpec = new SecretKeySpec(pass.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

				cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
				byte[] result = cipher.doFinal(UuidCreator.getId(activity).getBytes());
				hashInput = Base64.encodeToString(result, Base64.DEFAULT);
			} catch (Exception e) {
				SpLog.d(TAG, "暗号化で例外が発生しました。",e);
				hashInput = "";
			}
			// 認証を作成(GameId : hash value : iv)
			credential = String.format("%s:%s:%s", MelvozaSPGameAuthorityConst.GAME_ID, hashInput , Base64.encodeToString(iv.getBytes(), Base64.DEFAULT));
		}
		return credential;
	}

	/**
	 * Takes a snapshot and clears the queue before replaying, so requests held during the replay
	 * wait for the next drain. Each entry goes through super.sendRequestInternal directly, which
	 * skips the login-flag check in this class, so replayed requests are not held again.
	 */
	public synchronized void runShowLoginRequest() {
		if(showLoginRequestInfoList.size()>0){
			SpLog.d(TAG,"保持していたリクエストを実行します");
			List<Map<String,Object>> heldRequestInfoList = new ArrayList<Map<String,Object>>(showLoginRequestInfoList);
			showLoginRequestInfoList.clear();
			for(int i = 0 ; i < heldRequestInfoList.size() ; i ++){
				Map<String,Object> map = heldRequestInfoList.get(i);
				MelvozaOAuthRequestInfo req = (MelvozaOAuthRequestInfo) map.get("requestInfo");
				if(req!=null){
					// A cancelled login fails every held request instead of sending it.
					if(isLoginCancel()){
						// ログインがキャンセルされた場合は失敗を通知する
						req.oauthManager.callListenerOnFailure(req.listener, new AuthorizedCancelByUserException("Authorized cancel by user operation."));
					}else{
						// These two RPC methods carry tokens in their arguments, captured before
						// the login finished. They are overwritten with the stored ones: slots 1
						// and 2 for addFriend with 3 arguments, slots 0 and 1 for amemberAccept
						// with 2. The length checks keep the indexes in range.
						if (req.inputDto != null) {
							String methodName = req.inputDto.methodName;
							SpLog.d(TAG,"methodName = " + methodName);
							if("addFriend".equals(methodName)){
								SpLog.d(TAG,"トークンを更新して実行します");
								if (req.inputDto.args.length == 3) {
									MelvozaOAuthToken oAuthToken = getOAuthToken();
									req.inputDto.args[1] = oAuthToken.getAccessToken();
									req.inputDto.args[2] = oAuthToken.getRefreshToken();
								}
							} else if ("amemberAccept".equals(methodName)) {
								SpLog.d(TAG,"トークンを更新して実行します");
								if (req.inputDto.args.length == 2) {
									MelvozaOAuthToken oAuthToken = getOAuthToken();
									req.inputDto.args[0] = oAuthToken.getAccessToken();
									req.inputDto.args[1] = oAuthToken.getRefreshToken();								
								}
							}
						}
						// リクエスト送信
						super.sendRequestInternal(req, (Boolean) map.get("isRetry"), (Boolean) map.get("isAuthority"));
					}
				}
			}
			// The cancel flag is reset only after a non-empty queue has been drained.
			setLoginCancel(false);
		}
	}

	/**
	 * ログアウトします
	 * @param listener ログアウト処理終了時に呼び出されるリスナー
	 */
	public synchronized void logout(final MelvozaOAuthRequestListener<Void> listener){
		// The listener is visible to invalidateFileAndCookie only during doLogout, which attaches
		// a request ID for it; the finally block clears it so later invalidations carry no ID.
		// Because the method is synchronized, concurrent logouts cannot swap each other's
		// listener.
		try{
			logoutListener = listener;
			doLogout();
		}catch(Throwable e){
			// Catching Throwable means even Errors during logout are passed to the listener rather
			// than thrown.
			callListenerOnFailure(listener, e);
		}finally{
			logoutListener = null;
		}
	}

	/**
	 * An anonymous listener class has an empty simple name and is always posted to the UI thread,
	 * without the reflection check. A named class with a CountDownLatch field, like
	 * TakeOverListener, is delegated to super; any other listener is posted with runOnUiThread.
	 */
	public void callListenerOnSuccess(final MelvozaOAuthRequestListener listener , final Object result){
		if(listener != null){
			if("".equals(listener.getClass().getSimpleName()) || !isNoUiThread(listener)){
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onSuccess(result);
					}
				});
			}else{
				super.callListenerOnSuccess(listener, result);
			}
		}
	}

	/**
	 * Same thread rule as callListenerOnSuccess, applied to failures.
	 */
	public void callListenerOnFailure(final MelvozaOAuthRequestListener listener , final Throwable e){
		if(listener != null){
			if("".equals(listener.getClass().getSimpleName()) || !isNoUiThread(listener)){
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onFailure(e);
					}
				});
			}else{
				super.callListenerOnFailure(listener, e);
			}
		}
	}

	/**
	 * 端末固有識別子を取得します
	 * @return 端末固有識別子
	 */
	@Override
	public String getTerminalId() {
		// Throws when no telephony service is available; a null device ID returns NO_IMEI_MESSAGE
		// instead of null.
		TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			throw new RuntimeException("IMEIを取得するためのTelephonyManagerが取得できませんでした。");
		}
		String terminalId = telephonyManager.getDeviceId();
		if (terminalId == null) {
			return NO_IMEI_MESSAGE;
		}
		return terminalId;
	}

	/**
	 * アプリケーションバージョンを取得します
	 * @return アプリケーションバージョン
	 */
	@Override
	public String getApplicationVersionName() {
		return ApplicationInfoUtil.getVersionName(activity.getApplicationContext());
	}

	/**
	 * ログアウト処理を行います
	 */
	protected void doLogout() {
		// ファイル無効化
		List<String> fileNames = new ArrayList<String>();
		// Only files that already exist are invalidated, because openFileOutput would otherwise
		// create empty files for a client that never logged in. The keys are built from the
		// client-ID constants, not from getClientId, and the second client's files are included
		// only when AMEGOLD_CLIENT_ID is non-empty.
		String[] existFileNames = getOAuthTokenFileAccessContext().fileList();
		List<String> fileKeyList = new ArrayList<String>();
		fileKeyList.add(OAUTH_TOKEN_FILE_NAME_PREFIX + MelvozaOAuthConst.MELVOZA_CLIENT_ID);
		fileKeyList.add(MELVOZA_ID_FILE_NAME_PREFIX + MelvozaOAuthConst.MELVOZA_CLIENT_ID);
		if(!(MelvozaOAuthConst.AMEGOLD_CLIENT_ID==null||MelvozaOAuthConst.AMEGOLD_CLIENT_ID.length()==0)){
			fileKeyList.add(OAUTH_TOKEN_FILE_NAME_PREFIX + MelvozaOAuthConst.AMEGOLD_CLIENT_ID);
			fileKeyList.add(MELVOZA_ID_FILE_NAME_PREFIX + MelvozaOAuthConst.AMEGOLD_CLIENT_ID);
		}
		for(String existFileName : existFileNames){
			if(fileKeyList.contains(existFileName)){
				fileNames.add(existFileName);
			}
		}
		invalidateFileAndCookie(fileNames);
	}

	protected MelvozaOAuthOfflineManager getOfflineManager(){
		// The offline manager is looked up by application context and client ID.
		return MelvozaOAuthOfflineManagerAndroidImpl.getInstance(activity.getApplicationContext(),getClientId());
	}

	/**
	 * ログインユーザーのアメーバIDを永続化します
	 * @param melvozaId ログインユーザーのアメーバID
	 */
	protected void persistLoginUserMelvozaId(String melvozaId) {
		// The getId call below runs even when this write fails, and its return value is not used.
		FileOutputStream outputStream = null;
		try {
			// アメーバIDを書き込む
			outputStream = getOAuthTokenFileAccessContext().openFileOutput(getMelvozaIdFileName(), Context.MODE_PRIVATE);
			IOUtils.write(melvozaId, outputStream , CHAR_CODE);
		} catch (IOException e) {
			SpLog.d(TAG, "アメーバIDの書き込みに失敗しました",e);
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
		//端末のUUIDを取得して永続化する
		UuidCreator.getId(activity);

	}

	/**
	 * 非会員IDを永続化します
	 * @param visitorNo 非会員ID
	 */
	@Override
	public void persistVisitorNo(Long visitorNo) {
		// Null is written as an empty file, which getVisitorNo reads back as null; 42 is written
		// as "42".
		FileOutputStream outputStream = null;
		try {
			// 非会員IDを書き込む
			outputStream = activity.openFileOutput(getVisitorNoFileName(), Context.MODE_PRIVATE);
			if (visitorNo == null) {
				IOUtils.write("", outputStream , CHAR_CODE);
			} else {
				IOUtils.write(visitorNo.toString(), outputStream , CHAR_CODE);
			}
		} catch (IOException e) {
			SpLog.d(TAG, "非会員IDの書き込みに失敗しました",e);
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}

	/**
	 * アカウントモードを永続化します
	 * NONMEMBERMODE、AMEBAMODE以外の場合は空のファイルとなる
	 * @param mode アカウントモード
	 */
	@Override
	public void persistMode(AccountMode mode) {
		// Opening the file truncates it, so for null or any mode other than the two named ones the
		// file ends up empty and getMode later reads UNDECIDEDMODE.
		FileOutputStream outputStream = null;
		try {
			// アカウントモードを書き込む
			outputStream = activity.openFileOutput(getModeFileName(), Context.MODE_PRIVATE);
			if (mode != null) {
				if (AccountMode.NONMEMBERMODE == mode) {
					IOUtils.write("NONMEMBERMODE", outputStream , CHAR_CODE);
				} else if (AccountMode.AMEBAMODE == mode) {
					IOUtils.write("AMEBAMODE", outputStream , CHAR_CODE);
				}
			}
		} catch (IOException e) {
			SpLog.d(TAG, "アカウントモードの書き込みに失敗しました",e);
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}

	public static boolean isShowLogin() {
		return showLogin;
	}

	public static void setShowLogin(boolean showLogin) {
		MelvozaOAuthManagerAndroidImpl.showLogin = showLogin;
	}

	public static boolean isLoginCancel() {
		return loginCancel;
	}

	public static void setLoginCancel(boolean loginCancel) {
		MelvozaOAuthManagerAndroidImpl.loginCancel = loginCancel;
	}

	/**
	 * Syncs the WebView cookies, waits 100 ms, then looks for "key=" in the cookie string for
	 * topUrl. The decrypted value must split into exactly three comma-separated fields: access
	 * token, refresh token and expiry in seconds. Any other count is ignored without a log line,
	 * and any exception is logged without saving anything.
	 */
	@Override
	public void setOAuthTokenForCookie(String topUrl, String melvozaOAuthCookieKey) {
		SpLog.d(TAG, "url : " + topUrl + ", key : " + melvozaOAuthCookieKey);

		CookieSyncManager.createInstance(activity);

		CookieManager cookieManager = CookieManager.getInstance();

		CookieSyncManager.getInstance().sync();

		// 非同期となるcookieの取得を待機
		SystemClock.sleep(100);

		String cookie = cookieManager.getCookie(topUrl);
		String token = "";
		if(cookie == null || cookie.length() == 0){
			return;		
		}

		SpLog.d(TAG , "クッキーを取得しました");

		String[] cookieArray = cookie.split(";");
		for (String cookieString : cookieArray) {
			// Only the first matching entry is handled, because of the break below.
			if (cookieString.trim().startsWith(melvozaOAuthCookieKey + "=")) {
				try {
					// split("=")[1] keeps only the text between the first and second '=' of the
					// entry.
					token = cookieString.split("=")[1];
					token = Cryptor.decrypt(token);

					String[] tokenBox = token.split(",");
					if (tokenBox.length == 3) {
						SpLog.d(TAG, "トークンを復号化しました");
						String accessToken = tokenBox[0];
						String refreshToken = tokenBox[1];
						long expire = Long.parseLong(tokenBox[2]);
						// The expiry is converted from seconds to an absolute time: an expiry of
						// 3600 gives the current time plus 3,600,000 ms.
						long expireAt = System.currentTimeMillis() + expire * 1000L;

						MelvozaOAuthToken melvozaOAuthToken = new MelvozaOAuthToken(accessToken, refreshToken, expireAt);
						// Saving through setOAuthToken also records AMEBAMODE.
						setOAuthToken(melvozaOAuthToken);
						SpLog.d(TAG, "クッキーで保持しているトークンをファイルに保存しました。");
					}
				} catch (Exception e) {
					SpLog.d(TAG, "クッキーで保持しているトークン情報の設定に失敗しました。" , e);
				}
				break;
			}
		}
	}

	/**
	 * トークンのファイルアクセスのコンテキストを取得します
	 * @return トークンファイルアクセスのコンテキスト
	 */
	protected Context getOAuthTokenFileAccessContext() {
		// ファイル保管先のコンテキストを取得
		return MelvozaOAuthConst.IS_MELVOZA ?
				// Amebaの場合
				ContextUtil.getMelvozaSPHomeContext(activity.getApplicationContext())
				// Amebaではない場合
				: activity.getApplicationContext();
	}

	/**
	 * アメーバOAuthトークンのファイル名を取得します
	 * @return アメーバOAuthトークンのファイル名
	 */
	protected String getOAuthTokenFileName() {
		// アメーバOAuthトークンファイル名を返却
		return OAUTH_TOKEN_FILE_NAME_PREFIX + getClientId();
	}

	/**
	 * アメーバIDのファイル名を取得します
	 * @return アメーバIDのファイル名
	 */
	protected String getMelvozaIdFileName() {
		// アメーバIDファイル名を返却
		return MELVOZA_ID_FILE_NAME_PREFIX + getClientId();
	}

	/**
	 * 非会員IDのファイル名を取得します
	 * @return 非会員IDのファイル名
	 */
	protected String getVisitorNoFileName() {
		// 非会員IDのファイル名を返却
		return VISITOR_NO_FILE_NAME;
	}

	/**
	 * アカウントモードのファイル名を取得します
	 * @return アカウントモードのファイル名
	 */
	protected String getModeFileName() {
		// アカウントモードのファイル名を返却
		return MODE_FILE_NAME;
	}

	/**
	 * ファイルを無効化します
	 */
	protected void invalidateFileAndCookie(List<String> fileNames) {
		// Opening each file with MODE_PRIVATE truncates it to zero bytes, which every reader
		// treats as no data.
		Context context = getOAuthTokenFileAccessContext();
		for(String fileName : fileNames) {
			OutputStream outputStream = null;
			try {
				outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				outputStream.flush();
			} catch (IOException e) {
				SpLog.d(TAG, "ファイルの無効化に失敗しました", e);
			} finally {
				IOUtils.closeQuietly(outputStream);
			}
		}
		try {
			// Each social-account removal has its own try, so one failure does not stop the others
			// or the logout launch.
			new MelvozaSPMixiClient(activity).removeSavedMixiAccount();
		} catch(Exception e) {
			SpLog.d(TAG, "mixiのアカウント削除に失敗しました", e);
		}
		try {
			new MelvozaSPTwitterClient().removeSavedTwitterAccount(activity);
		} catch(Exception e) {
			SpLog.d(TAG, "twitterのアカウント削除に失敗しました", e);
		}
		try {
			new MelvozaSPFacebookClient(activity).removeSavedFacebookAccount();
		} catch(Exception e) {
			SpLog.d(TAG, "facebookのアカウント削除に失敗しました", e);
		}

		// ログインユーザーが削除されたので保持していたリクエストは不要
		showLoginRequestInfoList.clear();

		Intent intent;
		if (MelvozaOAuthConst.IS_MELVOZA) {
			intent = new Intent(LOGOUT_INTENT_ACTION);
		} else {
			intent = new Intent(activity , MelvozaOAuthLogoutActivity.class);
		}

		// A request ID is attached only inside logout(), where logoutListener is set.
		if(logoutListener!=null){
			// リクエスト情報を保持
			MelvozaOAuthRequestInfo info = new MelvozaOAuthRequestInfo(this, null, 0, null, null, null, logoutListener, null);
			long requestId = MelvozaOAuthRequestInfoHolder.getInstance().regist(info);
			// リクエストIDをセット
			intent.putExtra(LOGOUT_INTENT_EXTRA_REQUEST_ID, requestId);
		}

		// The result comes back to the activity with LOGOUT_REQUEST_CODE.
		activity.startActivityForResult(intent, LOGOUT_REQUEST_CODE);
	}

	/**
	 * 同期処理のリスナか否かをメンバのフィールドで調べます
	 * @param listener
	 * @return true = 別スレッドで実行,false = メインスレッドで実行
	 */
	protected boolean isNoUiThread(MelvozaOAuthRequestListener listener){
		// Only fields declared on the listener's own class are checked, not inherited ones, and
		// the match is by exact type name. Such a listener counts down a latch that another thread
		// waits on, as TakeOverListener does, so its callback is not posted to the UI thread.
		boolean isNoUiThread = false;
		// リフレクションを使用してフィールドを取得
		Field[] fields = listener.getClass().getDeclaredFields();
		for (Field field : fields) {
			// CountDownLatchタイプのフィールドが含まれているかをチェック
			if(CountDownLatch.class.getName().equals(field.getType().getName())){
				// CountDownLatchが見つかった
				isNoUiThread = true;
				break;
			}
		}
		return isNoUiThread;
	}

	@Override
	protected void debugLog(String message) {
		// Logs only at exactly the DEBUG level, so a VERBOSE setting prints nothing here.
		int logLevel = SpLog.getLogLevel();
		if(logLevel == Log.DEBUG){
			SpLog.d("HTTP_TRACE", message);
		}
	}

	/**
	 * 同期処理のリスナです
	 */
	public static class TakeOverListener implements MelvozaOAuthRequestListener<Void> {
		/**
		 * Its latch field makes isNoUiThread treat it as synchronous. The caller waits on the
		 * latch, then checks exception: a non-null value means failure. The field is written
		 * before countDown, so it is visible once the wait returns.
		 */
		private final CountDownLatch fLatch;
		public Throwable exception = null;
		public TakeOverListener(CountDownLatch latch) {
			fLatch = latch;
		}

		public void onSuccess(Void entity) {
			fLatch.countDown();
		}

		public void onFailure(Throwable e) {
			exception = e;
			fLatch.countDown();
		}
	}
}
