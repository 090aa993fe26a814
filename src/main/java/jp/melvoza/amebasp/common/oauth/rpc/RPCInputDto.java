/*
 * Serializable RPC call of a method name and arguments; each argument must also be serializable
 * for the call to serialize.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.io.Serializable;

/**
 * RPCの呼び出し内容(メソッド名と引数)です。オフライン時はDBに保存されます。
 */
public class RPCInputDto implements Serializable {

    private static final long serialVersionUID = 1L;

    public String methodName;

    public Object[] args;
}
