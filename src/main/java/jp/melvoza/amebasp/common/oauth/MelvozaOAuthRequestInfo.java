/*
 * Immutable bundle of everything needed to send one request later: the manager that sends it, the
 * URL, an int HTTP method code, text and file parameters, the RPC call, the listener and the
 * response converter. Each field is final and set once in the constructor. The maps are stored as
 * passed, not copied, so later changes by the caller show through.
 */
package jp.melvoza.amebasp.common.oauth;

import java.util.Map;

import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;

/**
 * 送信するリクエストの情報です。ログイン画面の表示中やオフライン時に保持しておき、後で送信します。
 */
public class MelvozaOAuthRequestInfo {

    public final MelvozaOAuthManager oauthManager;

    public final String url;

    public final int httpMethod;

    public final Map<String, String> parameterMap;

    public final Map<String, byte[]> fileParameterMap;

    public final RPCInputDto inputDto;

    public final MelvozaOAuthRequestListener listener;

    public final MelvozaOAuthResponseConverter responseConverter;

    public MelvozaOAuthRequestInfo(MelvozaOAuthManager oauthManager, String url, int httpMethod,
            Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap, RPCInputDto inputDto,
            MelvozaOAuthRequestListener listener, MelvozaOAuthResponseConverter responseConverter) {
        this.oauthManager = oauthManager;
        this.url = url;
        this.httpMethod = httpMethod;
        this.parameterMap = parameterMap;
        this.fileParameterMap = fileParameterMap;
        this.inputDto = inputDto;
        this.listener = listener;
        this.responseConverter = responseConverter;
    }
}
