/*
 * Holds the RPC server base URL, read from a system property with a built-in default.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

/**
 * MelvozaSPサーバ(RPC)の設定値です。
 */
public class MelvozaSPRPCConst {

    private MelvozaSPRPCConst() {
    }

    /** MelvozaSPサーバのURL(末尾は"/") */
    public static String MELVOZA_SP_SERVER_URL = System.getProperty("melvoza.sp.url", "https://sp.melvoza.example/");
}
