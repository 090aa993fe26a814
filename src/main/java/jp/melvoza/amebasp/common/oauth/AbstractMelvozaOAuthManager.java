/*
 * Sends HTTP and JSON-RPC requests for an OAuth-backed client on Apache Commons HttpClient 3, and
 * handles the token steps of login: getting a token from a code, refreshing it and fetching the
 * user's profile. Each public send method packs its arguments into a MelvozaOAuthRequestInfo. It
 * then takes one of two paths. checkOAuthAndSendRequestInternal checks connectivity and the token
 * on the caller's thread before handing off to sendRequest. sendRequestWithoutAuthority goes
 * straight to a worker thread. On the worker thread, sendRequestInternal replays any queued
 * offline requests, builds the HTTP method, sends it, refreshes the token once on a 401 and
 * reports to the listener. Token storage, logout, the offline queue and the profile id are
 * delegated to abstract methods, and the volatile isOfflineRetrying flag is shared between threads
 * to stop offline replays from nesting.
 */
package jp.melvoza.amebasp.common.oauth;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.exception.ServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.game.AccountMode;
import jp.melvoza.amebasp.common.oauth.rpc.MelvozaSPRPCConst;
import jp.melvoza.amebasp.common.oauth.rpc.JsonRPCSerializer;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;
import jp.melvoza.amebasp.common.oauth.rpc.RPCProxyInvocationHandler;
import jp.melvoza.amebasp.common.oauth.rpc.RPCSerializer;
import jp.melvoza.amebasp.common.platform.user.MelvozaPlatformUserClient;
import jp.melvoza.amebasp.common.platform.user.ProfileDto;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * アメーバOAuth管理の抽象クラスです。<br>
 * {@link MelvozaOAuthManager}の一部実装を行います。
 */
public abstract class AbstractMelvozaOAuthManager implements MelvozaOAuthManager {

    /** ファイルPartのデフォルト名 */
    private static final String FILEPART_NAME_DEFAULT = "dataFile";

    /** HTTPメソッド: DELETE */
    private static final int HTTP_METHOD_DELETE = 4;

    /** HTTPメソッド: GET */
    protected static final int HTTP_METHOD_GET = 1;

    /** HTTPメソッド: POST */
    private static final int HTTP_METHOD_POST = 2;

    /** HTTPメソッド: PUT */
    private static final int HTTP_METHOD_PUT = 3;

    /** ファイルPartのcharset指定キー */
    private static final String KEY_FILEPART_CHARSET = "FILEPART_CHARSET";

    /** ファイルPartのcontentType指定キー */
    private static final String KEY_FILEPART_CONTENT_TYPE = "FILEPART_CONTENT_TYPE";

    /** ファイルPartのname指定キー */
    private static final String KEY_FILEPART_NAME = "FILEPART_NAME";

    /** OAuthスコープのヘッダ名 */
    private static final String KEY_OAUTH_SCOPE = "AMEBASP_OAUTH_SCOPE";

    /** 端末IDのキー */
    private static final String KEY_TERMINAL_ID = "AMEBASP_TERMINAL_ID";

    /**
     * Log
     */
    private static final Log log = LogFactory.getLog(AbstractMelvozaOAuthManager.class);

    /**
     * OAuthのクライアントID
     */
    private String clientId = MelvozaOAuthConst.MELVOZA_CLIENT_ID;

    /**
     * OAuthのクライアントシークレット
     */
    private String clientSecret = MelvozaOAuthConst.MELVOZA_CLIENT_SECRET;

    /**
     * OAuthのスコープ
     */
    private String scope = MelvozaOAuthConst.MELVOZA_SCOPE;

    /**
     * HTTPのコネクションタイムアウト
     */
    private int connectionTimeout = MelvozaOAuthConst.CONNECTION_TIMEOUT;

    /**
     * HTTPのソケットタイムアウト
     */
    private int socketTimeout = MelvozaOAuthConst.SOCKET_TIMEOUT;

