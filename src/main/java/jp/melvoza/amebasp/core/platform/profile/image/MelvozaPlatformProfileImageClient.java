/*
 * Calls the profile image API to list the images, upload a new one, delete one or switch one by
 * picture id. Each method first sets the same client id, secret and scope on the inherited OAuth
 * manager and builds its path under BASE_URL. It then hands the manager an anonymous converter
 * that turns the reply JSON into the method's result type. Listing uses GET, delete and change use
 * POST, and both upload forms use the manager's multipart send with field name "dataFile", a
 * content type taken from the file extension, and UTF-8. The two upload forms differ only in how
 * the file is given: as an InputStream keyed by file name, or as a local path placed in the
 * parameter map.
 */
package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthResponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.io.FilenameUtils;

/**
 * Melvoza Platform Profile Image API 呼び出しクライアントクラス。<br>
 * Melvoza Oauth Managerを用いて通信を行う。
 * 
 *
 */
public class MelvozaPlatformProfileImageClient extends AbstractMelvozaPlatformClient {

    /** API BASE URL */
    private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/profile/image/";

    /**
     * コンストラクタ。
     * 
     * @param oauthManager
     *            MelvozaOAuthManager
     */
    public MelvozaPlatformProfileImageClient(MelvozaOAuthManager oauthManager) {
        super(oauthManager);
    }

