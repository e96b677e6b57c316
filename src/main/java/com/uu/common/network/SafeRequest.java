package com.uu.common.network;

import com.uu.common.log.SimpleLog;
import com.uu.common.network.connect.ConnectionResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Runs requests synchronously: when execute returns, the result holds the reply's status, the
 * errors of a 422 reply and the parsed content.
 */
public class SafeRequest {

    public void executeRequest(IRequest request, RequestResult result) {
        HttpURLConnection connection = null;
        try {
            connection = request.createRequestInfo().send();
            int code = connection.getResponseCode();
            byte[] body = new ConnectionResult(connection, code).getBytes();
            result.resultCode = new ResultCode(code);
            if (result.resultCode.isUnprocessableEntity()) {
                result.unprocessableEntity = new UnprocessableEntity(new String(body, "UTF-8"));
            }
            if (result instanceof RequestContentResult) {
                ((RequestContentResult) result).content = request.parse(code, body);
            }
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            SimpleLog.error(SafeRequest.class.getName(), e.toString());
        }
    }

    public <T> void executeContentRequest(IContentStringRequest<T> request, RequestContentResult<T> result) {
        executeRequest(request, result);
    }

    /**
     * The headers every request of this kind carries; given null, a new list.
     */
    public ArrayList<Header> addDefaultHeaders(ArrayList<Header> headers) {
        return headers == null ? new ArrayList<Header>() : headers;
    }
}
