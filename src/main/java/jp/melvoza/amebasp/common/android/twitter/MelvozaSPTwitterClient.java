/*
 * Wraps twitter4j to get access tokens, post status updates and upload images through media
 * providers, and keeps one TwitterAccount as JSON in a private app file named "TwitterAuthToken".
 * Tokens come either from xAuth (user name and password) or from a request token plus PIN. Each
 * network call builds its configuration afresh from the consumer key and secret, and no Twitter
 * instance is kept between calls. The save, read and remove methods share that file. When
 * MelvozaOAuthConst.IS_MELVOZA is set, all three first switch to the context from
 * ContextUtil.getMelvozaSPHomeContext, so they reach the same storage.
 */
package jp.melvoza.amebasp.common.android.twitter;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import jp.melvoza.amebasp.common.android.util.ContextUtil;
import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.util.ClassUtil;
import jp.melvoza.amebasp.common.util.StringUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.io.IOUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * アメーバスマートフォンのTwitterクライアントクラス。
 */
public class MelvozaSPTwitterClient {

    /**
     * Tag for SpLog debug output when reading or writing the token file fails.
     */
    private final String TAG = MelvozaSPTwitterClient.class.getSimpleName();

	/**
	 * xAuthを利用してアクセストークンを取得します。
	 *
	 * @param userName ツイッターユーザ名
	 * @param password ツイッタパスワード
	 * @return アクセストークン
	 * @throws TwitterException エラーが発生した場合。
	 */
	public TwitterAccount getAccessTokenByXAuth(String userName, String password) throws TwitterException {
		Twitter twitter = createTwitterFactory().getInstance();
		// The server is not asked for the screen name, so the returned account carries userName
		// exactly as the caller passed it.
		AccessToken accessToken = twitter.getOAuthAccessToken(userName, password);
		return new TwitterAccount(userName, accessToken.getToken(), accessToken.getTokenSecret());
	}

