package com.uu.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uu.stub.ReplacementServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserRequestTest {

    private String baseUrl;

    private final UserRequest service = new UserRequest() {
        @Override
        protected boolean isAuthorized() {
            return false;
        }

        @Override
        protected String getBaseUrl() {
            return baseUrl;
        }
    };

    @Before
    public void startServer() throws Exception {
        baseUrl = ReplacementServer.start(0);
    }

    private RequestContentResult<JSONObject> login(final String userId, final String password) {
        RequestContentResult<JSONObject> result = new RequestContentResult<JSONObject>();
        service.executeContentRequest(new IContentStringRequest<JSONObject>() {
            @Override
            public JSONObject parseResponse(int code, String content) throws Exception {
                return new JSONObject(content);
            }

            @Override
            public RequestInfo createRequestInfo() {
                RequestInfo info = new RequestInfo();
                info.setUrl(service.getBaseUrl() + "/oauth/2.0/token");
                info.setMethod(2);
                List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("client_id", "app"));
                form.add(new BasicNameValuePair("client_secret", "secret"));
                form.add(new BasicNameValuePair("grant_type", "password"));
                form.add(new BasicNameValuePair("userid", userId));
                form.add(new BasicNameValuePair("password", password));
                info.setParams(form);
                info.setHeaders(service.addDefaultHeaders(null));
                return info;
            }
        }, result);
        return result;
    }

    @Test
    public void postsAFormAndReadsTheReplyItsErrorsAndItsStatus() throws Exception {
        RequestContentResult<JSONObject> ok = login("10001", "secret1");
        assertEquals(200, ok.getResultCode().getCode());
        assertEquals("10001", ok.getContent().getString("userid"));
        assertFalse(ok.getContent().getString("access_token").isEmpty());
        assertNull(ok.getUnprocessableEntity());

        RequestContentResult<JSONObject> reported = login("10002", "secret2");
        assertTrue(reported.getResultCode().isUnprocessableEntity());
        UnprocessableEntity.Error error = reported.getUnprocessableEntity().getErrors()[0];
        assertTrue(error.isValid());
        assertEquals("access", error.getField());
        assertEquals("reported", error.getCode());

        RequestContentResult<JSONObject> wrong = login("10001", "nope");
        assertEquals(403, wrong.getResultCode().getCode());
        assertFalse(wrong.getResultCode().isUnprocessableEntity());
    }

    @Test
    public void aFailedConnectionStillGivesAResultCode() {
        baseUrl = "http://127.0.0.1:1";
        RequestContentResult<JSONObject> result = login("10001", "secret1");
        assertEquals(-1, result.getResultCode().getCode());
        assertNull(result.getContent());
    }
}
