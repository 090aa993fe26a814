/*
 * Dynamic-proxy handler that turns each call on a service interface into an RPC request sent
 * through the OAuth manager, using the method name and the arguments. The URL, the flags and the
 * listener are fixed at construction. Results and errors reach the listener, never the caller.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RPCProxyInvocationHandler implements InvocationHandler {

    private static final Log log = LogFactory.getLog(RPCProxyInvocationHandler.class);

    protected final String url;
    protected final MelvozaOAuthManager oauthManager;
    protected final boolean isOfflineRetry;
    protected final boolean isNeedAuthority;
    protected final MelvozaOAuthRequestListener<?> listener;

    public RPCProxyInvocationHandler(String url,
                                     MelvozaOAuthManager oauthManager,
                                     boolean isOfflineRetry,
                                     boolean isNeedAuthority,
                                     MelvozaOAuthRequestListener<?> listener) {
        this.url = url;
        this.oauthManager = oauthManager;
        this.isOfflineRetry = isOfflineRetry;
        this.isNeedAuthority = isNeedAuthority;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (log.isDebugEnabled()) {
            log.debug("プロキシを使ってメソッドを呼び出します。");
        }
        String methodName = method.getName();
        // The offline-retry flag is passed only on the authorized path; the unauthorized call
        // ignores it.
        if (isNeedAuthority) {
            oauthManager.sendRPCRequest(url, methodName, isOfflineRetry, listener, args);
        } else {
            oauthManager.sendRPCRequestWithoutAuthority(url, methodName, listener, args);
        }
        // Always null, so proxied methods should be void or return a reference type. A primitive
        // return type makes the proxy throw NullPointerException when unboxing.
        return null;
    }
}