	/**
	 * アプリの持つAPIキーと認証用リクエストトークンから
	 * ユーザーごとのアクセストークンを獲得する。
	 * @param requestToken 認証用リクエストトークン
	 * @param pinCode 認証ページで表示されたPINコード
	 * @throws TwitterException Pinコードが無効の場合
	 */
	public TwitterAccount getAccessTokenByOAuth(RequestToken requestToken, String pinCode) throws TwitterException {
	    Twitter twitter = createTwitterFactory().getInstance();
		AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, pinCode);
		// Asked after the token exchange, so the instance already holds the new access token when
		// the screen name is resolved.
		String userName = twitter.getScreenName();
		return new TwitterAccount(userName, accessToken.getToken(), accessToken.getTokenSecret());
	}

	/**
     * 指定したアカウントで、つぶやきを投稿します。
     *
     * @param message 投稿メッセージ。
	 * @param account 投稿するアカウント情報。
	 * @throws TwitterException 通信エラー・認証エラー
	 */
	public void tweet(String message, TwitterAccount account) throws TwitterException {

		TwitterFactory tf = createTwitterFactory();
		// The consumer key and secret come from the factory configuration; only the user's token
		// pair is added here.
		Twitter twitter = tf.getInstance(new AccessToken(account.token, account.tokenSecret));
		twitter.updateStatus(message);
	}

	/**
	 * 指定したメディアプロバイダに画像をアップロードする。
	 */
	public String uploadFile(String filePath, MediaProvider provider, TwitterAccount account) throws TwitterException {
		// Passes null as the message and otherwise behaves like the four-argument overload.
		return uploadFile(filePath, null, provider, account);
	}

	/**
	 * メッセージ付きで指定したメディアプロバイダに画像をアップロードする。
	 */
	public String uploadFile(String filePath,String message, MediaProvider provider, TwitterAccount account) throws TwitterException {

		// Upload needs consumer credentials, access credentials and the provider API key in one
		// configuration, so a separate builder is used instead of createTwitterFactory.
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(true);
		cb.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);//アプリケーションのキーのセット
		cb.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);

		cb.setOAuthAccessToken(account.token);//★アカウントのオーナーのアクセストークン
		cb.setOAuthAccessTokenSecret(account.tokenSecret);

		// Stays null if provider matches no branch below. A null provider reaches the YFROG branch
		// first, so null gives the YFROG key and YFROG type.
		MediaProvider mediaType = null;
		if (MediaProvider.IMG_LY.equals(provider)) {
			cb.setMediaProviderAPIKey(TwitterConst.IMG_LY_API_KEY);
			mediaType = MediaProvider.IMG_LY;
		} else if (MediaProvider.MOBYPICTURE.equals(provider)) {
			cb.setMediaProviderAPIKey(
					TwitterConst.MOBYPICTURE_API_KEY);
			mediaType = MediaProvider.MOBYPICTURE;
		} else if (MediaProvider.PLIXI.equals(provider)) {
			cb.setMediaProviderAPIKey(TwitterConst.PLIXI_API_KEY);
			mediaType = MediaProvider.PLIXI;
		} else if (MediaProvider.POSTEROUS.equals(provider)) {
			cb.setMediaProviderAPIKey(TwitterConst.POSTEROUS_API_KEY);
			mediaType = MediaProvider.POSTEROUS;
		} else if (MediaProvider.TWIPL.equals(provider)) {
			cb.setMediaProviderAPIKey(TwitterConst.TWIPL_API_KEY);
			mediaType = MediaProvider.TWIPL;
		} else if (MediaProvider.TWIPPLE.equals(provider)) {
			cb.setMediaProviderAPIKey(TwitterConst.TWIPPLE_API_KEY);
			mediaType = MediaProvider.TWIPPLE;
		} else if (MediaProvider.TWITGOO.equals(provider)) {
			cb.setMediaProviderAPIKey(TwitterConst.TWITGOO_API_KEY);
			mediaType = MediaProvider.TWITGOO;
		} else if (MediaProvider.TWITPIC.equals(provider)) {
			cb.setMediaProviderAPIKey(TwitterConst.TWITPIC_API_KEY);
			mediaType = MediaProvider.TWITPIC;
		} else if (MediaProvider.YFROG.equals(provider) || (provider == null)) {
			cb.setMediaProviderAPIKey(TwitterConst.YFROG_API_KEY);
			mediaType = MediaProvider.YFROG;
		} else if (MediaProvider.LOCKERZ.equals(provider) || (provider == null)) {
			cb.setMediaProviderAPIKey(TwitterConst.LOCKERZ_API_KEY);
			mediaType = MediaProvider.LOCKERZ;
		}

		ImageUploadFactory factory = new ImageUploadFactory(cb.build());
		// The uploader's type comes from the provider chain above, and its return value becomes
		// this method's result.
		ImageUpload uploader = factory.getInstance(mediaType);
		File file = new File(filePath);
		// Only a non-blank message is sent along with the image.
		if (!StringUtil.isBlank(message)) {
			return uploader.upload(file, message);
		} else {
			return uploader.upload(file);
		}
	}


	/**
	 * Twitterアカウントを保存する。
	 * @param c 保存するアプリケーションのContext
	 * @param account 保存するTwitterアカウント情報
	 */
	public void saveTwitterAccount(Context c, TwitterAccount account) {
		// The account must be present with a non-empty token and secret; userName is not checked.
		if (account == null || account.token == null || account.tokenSecret == null ||
				account.token.length() == 0 || account.tokenSecret.length() == 0) {
			throw new IllegalArgumentException("アカウント情報がnullです。");
		}

		// Switching the context makes the file land in the home app's storage, matching where the
		// read and remove methods look.
		if (MelvozaOAuthConst.IS_MELVOZA) {
			c = ContextUtil.getMelvozaSPHomeContext(c);
		}

		// The encoded field names must match the keys userName, token and tokenSecret that
		// getSavedTwitterAccount reads back.
		String json = JSON.encode(account);
		FileOutputStream fo = null;
		try {
			// MODE_PRIVATE replaces any existing file, so only the most recently saved account is
			// kept.
			fo = c.openFileOutput("TwitterAuthToken", Context.MODE_PRIVATE);
			IOUtils.write(json, fo, "UTF-8");
		} catch (IOException e) {

            SpLog.d(TAG, "トークン情報の書き込みに失敗しました", e);
			// Rethrown unchecked so callers see the failure; the stream is still closed in
			// finally.
			throw new IllegalStateException("トークン情報の書き込みに失敗しました", e);

		} finally {
			IOUtils.closeQuietly(fo);
		}
	}


	/**
	 * 保存したTwitterアカウント情報を復元する
	 * @param c 保存するアプリケーションのContext
	 * @return 復元したTwitterアカウント。保存したアカウントがない場合はnull。
	 */
	public TwitterAccount getSavedTwitterAccount(Context c) {
		if (MelvozaOAuthConst.IS_MELVOZA) {
			c = ContextUtil.getMelvozaSPHomeContext(c);
		}
		FileInputStream fi = null;
		try {
			// If nothing was ever saved, this throws FileNotFoundException, an IOException, which
			// the catch below turns into a null result.
			fi = c.openFileInput("TwitterAuthToken");
			String json = IOUtils.toString(fi, "UTF-8");
			// An empty file is treated the same as no saved account.
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)JSON.decode(json);

			// Converts the decoded JSON values to String; the keys must match the field names
			// JSON.encode wrote.
			String userName = ClassUtil.adjustObjectType(map.get("userName"), String.class);
			String token = ClassUtil.adjustObjectType(map.get("token"), String.class);
			String tokenSecret = ClassUtil.adjustObjectType(map.get("tokenSecret"), String.class);

			return new TwitterAccount(userName, token, tokenSecret);
		} catch (IOException e) {

            SpLog.d(TAG, "トークン情報の読み込みに失敗しました", e);

		} finally {
			IOUtils.closeQuietly(fi);
		}
		// Reached only after an IOException was logged.
		return null;
	}


	/**
	 * Twitterアカウントを削除する。
	 * @param c 保存するアプリケーションのContext
	 */
	public void removeSavedTwitterAccount(Context c) {
		if (MelvozaOAuthConst.IS_MELVOZA) {
			c = ContextUtil.getMelvozaSPHomeContext(c);
		}
		// Deleting a missing file just returns false, so calling this with nothing saved is
		// harmless.
		c.deleteFile("TwitterAuthToken");

		CookieUtil.removeCookie(c, "http://twitter.com");
	}

	/**
	 * TwitterFactoryを作成する。
	 * @return 作成したTwitterFactory
	 */
	public TwitterFactory createTwitterFactory() {
		// Only consumer credentials are set; access tokens are supplied later through
		// getInstance(AccessToken) or got through the OAuth exchange.
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
		cb.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);
		return new TwitterFactory(cb.build());
	}

}