    /**
     * オフラインリトライ実行中フラグ
     */
    protected volatile boolean isOfflineRetrying = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void login(MelvozaOAuthRequestListener<Void> listener) {
        // A null url with no parameters makes this a token check, not an API call. If the token is
        // not usable, checkOAuthAndSendRequestInternal parks the request and shows the authorize
        // display. Otherwise sendRequest reports success with null and replays the offline queue
        // on a new thread.
        checkOAuthAndSendRequest(null,HTTP_METHOD_GET, null,null, null, false, listener, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout(MelvozaOAuthRequestListener<Void> listener) {
        // doLogout runs on the caller's thread. Any Throwable it throws, including Errors, goes to
        // onFailure. If onSuccess itself throws, the catch also calls onFailure on the same
        // listener.
        try {
            doLogout();
            callListenerOnSuccess(listener, null);
        }
        catch (Throwable e) {
            callListenerOnFailure(listener, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendGetRequest(String url, Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {
        // bOfflineRetry is false, so while offline the listener gets OfflineServerCallException
        // and nothing is queued.
        checkOAuthAndSendRequest(url, HTTP_METHOD_GET, parameterMap, null, null, false, listener, responseConverter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendGetRequestWithOfflineRetry(String url,
            Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {
        // bOfflineRetry is true. While offline, the request is queued with the offline manager,
        // but only if a token exists, and the listener still receives OfflineServerCallException
        // right away.
        checkOAuthAndSendRequest(url, HTTP_METHOD_GET, parameterMap, null, null, true, listener, responseConverter);
    }

    /**
     * OAuthの認証チェックを行わずにGETリクエストを送信します。<br/>
     * リクエストは別スレッドで実行されます。
     */
    @Override
    public void sendGetRequestWithoutAuthority(String url,
            Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {

        // Skips the online and token checks. The worker thread runs with isAuth false, so no
        // Authorization or scope header is sent, no offline replay happens first, and a 401
        // becomes UnauthorizedException without a token refresh.
        sendRequestWithoutAuthority(url, HTTP_METHOD_GET, parameterMap, null, null, listener, responseConverter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendPostRequest(String url, Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {
        // Without files, a POST sends its parameters as an application/x-www-form-urlencoded body.
        checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap, null, null, false, listener, responseConverter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendPostRequestWithOfflineRetry(String url,
            Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {
        // Same as sendPostRequest, except that an offline call is queued for replay when a token
        // exists.
        checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap, null, null, true, listener, responseConverter);
    }

    /**
     * OAuthの認証チェックを行わずにPOSTリクエストを送信します。<br/>
     * リクエストは別スレッドで実行されます。
     */
    @Override
    public void sendPostRequestWithoutAuthority(String url,
            Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {

        // Runs on a worker thread with isAuth false: no Authorization header, no scope header and
        // no refresh on 401.
        sendRequestWithoutAuthority(url, HTTP_METHOD_POST, parameterMap, null, null, listener, responseConverter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendMultipartRequestByByteArray(String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {
        // A non-null fileParameterMap, even an empty one, makes sendRequestInternal build a
        // multipart body instead of form parameters.
        checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap, fileParameterMap, null, false, listener,
                responseConverter);
    }

    /**
     * 複数Multipartのバイトデータを送信します。
     *
     * @param url リクエスト先
     * @param parameterMap 送信するリクエストデータ文字列群
     * @param fileParameterMap 送信するファイルデータバイナリ群
     * @param partName パラメータのname指定
     * @param partContentType パラメータのcontentType指定
     * @param partCharset パラメータのcharset指定
     * @param listener リクエストリスナー
     * @param responseConverter レスポンスコンバータ
     */
    @Override
    public void sendMultipartRequestByByteArray(String url,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, String partName,
            String partContentType, String partCharset,
            MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {
        // A new map is created only when the caller passes null. Otherwise the caller's own map
        // receives the control keys below.
        if (parameterMap == null) {
            parameterMap = new HashMap<String, String>();
        }
        // Null or empty part settings are left out, so sendRequestInternal falls back to
        // "dataFile", "application/octet-stream" and "ISO-8859-1". The control keys travel inside
        // the parameter map and are picked out before the string parts are built.
        if (partName != null && partName.length() > 0) {
            parameterMap.put(KEY_FILEPART_NAME, partName);
        }
        if (partContentType != null && partContentType.length() > 0) {
            parameterMap.put(KEY_FILEPART_CONTENT_TYPE, partContentType);
        }
        if (partCharset != null && partCharset.length() > 0) {
            parameterMap.put(KEY_FILEPART_CHARSET, partCharset);
        }

        // Delegates to the five-argument overload, which routes the request through
        // checkOAuthAndSendRequest with POST.
        sendMultipartRequestByByteArray(url, parameterMap, fileParameterMap, listener, responseConverter);
    }

    /**
     * MultipartのInputStreamデータを送信します。<br/>
     * 注意：InputStreamの内容はすべてメモリ上に読み込まれるため、
     * 大きなデータを扱うとメモリを大量に消費します。
     */
    @Override
    public void sendMultipartRequestByInputStream(String url,
            Map<String, String> parameterMap,
            Map<String, InputStream> fileParameterMap, MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {

        // A null stream map stays null. The POST then goes out as form parameters, not as
        // multipart.
        Map<String, byte[]> fileParameterByteMap = null;
        if (fileParameterMap != null) {
            fileParameterByteMap = new HashMap<String, byte[]>(fileParameterMap.size());

            // Each stream is read fully and closed whether or not the read succeeds. Null stream
            // entries are dropped. A read error closes all the streams and is thrown to the caller
            // before anything is sent; it does not reach the listener.
            for (Entry<String, InputStream> fileEntry : fileParameterMap.entrySet()) {
                // Entries whose stream is null are left out of the byte map, so no part is built
                // for their keys.
                if (fileEntry.getValue() != null) {
                    try {
                        // IOUtils.toByteArray reads until the end of the stream, so the whole file
                        // is held in memory.
                        byte[] data = IOUtils.toByteArray(fileEntry.getValue());
                        fileParameterByteMap.put(fileEntry.getKey(), data);
                    }
                    catch (IOException e) {
                        // Closes every stream in the map on a read error, including ones already
                        // read and closed. closeQuietly ignores the repeated close. Entries not
                        // yet reached are never read.
                        for (InputStream in : fileParameterMap.values()) {
                            IOUtils.closeQuietly(in);
                        }
                        throw new ServerCallException("input stream read error", e);
                    }
                    finally {
                        // The current stream is closed after its read whether or not the read
                        // succeeded, so the caller must not reuse any stream in the map.
                        IOUtils.closeQuietly(fileEntry.getValue());
                    }
                }
            }
        }

        // Map keys become the file names of the ByteArrayPartSource parts built in
        // sendRequestInternal.
        sendMultipartRequestByByteArray(url, parameterMap, fileParameterByteMap, listener, responseConverter);

    }

    /**
     * MultipartのInputStreamデータを送信します。
     *
     * @param url リクエスト先
     * @param parameterMap 送信するリクエストデータ文字列群
     * @param fileParameterMap 送信するファイルデータInputStream群
     * @param partName パラメータのname指定
     * @param partContentType パラメータのcontentType指定
     * @param partCharset パラメータのcharset指定
     * @param listener リクエストリスナー
     * @param responseConverter レスポンスコンバータ
     */
    @Override
    public void sendMultipartRequestByInputStream(String url,
            Map<String, String> parameterMap,
            Map<String, InputStream> fileParameterMap, String partName,
            String partContentType, String partCharset,
            MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {
        // As in the byte-array overload, a non-null caller map is modified with the control keys.
        if (parameterMap == null) {
            parameterMap = new HashMap<String, String>();
        }
        // Only non-empty settings are stored, so omitted ones keep the multipart defaults chosen
        // in sendRequestInternal.
        if (partName != null && partName.length() > 0) {
            parameterMap.put(KEY_FILEPART_NAME, partName);
        }
        if (partContentType != null && partContentType.length() > 0) {
            parameterMap.put(KEY_FILEPART_CONTENT_TYPE, partContentType);
        }
        if (partCharset != null && partCharset.length() > 0) {
            parameterMap.put(KEY_FILEPART_CHARSET, partCharset);
        }

        // The streams are read into byte arrays and closed by the overload that takes no part
        // settings.
        sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap, listener, responseConverter);
    }

    /**
     * PUTリクエストを送信します。
     *
     * @param url リクエスト先
     * @param listener リクエストリスナー
     */
    @Override
    public void sendPutRequest(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {
        // For PUT, a non-null parameterMap is sent as a form-encoded string body, not as a query
        // string.
        checkOAuthAndSendRequest(url, HTTP_METHOD_PUT, parameterMap, null, null, false, listener, responseConverter);
    }

    /**
     * PUTリクエストで単一ファイルのByte配列を送信します。
     *
     * @param url リクエスト先
     * @param byteData byte配列ファイルデータ
     * @param listener リクエストリスナー
     */
    @Override
    public void sendPutRequestByByteArray(String url, Map<String, String> parameterMap, byte[] byteData,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {

        // A null byteData leaves the file map null, so the PUT carries only the parameters, or no
        // body at all.
        Map<String, byte[]> fileMap = null;
        if (byteData != null) {
            // The key "file" never reaches the server: the PUT branch sends only the byte array,
            // as the raw body. The body is either the parameters or these bytes, so parameterMap
            // must be null for the bytes to be sent.
            fileMap = new HashMap<String, byte[]>();
            fileMap.put("file", byteData);
        }

        checkOAuthAndSendRequest(url, HTTP_METHOD_PUT, parameterMap, fileMap, null, false, listener, responseConverter);
    }

    /**
     * Reads the whole stream into memory and closes it before sending. A read error is thrown to
     * the caller as ServerCallException before any request is made, and the listener is not
     * called. A null stream sends no file.
     */
    @Override
    public void sendPutRequestByInputStream(String url, Map<String, String> parameterMap, InputStream inputStream,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {
        byte[] data = null;
        if (inputStream != null) {
            try {
                data = IOUtils.toByteArray(inputStream);
            }
            catch (IOException e) {
                throw new ServerCallException("input stream read error", e);
            }
            finally {
                IOUtils.closeQuietly(inputStream);
            }
        }

        sendPutRequestByByteArray(url, parameterMap, data, listener, responseConverter);
    }

    /**
     * DELETE parameters are added to the query string by the last branch of sendRequestInternal.
     */
    @Override
    public void sendDeleteRequest(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {
        checkOAuthAndSendRequest(url, HTTP_METHOD_DELETE, parameterMap, null, null, false, listener, responseConverter);
    }

    /**
     * RPCリクエストを送信します。
     */
    @Override
    public void sendRPCRequest(String url, String methodName, boolean bOfflineRetry,
            MelvozaOAuthRequestListener listener, Object... args) {
        // The RPC call is always a POST. The non-null inputDto makes sendRequestInternal serialize
        // a JSON-RPC body instead of using form parameters.
        RPCInputDto inputDto = createRPCInputDto(methodName, args);
        checkOAuthAndSendRequest(url, HTTP_METHOD_POST, null, null, inputDto, bOfflineRetry, listener, null);
    }

    /**
     * OAuthの認証チェックを行わずにRPCリクエストを送信します。<br/>
     * リクエストは別スレッドで実行されます。
     */
    @Override
    public void sendRPCRequestWithoutAuthority(String url, String methodName,
            MelvozaOAuthRequestListener listener, Object... args) {

        // No online or token check is made. The request is posted from a new thread with isAuth
        // false.
        RPCInputDto inputDto = createRPCInputDto(methodName, args);
        sendRequestWithoutAuthority(url, HTTP_METHOD_POST, null, null, inputDto, listener, null);
    }

    /**
     * リクエストを送信します。<br/>
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#sendRequest(
     * jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo)
     */
    @Override
    public void sendRequest(MelvozaOAuthRequestInfo requestInfo) {
        // A null url means no API call. The listener is told of success on the caller's thread
        // before the offline replay has even started.
        if (requestInfo.url == null) {
            callListenerOnSuccess(requestInfo.listener, null);
            // URLなしの場合はAPIコールを行わず、オフラインリクエストのリトライのみ行う
            new Thread(new Runnable() {
                @Override
                public void run() {
                    retryOfflineRequest();
                }
            }).start();
        }
        else {
            // Each request gets its own new thread; there is no pool. Sending runs with isRetry
            // false and isAuth true, so a 401 may trigger one token refresh.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendRequestInternal(requestInfo, false, true);
                }
            }).start();
        }
    }

    /**
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#
     * setOAuthClientInfo(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void setOAuthClientInfo(String clientId, String clientSecret, String scope) {

        // No synchronization or validation. Later token requests and getOAuthAuthorizeURL read
        // these fields, and a null clientId or scope makes getOAuthAuthorizeURL throw.
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scope = scope;
    }

    /**
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#getClientId()
     */
    @Override
    public String getClientId() {
        return this.clientId;
    }

    /**
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#getClientSecret()
     */
    @Override
    public String getClientSecret() {
        return this.clientSecret;
    }

    /**
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#getScope()
     */
    @Override
    public String getScope() {
        return this.scope;
    }

    /**
     * アメーバOAuthのトークンが有効かどうかを返却します。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#isAvailableOAuthToken()
     * @return アメーバOAuthのトークンが有効か
     */
    @Override
    public boolean isAvailableOAuthToken() {
        // Returns false when no token is stored. Returns true when the token has not expired or
        // was refreshed successfully.
        boolean bResult = false;
        MelvozaOAuthToken token = getOAuthToken();
        if (token != null) {
            // getExpire is an absolute time in epoch milliseconds, set in
            // sendOAuthTokenGetRequest. When it is strictly earlier than now, the refresh runs on
            // the calling thread and makes a blocking network call.
            if (token.getExpire() < System.currentTimeMillis()) {
                try {
                    refreshOAuthToken();
                }
                catch (Exception e) {
                    if (log.isDebugEnabled()) {
                        log.debug("トークン情報のリフレッシュに失敗しました。", e);
                    }
                    // A failed refresh reports the token as unusable. If the token endpoint
                    // answered 401, refreshOAuthToken has already deleted the token.
                    return bResult;
                }
            }
            // Reached either with an unexpired token or right after a successful refresh, which
            // stored the new token through setOAuthToken.
            bResult = true;
        }
        return bResult;
    }

    /**
     * codeからトークン情報を取得します。
     *
     * トークン取得後の処理を行います。 {@link MelvozaPlatformUserClient#getLoginUserProfile} を呼び出して、
     * {@link #persistLoginUserMelvozaId(String)}を呼びます。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#setOAuthTokenByCode(
     * java.lang.String)
     * @param code code
     * @throws ServerCallException the server call exception
     */
    @Override
    public void setOAuthTokenByCode(String code) {

        // サーバにリクエスト
        Map<String, String> parameterMap = new HashMap<String, String>();
        // authorization_code grant, posted synchronously on the caller's thread to the token URL
        // as form parameters.
        parameterMap.put("grant_type", "authorization_code");
        parameterMap.put("client_id", clientId);
        parameterMap.put("client_secret", clientSecret);
        parameterMap.put("code", code);
        // Stores the new token through setOAuthToken before the profile fetch below. Failures
        // propagate from here unchanged: UnauthorizedException on 401, BadResponseCodeException
        // for other codes, ServerCallException on IO errors.
        sendOAuthTokenGetRequest(parameterMap);

        // AMEGOLDスコープの場合はユーザのプロフィールを取得しない
        if (!MelvozaOAuthConst.AMEGOLD_SCOPE.equals(getScope())) {
            // The profile client is built on this manager, and its result comes back
            // asynchronously through the listener, which counts the latch down.
            MelvozaPlatformUserClient userClient = new MelvozaPlatformUserClient(this);

            // プロフィール取得の完了を待つ
            CountDownLatch countDownLatch = new CountDownLatch(1);
            GetLoginUserProfileListener callback = new GetLoginUserProfileListener(countDownLatch);
            userClient.getLoginUserProfile(callback);
            try {
                // The wait has no timeout. This thread stays blocked until onSuccess or onFailure
                // counts the latch down.
                countDownLatch.await();
            }
            catch (InterruptedException e) {
                // An interrupt ends the wait as a failed profile fetch, and the interrupt status is kept.
                if (log.isDebugEnabled()) {
                    log.debug("ログインユーザのプロフィール情報を取得するまで待っている間に、割り込みが発生しました", e);
                }
                // Restores the interrupt status that InterruptedException cleared, so code higher
                // up can still see it.
                Thread.currentThread().interrupt();
                callback.exception = e;
            }

            // Any profile failure deletes the token stored above, so the login does not stay half
            // done. ServerCallException instances are rethrown as they are, and anything else is
            // wrapped.
            if (callback.exception != null) {
                deleteOAuthToken();
                if (callback.exception instanceof ServerCallException) {
                    throw (ServerCallException) callback.exception;
                }
                throw new ServerCallException(callback.exception);
            }

            // The latch's countDown happens-before await returns, so the result written on the
            // listener's thread is visible here.
            ProfileDto profile = callback.result;
            persistLoginUserMelvozaId(profile.getMelvozaId());
        }
    }

    /**
     * Oauth認可URLを取得します。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#getOAuthAuthorizeURL()
     * @return OAuth認可URL
     */
    @Override
    public String getOAuthAuthorizeURL() {
        try {
            // clientId and scope are URL-encoded as UTF-8, and URLEncoder.encode throws
            // NullPointerException for a null value. The response type and display parameters are
            // fixed literals.
            return MelvozaOAuthConst.OAUTH_SERVER_URL + "authorize?client_id="
                    + URLEncoder.encode(clientId, "UTF-8") + "&response_type=code"
                    + "&scope=" + URLEncoder.encode(scope, "UTF-8")
                    + "&display=smartphone";
        }
        catch (UnsupportedEncodingException e) {
            // The JVM must support UTF-8, so this branch is not expected; it is wrapped because
            // the interface method declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * コネクションタイムアウトの値を取得します。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#getConnectionTimeout()
     * @return コネクションタイムアウトの値(ミリ秒)
     */
    @Override
    public int getConnectionTimeout() {
        // In milliseconds. createHttpClient reads it each time a client is built.
        return connectionTimeout;
    }

    /**
     * コネクションタイムアウトの値を設定します。<br>
     * デフォルト値は MelvozaOAuthConst#CONNECTION_TIMEOUT です。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#setConnectionTimeout(int)
     * @param connectionTimeout コネクションタイムアウトの値(ミリ秒)
     */
    @Override

    public void setConnectionTimeout(int connectionTimeout) {
        // Affects only HttpClient instances created after this call; requests already in flight
        // keep the old value.
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * ソケットタイムアウトの値を取得します。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#getSocketTimeout()
     * @return ソケットタイムアウトの値(ミリ秒)
     */
    @Override
    public int getSocketTimeout() {
        // In milliseconds, passed to setSoTimeout as the wait limit for reading from the socket.
        return socketTimeout;
    }

    /**
     * ソケットタイムアウトの値を設定します。<br>
     * デフォルト値は MelvozaOAuthConst.SOCKET_TIMEOUT です。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#setSocketTimeout(int)
     * @param socketTimeout ソケットタイムアウトの値(ミリ秒)
     */
    @Override
    public void setSocketTimeout(int socketTimeout) {
        // Like the connection timeout, this takes effect from the next createHttpClient call.
        this.socketTimeout = socketTimeout;
    }

    /**
     * リスナーのonSuccessを呼び出します。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#callListenerOnSuccess(
     * jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener,
     * java.lang.Object)
     * @param listener リスナー
     * @param result the object
     */
    @Override
    public void callListenerOnSuccess(MelvozaOAuthRequestListener listener, Object result) {
        // A null listener is allowed and ignored. An exception thrown by onSuccess propagates to
        // whoever called this method.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * リスナーのonFailureを呼び出します。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#
     * callListenerOnFailure(jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener,
     * java.lang.Throwable)
     * @param listener リスナー
     * @param t the t
     */
    @Override
    public void callListenerOnFailure(MelvozaOAuthRequestListener listener, Throwable t) {
        // A null listener silently drops the failure.
        if (listener != null) {
            listener.onFailure(t);
        }
    }

    /**
     * 指定インタフェースを実装したプロキシオブジェクトを作成します。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#createRPCProxy(
     * java.lang.Class, java.lang.String, boolean,
     * jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener)
     * @param <T> RPC用インタフェース
     * @param interfaceClass RPC用インタフェース
     * @param serverUrl サーバURL
     * @param bOfflineRetry trueの場合はリトライキューに格納
     * @param listener リクエストリスナー
     * @return プロキシオブジェクト
     */
    @Override
    public <T> T createRPCProxy(Class<T> interfaceClass, String serverUrl,
            boolean bOfflineRetry, MelvozaOAuthRequestListener listener) {
        // The proxy sends its RPC calls with OAuth headers, and with offline queuing if
        // bOfflineRetry is true.
        boolean bAuth = true; // OAuth認証あり
        return createRPCProxyInternal(interfaceClass, serverUrl, bOfflineRetry, bAuth, listener);
    }

    /**
     * OAuthの認証を行わずにRPCリクエストを送信するプロキシオブジェクトを作成します。
     *
     * @param interfaceClass RPC用クラス
     * @param serverUrl サーバURL
     * @param listener リクエストリスナー
     * @return プロキシオブジェクト
     */
    @Override
    public <T> T createRPCProxyWithoutAuthority(Class<T> interfaceClass, String serverUrl,
            MelvozaOAuthRequestListener listener) {

        // Fixed to no offline retry and no authorization, whatever the caller might want.
        boolean bOfflineRetry = false; // オフラインリトライなし
        boolean bAuth = false; // OAuth認証なし
        return createRPCProxyInternal(interfaceClass, serverUrl, bOfflineRetry, bAuth, listener);
    }

    /**
     * OAuth認可画面を表示します。<br>
     * このクラスでは何もしません。
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#showOAuthAuthorizeDisplay(long)
     */
    @Override
    public void showOAuthAuthorizeDisplay(long key) {
    }

    /**
     * 端末を一意に示すIDを取得します。<br>
     * 必要に応じてオーバライドして実装を行います。<br>
     * 本クラスでは空文字を返します。
     *
     * @return 端末ID
     */
    @Override
    public String getTerminalId() {
        // The empty string is the default terminal ID, returned until a subclass overrides this.
        return "";
    }

    /**
     * アプリケーションバージョンを表す文字列を取得します。<br>
     * 必要に応じてオーバライドして実装を行います。<br>
     * 本クラスでは空文字を返します。
     *
     * @return アプリケーションバージョン名
     */
    @Override
    public String getApplicationVersionName() {
        // Returns an empty string unless a subclass overrides it.
        return "";
    }

    /**
     * cookie情報に保持されたOAuthトークンをセットします。<br>
     * このクラスでは何もしません。
     *
     * @param topUrl cookieを読むURL
     * @param melvozaOAuthCookieKey OAuthトークンを持つcookieのキー
     */
    @Override
    public void setOAuthTokenForCookie(String topUrl, String melvozaOAuthCookieKey) {
    }

    /**
     * ローカルのvisitorNoを取得します。<br>
     *
     * @return persistされたvisitorNo
     */
    @Override
    public Long getVisitorNo() {
        // Returns null here; persistVisitorNo in this class stores nothing.
        return null;
    }

    /**
     * 現在のアカウント状態を返却します。<br>
     *
     * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager#getMode()
     *
     * @return AccountMode モード
     */
    @Override
    public AccountMode getMode() {
        // Returns null here, so every getMode() == AccountMode.AMEBAMODE test in this class is
        // false unless a subclass overrides it. No Authorization header is sent then, and the
        // token check in checkOAuthAndSendRequestInternal only runs for a null url.
        return null;
    }

    /**
     * ローカルのvisitorNoを設定します。<br>
     *
     *
     * @param visitorNo
     *            visitorNo
     */
    public void persistVisitorNo(Long visitorNo) {

    }

    /**
     * 現在のアカウント状態を設定します。<br>
     *
     * @param mode
     *            mode
     */
    public void persistMode(AccountMode mode) {

    }

    /**
     * 指定インタフェースを実装したプロキシオブジェクトを作成します。
     *
     * @param <T> RPC用インタフェース
     * @param interfaceClass RPC用インタフェース
     * @param serverUrl サーバURL
     * @param bOfflineRetry trueの場合はリトライキューに格納
     * @param bAuth trueの場合はOAuth認証を行う
     * @param listener リクエストリスナー
     * @return プロキシオブジェクト
     */
    protected <T> T createRPCProxyInternal(Class<T> interfaceClass,
            String serverUrl, boolean bOfflineRetry,
            boolean bAuth, MelvozaOAuthRequestListener listener) {

        // The proxy uses the interface's own class loader and implements only that interface. The
        // cast is unchecked because newProxyInstance returns Object.
        @SuppressWarnings("unchecked")
        T proxy = (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(),
                new Class<?>[] { interfaceClass }, new RPCProxyInvocationHandler(
                        serverUrl, this, bOfflineRetry, bAuth, listener));
        return proxy;
    }

    /**
     * OAuthサーバよりOAuthトークン情報を取得します。
     */
    protected void sendOAuthTokenGetRequest(Map<String, String> parameterMap) {

        // Blocking POST on the calling thread; it is used both for the code exchange and for
        // refresh.
        String url = MelvozaOAuthConst.OAUTH_TOKEN_URL;
        PostMethod method = new PostMethod(url);
        try {
            HttpClient httpClient = createHttpClient();
            method.addRequestHeader("User-Agent", MelvozaOAuthConst.USER_AGENT);
            method.addParameters(convertParameterMapToNameValuePairArray(parameterMap));

            // HttpClient throws IOException for transport failures, and the catch below wraps it.
            httpClient.executeMethod(method);
            int responseCode = method.getStatusCode();
            if (responseCode == 200) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) JSON.decode(method.getResponseBodyAsString());
                String accessToken = ClassUtil.adjustObjectType(map.get("access_token"), String.class);
                String refreshToken = ClassUtil.adjustObjectType(map.get("refresh_token"), String.class);
                // expires_in is in seconds and becomes an absolute time in milliseconds. For
                // example, expires_in 3600 at now = 1,000,000 gives 3,600,000 + 1,000,000 =
                // 4,600,000.
                long expire = ClassUtil.adjustObjectType(map.get("expires_in"), Long.class) * 1000L
                        + System.currentTimeMillis();
                setOAuthToken(new MelvozaOAuthToken(accessToken, refreshToken, expire));

            }
            else if (responseCode == 401) {

                // refreshOAuthToken depends on this exception type to tell a rejected refresh
                // token apart from other failures.
                throw new UnauthorizedException("unauthorized");

            }
            else {
                // Any status other than 200 or 401 gives BadResponseCodeException with the code.
                // Unchecked exceptions like this one pass through the IOException catch.
                throw new BadResponseCodeException(responseCode);
            }
        }
        catch (IOException e) {
            throw new ServerCallException("server call failure: url=" + url, e);
        }
        finally {
            // Releases the connection on every path, including after a thrown exception.
            method.releaseConnection();
        }
    }

    /**
     * ログアウト処理を行います。
     */
    protected abstract void doLogout();

    /**
     * オフラインリクエスト管理クラスを取得します。<br/>
     *
     * @return オフラインリクエスト管理クラス
     */
    protected abstract MelvozaOAuthOfflineManager getOfflineManager();

    /**
     * OAuthのトークンをリフレッシュします。
     */
    protected void refreshOAuthToken() {

        // refresh_token grant using the refresh token currently stored.
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("grant_type", "refresh_token");
        parameterMap.put("client_id", clientId);
        parameterMap.put("client_secret", clientSecret);
        // Requires a stored token: this line runs before the try, so a null token ends in
        // NullPointerException, not UnauthorizedException.
        parameterMap.put("refresh_token", getOAuthToken().getRefreshToken());
        try {

            sendOAuthTokenGetRequest(parameterMap);

        }
        catch (UnauthorizedException e) {

            // A 401 from the token endpoint means the refresh token was refused. The stored token
            // is deleted before rethrowing, so isAvailableOAuthToken then returns false.
            deleteOAuthToken();
            throw e;

        }
        catch (Exception e) {

            // Other failures, such as IO errors or unexpected codes, keep the stored token but are
            // still reported as UnauthorizedException.
            throw new UnauthorizedException(e);

        }
    }

    /**
     * OAuthのトークン情報を設定します。
     *
     * @param token OAuthのトークン
     */
    protected abstract void setOAuthToken(MelvozaOAuthToken token);

    /**
     * ログインユーザのアメーバ IDを永続化します。
     *
     * @param melvozaId アメーバ ID
     */
    protected abstract void persistLoginUserMelvozaId(String melvozaId);

    /**
     * HttpClientの生成を行います。
     */
    protected HttpClient createHttpClient() {

        // Each call builds a new connection manager, so connections are not reused between
        // requests; it closes its connection on release. Timeout setters apply to clients created
        // afterwards.
        HttpConnectionManagerParams httpParams = new HttpConnectionManagerParams();
        // Timeouts are read when the client is built, so each request uses the values set at that
        // moment.
        httpParams.setConnectionTimeout(getConnectionTimeout());
        httpParams.setSoTimeout(getSocketTimeout());
        HttpConnectionManager manager = new SimpleHttpConnectionManager(true);
        manager.setParams(httpParams);

        HttpClient httpClient = new HttpClient(manager);
        // UTF-8 for the HTTP element charset, which HttpClient uses for headers and the request
        // line.
        httpClient.getParams().setHttpElementCharset("UTF-8");

        return httpClient;
    }

    /**
     * Parameter Mapをクエリ文字列に変換します。
     *
     * @param parameterMap Parameter Map
     * @return クエリ文字列
     */
    protected String convertParameterMapToString(Map<String, String> parameterMap) {

        // Values are not URL-encoded here, and entries with a null value are skipped. For example,
        // a=1, b=null, c=x is joined as "a=1&c=x", in the map's iteration order. An empty map
        // gives "".
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> entry : parameterMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }

            if (sb.length() != 0) {
                sb.append("&");
            }

            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }

        return sb.toString();
    }

    /**
     * Parameter Mapを<code>NameValuePair</code>配列に変換します。
     *
     * @param parameterMap Parameter Map
     * @return NameValuePair配列
     */
    protected NameValuePair[] convertParameterMapToNameValuePairArray(Map<String, String> parameterMap) {

        // Entries with null values are dropped, so an empty or all-null map gives an empty array
        // and nothing is sent. The order follows the map's iteration order.
        List<NameValuePair> nvpList = new ArrayList<NameValuePair>(parameterMap.size());
        for (Entry<String, String> entry : parameterMap.entrySet()) {
            if (entry.getValue() != null) {
                nvpList.add(new NameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return nvpList.toArray(new NameValuePair[0]);
    }

    /**
     * OAuthの認証チェックを行った後、リクエストを送信します。<br/>
     *
     * @param url url
     * @param httpMethod httpMethod
     * @param parameterMap parameterMap
     * @param fileParameterMap fileParameterMap
     * @param inputDto inputDto
     * @param bOfflineRetry trueの場合はオフライン時にリトライキューに格納
     * @param listener listener
     * @param responseConverter responseConverter
     */
    protected void checkOAuthAndSendRequest(
            String url,
            int httpMethod,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap,
            RPCInputDto inputDto,
            boolean bOfflineRetry,
            MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {
        // Passes every argument through unchanged.
        checkOAuthAndSendRequestInternal(url, httpMethod, parameterMap, fileParameterMap,
                inputDto, bOfflineRetry, listener, responseConverter);
    }

    /**
     * checkOAuthAndSendRequestの内部処理です。<br/>
     *
     * @param url url
     * @param httpMethod httpMethod
     * @param parameterMap parameterMap
     * @param fileParameterMap fileParameterMap
     * @param inputDto inputDto
     * @param bOfflineRetry trueの場合はオフライン時にリトライキューに格納
     * @param listener listener
     * @param responseConverter responseConverter
     */
    protected void checkOAuthAndSendRequestInternal(
            String url,
            int httpMethod,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap,
            RPCInputDto inputDto,
            boolean bOfflineRetry,
            MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {
        // The request is captured first so the offline queue and MelvozaOAuthRequestInfoHolder can
        // keep it for later sending.
        MelvozaOAuthRequestInfo requestInfo = new MelvozaOAuthRequestInfo(this,
                url, httpMethod, parameterMap, fileParameterMap,
                inputDto, listener, responseConverter);
        // These checks run on the caller's thread. Any exception among them reaches the listener,
        // and the request is not sent.
        try {

            // The offline check comes first, so while offline the caller gets
            // OfflineServerCallException even when the token is also unusable.
            if (!isOnline()) {
                if (bOfflineRetry && getOAuthToken() != null) {
                    // Queued only when offline retry was asked for and a token exists. Either way
                    // the listener receives the exception on the next line.
                    getOfflineManager().registRequestInfo(requestInfo);
                }
                throw new OfflineServerCallException("offline server call");
            }

            // When AUTH_DISPLAY_VISIBLE is true, a request with a URL and an unusable token fails
            // at once and no display is shown. isAvailableOAuthToken may refresh the token over
            // the network at this point.
            if (MelvozaOAuthConst.AUTH_DISPLAY_VISIBLE && url != null
                    && !isAvailableOAuthToken()) {
                throw new UnauthorizedException("unauthorized");
            }

            // Reached when AUTH_DISPLAY_VISIBLE is false or the url is null. Either a null url, as
            // with login, or AMEBAMODE makes an unusable token park the request and show the
            // authorize display.
            if (url == null || getMode() == AccountMode.AMEBAMODE) {
                if (!isAvailableOAuthToken()) {
                    // The request is stored under a key and handed to showOAuthAuthorizeDisplay.
                    // The listener is not called now.
                    long key = MelvozaOAuthRequestInfoHolder.getInstance().regist(requestInfo);
                    showOAuthAuthorizeDisplay(key);
                    return;
                }
            }
        }
        catch (Exception e) {
            callListenerOnFailure(listener, e);
            return;
        }

        // Outside the try: sendRequest starts a worker thread, and failures after that point reach
        // the listener from sendRequestInternal.
        sendRequest(requestInfo);
    }

    /**
     * OAuthの認証チェックを行わずにリクエストを送信します。<br/>
     *
     * @param url url
     * @param httpMethod httpMethod
     * @param parameterMap parameterMap
     * @param fileParameterMap fileParameterMap
     * @param inputDto inputDto
     * @param listener listener
     * @param responseConverter responseConverter
     */
    protected void sendRequestWithoutAuthority(
            String url,
            int httpMethod,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap,
            RPCInputDto inputDto,
            MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter) {

        // final so the anonymous Runnable below can capture it.
        final MelvozaOAuthRequestInfo requestInfo = new MelvozaOAuthRequestInfo(this,
                url, httpMethod, parameterMap, fileParameterMap,
                inputDto, listener, responseConverter);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // A null url only replays the offline queue, and this listener is not called at
                // all on this path.
                if (requestInfo.url == null) {
                    retryOfflineRequest();
                }
                else {
                    boolean isRetry = false;
                    boolean isAuth = false;
                    sendRequestInternal(requestInfo, isRetry, isAuth);
                }
            }
        }).start();
    }

    /**
     * 引数のrequestInfoに基づきリクエストを送信します。<br/>
     *
     * @param requestInfo
     *            リクエスト情報
     */
    protected void sendRequestInternal(MelvozaOAuthRequestInfo requestInfo,
            boolean isRetry, boolean isAuth) {

        // リクエストを送信する前にオフラインキューが存在したらリトライする
        if (isAuth) {
            // Replays queued offline requests on this worker thread and blocks until the offline
            // manager reports that it is done. It is skipped when a replay is already running, and
            // unauthenticated requests never trigger it.
            retryOfflineRequest();
        }

        // HttpMethodの取得
        HttpMethod method;
        // The codes are GET 1, POST 2, PUT 3 and DELETE 4. Any other value falls through to POST.
        if (requestInfo.httpMethod == HTTP_METHOD_GET) {
            method = new GetMethod(requestInfo.url);
        }
        else if (requestInfo.httpMethod == HTTP_METHOD_PUT) {
            method = new PutMethod(requestInfo.url);
        }
        else if (requestInfo.httpMethod == HTTP_METHOD_DELETE) {
            method = new DeleteMethod(requestInfo.url);
        }
        else {
            method = new PostMethod(requestInfo.url);
        }
        // UTF-8 for form parameters and string bodies the method encodes. Multipart file parts use
        // their own charset below.
        method.getParams().setContentCharset("UTF-8");
        try {

            // HTTPヘッダの設定
            HttpClient httpClient = createHttpClient();
            method.addRequestHeader("User-Agent", MelvozaOAuthConst.USER_AGENT);
            // True only when the request host matches the host of
            // MelvozaSPRPCConst.MELVOZA_SP_SERVER_URL.
            boolean isSpServer = isSp(requestInfo.url);
            if (isSpServer && getCredential() != null) {
                // The credential goes only to that server's host, URL-encoded as UTF-8. With the
                // default getCredential, which returns null, no header is added.
                method.addRequestHeader("AMEBASP_CREDENTIAL", URLEncoder.encode(getCredential(), "UTF-8"));
            }
            // The token is sent only on authenticated requests in AMEBAMODE. The token is looked
            // up twice, so both reads must return it.
            if (isAuth && getMode() == AccountMode.AMEBAMODE) {
                // OAuthトークンがあればリクエストに持たせる
                if (getOAuthToken() != null) {
                    method.addRequestHeader("Authorization", "OAuth " + getOAuthToken().getAccessToken());
                }
            }

            // リクエストデータの設定
            RPCSerializer rpcSerializer = null;
            // An inputDto takes precedence over the parameter and file maps, which are not sent.
            // The PostMethod cast needs httpMethod POST, which every RPC path in this class
            // passes.
            if (requestInfo.inputDto != null) {
                if (isAuth) {
                    // The scope header is left out only when the account is in NONMEMBERMODE and
                    // the target is the SP server host.
                    if ((getMode() != AccountMode.NONMEMBERMODE) || !isSpServer) {
                        method.addRequestHeader(KEY_OAUTH_SCOPE, getScope());
                    }
                }
                rpcSerializer = new JsonRPCSerializer();

                PostMethod postMethod = (PostMethod) method;
                // The whole serialized JSON-RPC body is buffered in memory before sending. The
                // body's content type comes from the serializer.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    rpcSerializer.inputDtoToOutputStream(requestInfo.inputDto, os);
                    postMethod.setRequestEntity(new ByteArrayRequestEntity(os.toByteArray(),
                            rpcSerializer.getContentType()));
                }
                finally {
                    IOUtils.closeQuietly(os);
                }
            }
            else if (requestInfo.httpMethod == HTTP_METHOD_POST) {

                PostMethod postMethod = (PostMethod) method;
                // A null file map means a plain form POST. A non-null one, even an empty one,
                // produces a multipart body.
                if (requestInfo.fileParameterMap == null) {
                    // ファイルなしの場合は通常のPOSTパラメータとして送信
                    if (requestInfo.parameterMap != null) {
                        postMethod.addParameters(convertParameterMapToNameValuePairArray(requestInfo.parameterMap));
                    }
                }
                else {
                    // Part群の設定
                    List<Part> part_list = new ArrayList<Part>();

                    // 標準値
                    String filePartName = FILEPART_NAME_DEFAULT;
                    String filePartContentType = "application/octet-stream";
                    // Defaults used unless the parameter map carries overriding control keys.
                    String filePartCharset = "ISO-8859-1";

                    if (requestInfo.parameterMap != null) {
                        // パラメータ内から独自パラメータを抽出
                        for (String key : requestInfo.parameterMap.keySet()) {
                            if (KEY_FILEPART_NAME.equals(key)) {
                                filePartName = new String(requestInfo.parameterMap.get(key).toString());
                            }
                            else if (KEY_FILEPART_CONTENT_TYPE.equals(key)) {
                                filePartContentType = new String(requestInfo.parameterMap.get(key).toString());
                            }
                            else if (KEY_FILEPART_CHARSET.equals(key)) {
                                filePartCharset = new String(requestInfo.parameterMap.get(key).toString());
                            }
                        }

                        // POST送信からは外すパラメータ
                        requestInfo.parameterMap.remove(KEY_FILEPART_NAME);
                        // Removed from requestInfo's map so they are not sent as string parts.
                        // This changes that map in place.
                        requestInfo.parameterMap.remove(KEY_FILEPART_CONTENT_TYPE);
                        requestInfo.parameterMap.remove(KEY_FILEPART_CHARSET);

                        // 文字列パラメータのPart要素
                        for (Entry<String, String> entry : requestInfo.parameterMap.entrySet()) {
                            // The value under this key is a local file path. It is not sent as
                            // text; the file is attached as a FilePart below.
                            if ("MULTIPART_REQUEST_FILEPATH".equals(entry.getKey())) {
                                // ファイルは別のPart要素で追加
                                continue;
                            }
                            if (entry.getValue() != null) {
                                part_list.add(new StringPart(entry.getKey(),
                                        entry.getValue(), "UTF-8"));
                            }
                        }

                        // ファイルのPart要素
                        String filepath = requestInfo.parameterMap.get("MULTIPART_REQUEST_FILEPATH");
                        if (filepath != null) {
                            // The FilePart constructor opens the file path. A missing file throws
                            // FileNotFoundException, which the outer catch reports to the
                            // listener.
                            File file = new File(filepath);
                            part_list.add(new FilePart(filePartName, file,
                                    filePartContentType, filePartCharset));
                        }
                    }

                    if (requestInfo.fileParameterMap != null) {
                        // byte配列のファイルPart要素
                        for (Entry<String, byte[]> entry : requestInfo.fileParameterMap.entrySet()) {
                            if (entry.getValue() != null) {
                                // Each map key becomes the part's file name, and every part shares
                                // the field name filePartName. For example, entries a.png and
                                // b.png give two "dataFile" parts with those two file names.
                                String entryFileName = entry.getKey();
                                Part part = new FilePart(filePartName,
                                        new ByteArrayPartSource(entryFileName, entry.getValue()),
                                        filePartContentType, filePartCharset);
                                part_list.add(part);
                            }
                        }
                    }

                    // 上記で生成したPart要素群を設定
                    postMethod.setRequestEntity(new MultipartRequestEntity(
                            part_list.toArray(new Part[0]),
                            postMethod.getParams()));
                }
            }
            else if (requestInfo.httpMethod == HTTP_METHOD_PUT) {
                // For PUT, the parameters win: if parameterMap is non-null, the file bytes are not
                // sent. Only the first non-null byte array found in map order is used, as a raw
                // body with no content type set.
                if (requestInfo.parameterMap != null) {
                    String entityString = EncodingUtil.formUrlEncode(
                            convertParameterMapToNameValuePairArray(requestInfo.parameterMap), "utf-8");
                    StringRequestEntity entity = new StringRequestEntity(entityString,
                            "application/x-www-form-urlencoded", "utf-8");
                    ((PutMethod) method).setRequestEntity(entity);
                }
                else if (requestInfo.fileParameterMap != null && !requestInfo.fileParameterMap.isEmpty()) {
                    PutMethod putMethod = (PutMethod) method;
                    for (Entry<String, byte[]> entry : requestInfo.fileParameterMap.entrySet()) {
                        if (entry.getValue() != null) {
                            putMethod.setRequestEntity(new ByteArrayRequestEntity(entry.getValue()));
                            break;
                        }
                    }
                }
            }
            else if (requestInfo.parameterMap != null) {

                // Only GET and DELETE reach here, so their parameters go into the query string.
                method.setQueryString(convertParameterMapToNameValuePairArray(requestInfo.parameterMap));
            }

            // リクエストの送信
            if (requestInfo.inputDto == null) {
                // The RPC method name is added to the log line only when the request has an
                // inputDto.
                debugLog("[req]" + requestInfo.url);
            }
            else {
                debugLog("[req]" + requestInfo.url
                        + "\t<" + requestInfo.inputDto.methodName + ">");
            }

            // Blocking call on this worker thread, bounded by the connection and socket timeouts
            // set in createHttpClient.
            httpClient.executeMethod(method);
            if (requestInfo.inputDto == null) {
                debugLog("[res]" + requestInfo.url);
            }
            else {
                debugLog("[res]" + requestInfo.url
                        + "\t<" + requestInfo.inputDto.methodName + ">");
            }

            // レスポンスコードの確認
            int responseCode = method.getStatusCode();
            // Only 200 counts as success; any other code, even another 2xx, is an error.
            if (responseCode != 200) {

                if (responseCode == 401) {

                    // A retried request or an unauthenticated one fails at once. This caps
                    // refresh-and-retry at one attempt and avoids an endless loop.
                    if (isRetry || !isAuth) {
                        throw new UnauthorizedException("unauthorized");
                    }

                    boolean bRetry = true;
                    try {
                        // Refreshes synchronously here. Any failure, including a 401 that deletes
                        // the token, stops the retry.
                        refreshOAuthToken();
                    }
                    catch (Exception e) {
                        bRetry = false;
                        if (log.isDebugEnabled()) {
                            log.debug("トークン情報のリフレッシュに失敗しました。", e);
                        }
                    }

                    // After a failed refresh, AUTH_DISPLAY_VISIBLE turns the 401 into
                    // UnauthorizedException. Otherwise the request is parked in
                    // MelvozaOAuthRequestInfoHolder, the authorize display is shown under the
                    // returned key, and the listener is not called.
                    if (bRetry) {
                        // retry
                        sendRequestInternal(requestInfo, true, isAuth);
                    }
                    else if (MelvozaOAuthConst.AUTH_DISPLAY_VISIBLE) {
                        throw new UnauthorizedException("unauthorized");
                    }
                    else {
                        long key = MelvozaOAuthRequestInfoHolder.getInstance().regist(requestInfo);
                        showOAuthAuthorizeDisplay(key);
                    }
                    // The retry reports to the listener itself, so this call must not read the
                    // response. The finally still releases this call's connection.
                    return;
                }
                else {
                    // Non-401 errors go to the listener through the catch below.
                    throw new BadResponseCodeException("bad responseCode:" + responseCode, responseCode);
                }
            }

            // レスポンスデータの受取
            if (requestInfo.inputDto != null) {
                // rpcSerializer is non-null here, because the same inputDto test created it before
                // sending.
                InputStream inputStream = method.getResponseBodyAsStream();
                // The serializer turns the JSON-RPC response stream into a result object.
                Object responseObject = rpcSerializer.handleRPCResponseInputStream(inputStream);

                if (requestInfo.listener != null) {
                    if (responseObject != null) {
                        // When the listener's type argument for MelvozaOAuthRequestListener can be
                        // found, it is used to convert the decoded RPC result. A null result is
                        // passed on as it is.
                        Type type = ClassUtil.getGenericType(
                                requestInfo.listener.getClass(),
                                MelvozaOAuthRequestListener.class);
                        if (type != null) {
                            responseObject = ClassUtil.adjustObjectType(responseObject, type);
                        }
                    }

                    // With a null listener, the RPC response is still read and decoded but thrown
                    // away.
                    callListenerOnSuccess(requestInfo.listener, responseObject);
                }
            }
            else {
                // The body is read as a string even when no listener will receive it.
                String response = method.getResponseBodyAsString();

                if (requestInfo.listener != null) {
                    Object responseObject = null;
                    if (requestInfo.responseConverter != null) {
                        // Without a converter, the listener gets null even when the response has a
                        // body.
                        responseObject = requestInfo.responseConverter.convert(response);
                    }
                    callListenerOnSuccess(requestInfo.listener, responseObject);
                }
            }
        }
        catch (Throwable e) {
            // Every Throwable, including Errors, is caught. With no listener, the failure is
            // dropped without logging.
            if (requestInfo.listener != null) {
                Throwable exception;
                if (!(e instanceof ServerCallException)) {
                    // Errors that are not ServerCallException are wrapped with the URL;
                    // ServerCallException instances are passed on as they are.
                    exception = new ServerCallException("server call failure: url=" + requestInfo.url, e);
                }
                else {
                    exception = e;
                }

                callListenerOnFailure(requestInfo.listener, exception);
            }
        }
        finally {
            // Runs on every path, including after a 401 retry.
            method.releaseConnection();
        }
    }

    /**
     * AMEBASP_CREDENTIALヘッダに付与する認証文字列を返します。<br>
     * 返された文字列はURLエンコードされて付与されます。
     *
     * @return 認証文字列
     */
    protected String getCredential() {
        // The default null means no AMEBASP_CREDENTIAL header is ever sent unless a subclass
        // overrides this.
        return null;
    }

    /**
     * MelvozaSPサーバのurlかどうか判定します。<br>
     *
     * @param url
     *            リクエスト先URL
     * @return 判定結果boolean
     */
    protected boolean isSp(String url) {
        try {
            String spHost = new URL(MelvozaSPRPCConst.MELVOZA_SP_SERVER_URL).getHost();
            String targetHost = new URL(url).getHost();
            return targetHost.equals(spHost);
        }
        catch (Exception e) {
            // A null or malformed URL counts as not the SP server instead of throwing.
            return false;
        }
    }

    /**
     * オフライン時に保存している処理のリトライを行います。
     */
    protected void retryOfflineRequest() {
        // リトライ中の再帰的なリトライを防ぐ
        if (!isOfflineRetrying) {
            // While the flag is set, any other retryOfflineRequest call returns at once without
            // replaying.
            isOfflineRetrying = true;
            try {
                getOfflineManager().retryOfflineRequest(this);
                // Blocks the calling thread until the offline manager reports that the replay is
                // complete.
                getOfflineManager().waitForRetryComplete();
            }
            finally {
                // The flag is cleared even if the replay throws, so later requests can still
                // trigger a replay.
                isOfflineRetrying = false;
            }
        }
    }

    /**
     * RPCの入力dtoを生成します。
     *
     * @param methodName メソッド名
     * @param args 引数
     * @return 入力dto
     */
    protected RPCInputDto createRPCInputDto(String methodName, Object... args) {

        // A null args array becomes an empty one. For example, passing (Object[]) null gives args
        // of length 0, so the serializer always gets an array.
        RPCInputDto inputDto = new RPCInputDto();
        inputDto.methodName = methodName;
        inputDto.args = args;
        if (inputDto.args == null) {
            inputDto.args = new Object[0];
        }

        return inputDto;
    }

    /**
     * デバックログの出力を行います。
     *
     * @param msg メッセージ
     */
    protected void debugLog(String msg) {
        // The caller builds the message string before this check, even when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug(msg);
        }
    }

    /**
     * ログインユーザのプロフィール取得結果を受け取るリスナーです。
     */
    public static class GetLoginUserProfileListener implements MelvozaOAuthRequestListener<ProfileDto> {

        /**
         * Written on the listener's thread and read in setOAuthTokenByCode after the latch wait,
         * which makes the write visible.
         */
        public ProfileDto result = null;

        /**
         * Non-null after onFailure, or after setOAuthTokenByCode records an interrupt during the
         * wait.
         */
        public Throwable exception = null;

        /** CountDownLatch */
        private final CountDownLatch latch;

        /**
         * インスタンスを構築します。
         *
         * @param _latch CountDownLatch
         */
        public GetLoginUserProfileListener(CountDownLatch _latch) {
            // The latch must have a count of 1: only one of onSuccess or onFailure is expected,
            // and either one releases the waiter.
            this.latch = _latch;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSuccess(ProfileDto data) {
            // CountDownLatchの解除を行う
            this.result = data;
            // The result is stored before countDown so the waiting thread sees it once await
            // returns.
            this.latch.countDown();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFailure(Throwable t) {
            // CountDownLatchの解除を行う
            this.exception = t;
            // The error is stored before countDown so setOAuthTokenByCode sees it and deletes the
            // token.
            this.latch.countDown();
        }
    }
}
