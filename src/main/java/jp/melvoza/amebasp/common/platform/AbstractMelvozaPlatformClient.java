/*
 * Base class for platform API clients, holding the OAuth manager that subclasses use to send every
 * request; it is set once at construction.
 */
package jp.melvoza.amebasp.common.platform;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;

/**
 * MelvozaPlatformクライアントの基底クラス。
 */
public abstract class AbstractMelvozaPlatformClient {

    public final MelvozaOAuthManager oauthManager;

    public AbstractMelvozaPlatformClient(MelvozaOAuthManager oauthManager) {
        this.oauthManager = oauthManager;
    }
}
