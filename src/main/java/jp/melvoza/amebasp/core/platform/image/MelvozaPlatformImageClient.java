/*
 * Uploads an image to the platform server for the current user, as a multipart request sent
 * through the OAuth manager handed to the constructor. There are two families of calls: plain
 * image registration under api/image/user/ and misc image registration under api/miscImage/user/,
 * which also sends thumbnail width and height. Each family takes the image either as an
 * InputStream (deprecated) or as a file path. Every method sets the OAuth client info first, then
 * sends, and hands a converter that turns the JSON reply into the result object delivered to the
 * listener.
 */
package jp.melvoza.amebasp.core.platform.image;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthResponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

public class MelvozaPlatformImageClient extends AbstractMelvozaPlatformClient {

	/**
	 * Instance constant for the plain image endpoints; for example registImage/json resolves to
	 * PLATFORM_SERVER_URL followed by api/image/user/registImage/json.
	 */
	private final String IMAGE_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/image/user/";
	/**
	 * Instance constant for the misc image endpoints, which take thumbnail sizes as extra
	 * parameters.
	 */
	private final String MISC_IMAGE_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/miscImage/user/";

	/**
	 * The manager is kept by the superclass as oauthManager, which every method here uses to send
	 * its request and report through the listener.
	 */
	public MelvozaPlatformImageClient(MelvozaOAuthManager melvozaOAuthManager) {
		super(melvozaOAuthManager);
	}

	/**********************************************************************************************************
	 *
	 * 画像登録
	 *
	 **********************************************************************************************************/
	/**
	 * <p>
	 * 画像登録
	 * </p>
	 *
	 * @param title 画像タイトル
	 * @param imageField 画像ファイルフィールド名
	 * @param is 画像ファイル（InputStream）
	 * @param listener 結果コールバックリスナー。（RegistImageResultが返却される）
	 */
	@Deprecated
	public void registImage(final String title, final String imageField, final InputStream is,
			final MelvozaOAuthRequestListener<RegistImageResult> listener) {
		// Client ID, secret and scope are set on the manager on every call and before sending, so
		// the request goes out with these constants whatever was set on that manager last.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = IMAGE_BASE_URL + "registImage/json";

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("title", title);

		// The stream is keyed by the caller's field name, which becomes the multipart part name
		// for the image.
		Map<String, InputStream> fileMap = new HashMap<String, InputStream>();
		fileMap.put(imageField, is);

		// Nothing is returned; the result, or a failure, reaches the caller only through the
		// listener, after the converter below has run on the response body.
		oauthManager.sendMultipartRequestByInputStream(url, paramMap, fileMap, listener, new MelvozaOAuthResponseConverter<RegistImageResult>() {
			@Override
			public RegistImageResult convert(String responceValue) {
				// The reply is decoded as a JSON object and mapped as a whole onto
				// RegistImageResult, with no wrapper key, unlike the message client's replies.
				Map contentMap = (Map) JSON.decode(responceValue);
				return ClassUtil.adjustObjectType(contentMap, RegistImageResult.class);
			}
		});
	}


	/**
	 * <p>
	 * 画像登録
	 * </p>
	 *
	 * @param title
	 *            画像タイトル
	 * @param imageField
	 *            画像ファイルフィールド名
	 * @param imageFilePath
	 *            画像ファイルパス
	 * @param listener
	 *            結果コールバックリスナー。（RegistImageResultが返却される）
	 */
	public void registImage(final String title, final String imageField, final String imageFilePath,
			final MelvozaOAuthRequestListener<RegistImageResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = IMAGE_BASE_URL + "registImage/json";

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("title", title);
		// The file is identified by its path, carried in the text parameters under the key
		// MULTIPART_REQUEST_FILEPATH, instead of as an entry in the file map.
		paramMap.put("MULTIPART_REQUEST_FILEPATH", imageFilePath);

		// An empty file map, not null, is passed because the image reaches the manager through the
		// path parameter above.
		oauthManager.sendMultipartRequestByInputStream(url, paramMap, new HashMap<String, InputStream>(), listener,
				new MelvozaOAuthResponseConverter<RegistImageResult>() {
					@Override
					public RegistImageResult convert(String responceValue) {
						Map contentMap = (Map) JSON.decode(responceValue);
						return ClassUtil.adjustObjectType(contentMap, RegistImageResult.class);
					}
				});
	}

	/**
	 * <p>
	 * 画像登録
	 * </p>
	 *
	 * @param title 画像タイトル
	 * @param imageField 画像ファイルフィールド名
	 * @param image 画像ファイル（InputStream）
	 * @param thumbWidth サムネイル幅
	 * @param thumbHeight サムネイル高さ
	 * @param listener 結果コールバックリスナー。（RegistMiscImageResultが返却される）
	 */
	@Deprecated
	public void registMiscImage(final String title, final String imageField, final InputStream image, final String thumbWidth,
			final String thumbHeight, final MelvozaOAuthRequestListener<RegistMiscImageResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Same registImage/json suffix as plain registration, but under the miscImage base, so the
		// two families differ only in base URL and the extra thumbnail fields.
		String url = MISC_IMAGE_BASE_URL + "registImage/json";

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("title", title);
		// Thumbnail width and height are strings and are passed to the server unchanged; no number
		// check happens here.
		paramMap.put("thumbWidth", thumbWidth);
		paramMap.put("thumbHeight", thumbHeight);

		Map<String, InputStream> fileMap = new HashMap<String, InputStream>();
		fileMap.put(imageField, image);

		oauthManager.sendMultipartRequestByInputStream(url, paramMap, fileMap, listener, new MelvozaOAuthResponseConverter<RegistMiscImageResult>() {
			@Override
			public RegistMiscImageResult convert(String responceValue) {
				Map contentMap = (Map) JSON.decode(responceValue);
				// The whole decoded object is mapped onto RegistMiscImageResult, the same way as
				// for plain registration.
				return ClassUtil.adjustObjectType(contentMap, RegistMiscImageResult.class);
			}
		});
	}

	/**
	 * <p>
	 * 画像登録
	 * </p>
	 *
	 * @param title
	 *            画像タイトル
	 * @param imageField
	 *            画像ファイルフィールド名
	 * @param imageFilePath
	 *            画像ファイルパス
	 * @param thumbWidth
	 *            サムネイル幅
	 * @param thumbHeight
	 *            サムネイル高さ
	 * @param listener
	 *            結果コールバックリスナー。（RegistMiscImageResultが返却される）
	 */
	public void registMiscImage(final String title, final String imageField, final String imageFilePath, final String thumbWidth,
			final String thumbHeight, final MelvozaOAuthRequestListener<RegistMiscImageResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = MISC_IMAGE_BASE_URL + "registImage/json";

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("title", title);
		paramMap.put("thumbWidth", thumbWidth);
		paramMap.put("thumbHeight", thumbHeight);
		// As in the path-based registImage, the path goes in the parameter map and the file map
		// stays empty.
		paramMap.put("MULTIPART_REQUEST_FILEPATH", imageFilePath);

		oauthManager.sendMultipartRequestByInputStream(url, paramMap, new HashMap<String, InputStream>(), listener,
				new MelvozaOAuthResponseConverter<RegistMiscImageResult>() {
					@Override
					public RegistMiscImageResult convert(String responceValue) {
						Map contentMap = (Map) JSON.decode(responceValue);
						return ClassUtil.adjustObjectType(contentMap, RegistMiscImageResult.class);
					}
				});
	}
}
