/*
 * Declares what an app needs from the OAuth layer: token state, login and logout, request sending
 * and RPC proxies. The send methods return void and report through the listener passed with the
 * request, with the response shaped by a MelvozaOAuthResponseConverter. callListenerOnSuccess and
 * callListenerOnFailure deliver outcomes to a listener. MelvozaOAuthLoginActivity shows the order
 * a held request needs: setOAuthTokenByCode must succeed before sendRequest, otherwise
 * callListenerOnFailure passes the error to the request's listener.
 */
package jp.melvoza.amebasp.common.oauth;

import java.io.InputStream;
import java.util.Map;

import jp.melvoza.amebasp.common.game.AccountMode;

/**
 * アメーバOAuth管理のインタフェースです。<br>
 * トークンの保持、ログイン/ログアウト、OAuth認証付きのリクエスト送信を行います。
 */
public interface MelvozaOAuthManager {

    void login(MelvozaOAuthRequestListener<Void> listener);

    void logout(MelvozaOAuthRequestListener<Void> listener);

    void sendGetRequest(String url, Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    /**
     * The WithOfflineRetry and WithoutAuthority variants take the same parameters as the plain
     * method, so the behaviour is chosen by which method is called rather than by an argument.
     */
    void sendGetRequestWithOfflineRetry(String url, Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    void sendGetRequestWithoutAuthority(String url, Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    void sendPostRequest(String url, Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    void sendPostRequestWithOfflineRetry(String url, Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    void sendPostRequestWithoutAuthority(String url, Map<String, String> parameterMap,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    /**
     * Multipart and PUT bodies each come in a byte-array form and an InputStream form. The longer
     * multipart overloads also name the part, its content type and its charset.
     */
    void sendMultipartRequestByByteArray(String url, Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter);

    void sendMultipartRequestByByteArray(String url, Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap, String partName, String partContentType, String partCharset,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    void sendMultipartRequestByInputStream(String url, Map<String, String> parameterMap,
            Map<String, InputStream> fileParameterMap, MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter);

    void sendMultipartRequestByInputStream(String url, Map<String, String> parameterMap,
            Map<String, InputStream> fileParameterMap, String partName, String partContentType, String partCharset,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    void sendPutRequest(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter);

    void sendPutRequestByByteArray(String url, Map<String, String> parameterMap, byte[] byteData,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    void sendPutRequestByInputStream(String url, Map<String, String> parameterMap, InputStream inputStream,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter);

    void sendDeleteRequest(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener,
            MelvozaOAuthResponseConverter responseConverter);

    /**
     * The RPC arguments travel as Object varargs next to methodName, so their types are checked
     * only at run time. Here bOfflineRetry is a flag rather than a separate method name.
     */
    void sendRPCRequest(String url, String methodName, boolean bOfflineRetry,
            MelvozaOAuthRequestListener listener, Object... args);

    void sendRPCRequestWithoutAuthority(String url, String methodName,
            MelvozaOAuthRequestListener listener, Object... args);

    /**
     * 保持しておいたリクエスト情報を送信します。
     */
    void sendRequest(MelvozaOAuthRequestInfo requestInfo);

    void setOAuthClientInfo(String clientId, String clientSecret, String scope);

    String getClientId();

    String getClientSecret();

    String getScope();

    boolean isAvailableOAuthToken();

    /**
     * MelvozaOAuthLoginActivity calls this on a worker thread and treats any Throwable it throws
     * as a failed login.
     */
    void setOAuthTokenByCode(String code);

    /**
     * The login screen reads this once in onCreate as the first WebView page, after any client
     * settings from the Intent were applied through setOAuthClientInfo.
     */
    String getOAuthAuthorizeURL();

    int getConnectionTimeout();

    void setConnectionTimeout(int connectionTimeout);

    int getSocketTimeout();

    void setSocketTimeout(int socketTimeout);

    /**
     * Both methods take raw listeners. MelvozaOAuthLogoutActivity passes null as the result, and
     * the login screen calls callListenerOnFailure from a worker thread, so implementations cannot
     * assume the UI thread.
     */
    void callListenerOnSuccess(MelvozaOAuthRequestListener listener, Object result);

    void callListenerOnFailure(MelvozaOAuthRequestListener listener, Throwable t);

    <T> T createRPCProxy(Class<T> interfaceClass, String serverUrl, boolean bOfflineRetry,
            MelvozaOAuthRequestListener listener);

    <T> T createRPCProxyWithoutAuthority(Class<T> interfaceClass, String serverUrl,
            MelvozaOAuthRequestListener listener);

    /**
     * The key is a long, the same type as the request id that MelvozaOAuthLoginActivity reads from
     * its Intent.
     */
    void showOAuthAuthorizeDisplay(long key);

    String getTerminalId();

    String getApplicationVersionName();

    void setOAuthTokenForCookie(String topUrl, String melvozaOAuthCookieKey);

    Long getVisitorNo();

    /**
     * Returns one of three AccountMode values, one of which, UNDECIDEDMODE, means the mode is not
     * yet decided.
     */
    AccountMode getMode();

    /**
     * 保持しているOAuthトークンを取得します。保持していない場合はnullです。
     */
    MelvozaOAuthToken getOAuthToken();

    /**
     * 保持しているOAuthトークンを削除します。
     */
    void deleteOAuthToken();

    /**
     * サーバに接続可能かどうかを返却します。
     */
    boolean isOnline();

    /**
     * ログインユーザのアメーバIDを取得します。未ログインの場合はnullです。
     */
    String getLoginUserMelvozaId();
}
