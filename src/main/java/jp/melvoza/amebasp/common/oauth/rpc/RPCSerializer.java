/*
 * Contract for writing an RPC call into a request body, reading the response body into a result,
 * and reporting the content type.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.io.InputStream;
import java.io.OutputStream;

public interface RPCSerializer {

    public String getContentType();

    public void inputDtoToOutputStream(RPCInputDto dto, OutputStream os);

    public Object handleRPCResponseInputStream(InputStream is);

}
