/*
 * Encodes an RPC call as a JSON-RPC style request object and decodes the JSON response, turning
 * error objects into exceptions. Both directions use JSONIC with the default locale. Request ids
 * come from one counter shared by every instance. On a response, the error code and, for internal
 * errors, the data string choose which exception is thrown.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.LoginFailureException;
import jp.melvoza.amebasp.common.exception.NeedTakeoverException;
import jp.melvoza.amebasp.common.util.ClassUtil;

import lombok.SneakyThrows;

import net.arnx.jsonic.JSON;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsonRPCSerializer implements RPCSerializer {

    private static final Log log = LogFactory.getLog(JsonRPCSerializer.class);

    public static final String CONTENT_TYPE = "application/json";

    /**
     * Static and atomic, so ids are unique across all instances and threads: the first request
     * gets 1, the next 2, and so on.
     */
    protected static final AtomicLong sequence = new AtomicLong(1);
    /**
     * These codes are the standard JSON-RPC 2.0 error codes (parse error, invalid request, method
     * not found, invalid params, internal error).
     */
    public static final int ERROR_CODE_PARSE_ERROR = -32700;
    public static final int ERROR_CODE_INVALID_REQUEST = -32600;
    public static final int ERROR_CODE_METHOD_NOT_FOUND = -32601;
    public static final int ERROR_CODE_INVALID_PARAMS = -32602;
    public static final int ERROR_CODE_INTERNAL_ERROR = -32603;

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    @SneakyThrows
    public void inputDtoToOutputStream(RPCInputDto dto, OutputStream os) {
        JSON json = new JSON();
        json.setLocale(Locale.getDefault());
        // LinkedHashMap keeps the keys in the output in the order method, params, id.
        Map<String, Object> requestObj = new LinkedHashMap<String, Object>();
        requestObj.put("method", dto.methodName);
        requestObj.put("params", dto.args);
        requestObj.put("id", sequence.getAndIncrement());
        // With debug logging on, the JSON is pretty-printed to a string so it can be logged, then
        // written as UTF-8. Otherwise it is streamed straight to the output.
        if (log.isDebugEnabled()) {
            json.setPrettyPrint(true);
            String requestJson = json.format(requestObj);
            if (log.isDebugEnabled()) {
                log.debug("リクエストで送信するJSONの内容:" + requestJson);
            }
            os.write(requestJson.getBytes("UTF-8"));
        } else {
            json.format(requestObj, os);
        }
    }

    @Override
    @SneakyThrows
    public Object handleRPCResponseInputStream(InputStream is) {
        JSON json = new JSON();
        json.setLocale(Locale.getDefault());
        // A top-level value that is not a JSON object fails this cast with ClassCastException.
        Map result = (Map) json.parse(is);
        if (log.isDebugEnabled()) {
            log.debug("JSON形式のレスポンスの内容のMap:" + result);
        }
        // @SneakyThrows lets this checked IOException escape even though the interface method
        // declares no exceptions.
        if (result == null) {
            throw new IOException("レスポンスの内容が不正です。");
        }

        // With no "error" entry, or a null one, the "result" value is returned as is, and it may
        // itself be null.
        if (result.get("error") == null) {
            return result.get("result");
        }
        Map error = (Map) result.get("error");
        String errorMessage = ClassUtil.adjustObjectType(error.get("message"), String.class);
        int errorCode = ClassUtil.adjustObjectType(error.get("code"), Integer.class);
        switch (errorCode) {
            // For an internal error, the data string picks the exception by simple class name. For
            // example, data "LoginFailureException" throws LoginFailureException; any other data
            // gives a 500 BadResponseCodeException.
            case ERROR_CODE_INTERNAL_ERROR: {
                String errorDataStr = ClassUtil.adjustObjectType(error.get("data"), String.class);
                if (NeedTakeoverException.class.getSimpleName().equals(errorDataStr)) {
                    throw new NeedTakeoverException();
                }
                if (LoginFailureException.class.getSimpleName().equals(errorDataStr)) {
                    throw new LoginFailureException();
                }
                throw new BadResponseCodeException(errorMessage, HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
            // Request-side errors are reported as HTTP 400.
            case ERROR_CODE_PARSE_ERROR:
            case ERROR_CODE_INVALID_REQUEST:
            case ERROR_CODE_METHOD_NOT_FOUND:
            case ERROR_CODE_INVALID_PARAMS: {
                throw new BadResponseCodeException(errorMessage, HttpURLConnection.HTTP_BAD_REQUEST);
            }
        }
        // Any code not listed above is treated as an HTTP 500.
        throw new BadResponseCodeException(errorMessage, HttpURLConnection.HTTP_INTERNAL_ERROR);
    }
}