    /**
     * ログイン中のユーザーのプロフィールにある画像を取得。<br>
     * 
     * @param listener
     *            MelvozaOAuthRequestListener
     */
    public void getImages(final MelvozaOAuthRequestListener<GetImagesResult> listener) {

        // Client id, secret and scope are set on the manager before the send, so the request
        // carries these constants.
        super.oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        final String path = BASE_URL + "getImages/json";
        // No query parameters are sent; an empty map is still required by sendGetRequest.
        final Map<String, String> paramsMap = new HashMap<String, String>();

        super.oauthManager.sendGetRequest(path, paramsMap, listener,
            new MelvozaOAuthResponseConverter<GetImagesResult>() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public GetImagesResult convert(String responseString) {

                    // The reply must decode to a JSON object, otherwise this cast throws
                    // ClassCastException.
                    Map<?, ?> responseMap = (Map<?, ?>) JSON.decode(responseString);

                    GetImagesResult result = new GetImagesResult();

                    // The result is built field by field because the response holds two top-level
                    // parts: the melvozaId string and the profileImages list.
                    result.setMelvozaId(ClassUtil.adjustObjectType(responseMap.get("melvozaId"), String.class));

                    // If "profileImages" is not a list this cast throws ClassCastException; the
                    // element type is unchecked because of erasure, so non-map elements would only
                    // fail when read later.
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> rawProfileImages =
                        (List<Map<String, Object>>) responseMap.get("profileImages");

                    // Each map in the list is handed to ClassUtil.convertMapListToFlatList with
                    // ProfileImageDto as the target type, and the returned list is stored.
                    result.setProfileImages(ClassUtil.convertMapListToFlatList(rawProfileImages, ProfileImageDto.class));
                    return result;
                }
            });
    }

    /**
     * 画像を登録する。<br>
     * 画像データはストリーム形式でアップロードする。<br>
     * 
     * @param mainFlag
     *            プロフィールメイン画像フラグ
     * @param fileName
     *            ファイル名（拡張子から追加時のContent-Typeを設定）
     * @param stream
     *            ファイルストリーム
     * @param listener
     *            MelvozaOAuthRequestListener
     * @deprecated
     */
    @Deprecated
    public void registImage(String mainFlag, String fileName, InputStream stream,
        final MelvozaOAuthRequestListener<RegistImageResult> listener) {

        // The same fixed client credentials and scope are set on the manager before the upload.
        super.oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        final String path = BASE_URL + "registImage/json";
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mainFlag", mainFlag);

        // FilenameUtils.getExtension returns the text after the last dot, so "cat.png" gives "png"
        // and "cat" gives an empty string.
        final String extension = FilenameUtils.getExtension(fileName);
        Map<String, InputStream> fileStremMap = new HashMap<String, InputStream>();
        // The stream is stored under the file name as the only entry; this method neither reads
        // nor closes it.
        fileStremMap.put(fileName, stream);

        // 対応しているContent-Typeの場合はファイル拡張子から設定する。対応していなければnull。
        String contentType = null;
        // The match is case-sensitive and exact: "cat.png" gives "image/png", while "cat.PNG" or
        // "cat.jpeg" leave contentType null.
        if ("gif".equals(extension) || "jpg".equals(extension) || "png".equals(extension)) {
            contentType = "image/" + extension;
        }

        // The file part is sent under the form field "dataFile" with the derived content type
        // (possibly null) and UTF-8 as the charset argument.
        super.oauthManager.sendMultipartRequestByInputStream(path, paramsMap, fileStremMap, "dataFile", contentType,
            "UTF-8", listener, new MelvozaOAuthResponseConverter<RegistImageResult>() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public RegistImageResult convert(String responseString) {

                    // The whole reply object, not a nested member, is mapped onto
                    // RegistImageResult.
                    Map<?, ?> responseMap = (Map<?, ?>) JSON.decode(responseString);
                    RegistImageResult result =
                        ClassUtil.adjustObjectType(responseMap, RegistImageResult.class);
                    return result;
                }
            });
    }

    /**
     * 画像を登録する。<br>
     * 画像データはファイルパスでアップロードする。<br>
     * 
     * @param mainFlag
     *            プロフィールメイン画像フラグ
     * @param fileName
     *            ファイル名（拡張子から追加時のContent-Typeを設定）
     * @param imageLocalPath
     *            ローカルパス
     * @param listener
     *            リスナー
     */
    public void registImage(String mainFlag, String fileName, String imageLocalPath,
        final MelvozaOAuthRequestListener<RegistImageResult> listener) {

        // Credentials and scope are set on the manager before this upload too.
        super.oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        final String path = BASE_URL + "registImage/json";
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mainFlag", mainFlag);
        // The file is named only through this parameter key; unlike the stream form, no stream is
        // put in the file map.
        paramsMap.put("MULTIPART_REQUEST_FILEPATH", imageLocalPath);

        // The map stays empty, but the multipart send still takes one.
        final Map<String, InputStream> fileStreamMap = new HashMap<String, InputStream>();

        // Same extension rule as the stream form: "cat.gif" becomes "image/gif", and any other
        // extension leaves contentType null.
        final String extension = FilenameUtils.getExtension(fileName);
        String contentType = null;
        if ("gif".equals(extension) || "jpg".equals(extension) || "png".equals(extension)) {
            contentType = "image/" + extension;
        }

        // Field name, content type and charset are passed exactly as in the stream form, so both
        // forms differ only in how the file is supplied.
        super.oauthManager.sendMultipartRequestByInputStream(path, paramsMap, fileStreamMap, "dataFile", contentType,
            "UTF-8", listener, new MelvozaOAuthResponseConverter<RegistImageResult>() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public RegistImageResult convert(String responseString) {

                    // The full reply object maps onto RegistImageResult.
                    Map<?, ?> responseMap = (Map<?, ?>) JSON.decode(responseString);
                    RegistImageResult result = ClassUtil.adjustObjectType(responseMap, RegistImageResult.class);
                    return result;
                }
            });
    }

    /**
     * プロフィール画像を削除する。<br>
     * 
     * @param pictureId
     *            画像識別ID
     * @param listener
     *            MelvozaOAuthRequestListener
     */
    public void deleteImage(final String pictureId, final MelvozaOAuthRequestListener<DeleteImageResult> listener) {

        // Credentials and scope are set on the manager before the delete request.
        super.oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        final String path = BASE_URL + "deleteImage/json";
        final Map<String, String> paramsMap = new HashMap<String, String>();
        // The picture id is sent as given; the map holds it as the only parameter.
        paramsMap.put("pictureId", pictureId);

        // Deletion goes out as POST, not GET like getImages.
        super.oauthManager.sendPostRequest(path, paramsMap, listener,
            new MelvozaOAuthResponseConverter<DeleteImageResult>() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public DeleteImageResult convert(String responseString) {

                    // The whole reply object is mapped onto DeleteImageResult; a non-object reply
                    // fails the cast.
                    Map<?, ?> responseMap = (Map<?, ?>) JSON.decode(responseString);
                    DeleteImageResult result = ClassUtil.adjustObjectType(responseMap, DeleteImageResult.class);
                    return result;
                }
            });
    }

    /**
     * プロフィール画像を変更する。<br>
     * 
     * @param pictureId
     *            画像識別ID
     * @param listener
     *            MelvozaOAuthRequestListener
     */
    public void changeImage(final String pictureId, final MelvozaOAuthRequestListener<ChangeImageResult> listener) {

        // Credentials and scope are set on the manager before the change request.
        super.oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        final String path = BASE_URL + "changeImage/json";
        final Map<String, String> paramsMap = new HashMap<String, String>();
        // The picture id selects which image to switch to; it is the only parameter.
        paramsMap.put("pictureId", pictureId);

        // Like deleteImage, this sends a POST.
        super.oauthManager.sendPostRequest(path, paramsMap, listener,
            new MelvozaOAuthResponseConverter<ChangeImageResult>() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public ChangeImageResult convert(String responseString) {

                    // The whole reply object maps onto ChangeImageResult; a non-object reply
                    // throws ClassCastException at the cast.
                    Map<?, ?> responseMap = (Map<?, ?>) JSON.decode(responseString);
                    ChangeImageResult result = ClassUtil.adjustObjectType(responseMap, ChangeImageResult.class);
                    return result;
                }
            });
    }
}
