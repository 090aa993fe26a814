/*
 * Base class for RPC clients: it holds the OAuth manager and builds proxies for a service
 * interface whose endpoint URL comes from the interface's simple name. The three proxy factories
 * differ only in the offline-retry flag and in whether the manager's authorized or unauthorized
 * proxy path is used. runNeedLoginTask logs in first and runs the given task only after that
 * succeeds.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

/**
 * RPC通信クライアントの基底クラス。
 */
public abstract class AbstractMelvozaSPRPCClient {

    public final MelvozaOAuthManager oauthManager;

    public AbstractMelvozaSPRPCClient(MelvozaOAuthManager oauthManager) {
        this.oauthManager = oauthManager;
    }

    protected String getLoginUserMelvozaId() {
        return oauthManager.getLoginUserMelvozaId();
    }

    protected <T> T createRPCProxy(Class<T> clazz, MelvozaOAuthRequestListener<?> listener) {
        String rpcUrl = createURLFromTargetInterface(clazz);
        // Passing false turns offline retry off; createRPCProxyWithOfflineRetry is the same call
        // with true.
        return oauthManager.createRPCProxy(clazz, rpcUrl, false, listener);
    }

    protected <T> T createRPCProxyWithOfflineRetry(Class<T> clazz, MelvozaOAuthRequestListener<?> listener) {
        String rpcUrl = createURLFromTargetInterface(clazz);
        return oauthManager.createRPCProxy(clazz, rpcUrl, true, listener);
    }

    protected <T> T createRPCProxyWithoutAuthority(Class<T> clazz, MelvozaOAuthRequestListener<?> listener) {
        String rpcUrl = createURLFromTargetInterface(clazz);
        return oauthManager.createRPCProxyWithoutAuthority(clazz, rpcUrl, listener);
    }

    /**
     * The runnable runs only after login reports success. On failure it never runs, and the error
     * goes to the listener; with a null listener the failure is silently dropped.
     */
    protected void runNeedLoginTask(final MelvozaOAuthRequestListener<?> listener, final Runnable runnable) {
        oauthManager.login(new MelvozaOAuthRequestListener<Void>() {
            @Override
            public void onSuccess(Void t) {
                runnable.run();
            }

            @Override
            public void onFailure(Throwable e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * インターフェイスから該当機能へアクセスするためのRPC用URLの生成する。
     * 
     * @param clazz インターフェイス
     * @return RPC通信用URL
     */
    private String createURLFromTargetInterface(Class clazz) {
        // An empty simple name, as for an anonymous class, makes charAt(0) throw.
        String interfaceName = clazz.getSimpleName();
        // Only the first character is lowercased. For example, "UserService" becomes
        // MELVOZA_SP_SERVER_URL + "rpc/userService.json".
        String serviceName = Character.toString(Character.toLowerCase(interfaceName.charAt(0)));
        // A one-character name such as "A" yields just "a".
        if (interfaceName.length() > 1) {
            serviceName += interfaceName.substring(1);
        }
        return MelvozaSPRPCConst.MELVOZA_SP_SERVER_URL + "rpc/" + serviceName + ".json";
    }
}
