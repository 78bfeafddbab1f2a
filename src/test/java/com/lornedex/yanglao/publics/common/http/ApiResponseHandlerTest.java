/*
 * Sends GET requests through ApiClient to the server StubHost starts and checks how
 * ApiResponseHandler reports each outcome: data passed to onSuccessData, the server's message
 * shown as a toast, or a connection-failure toast once the server is stopped. The helper get waits
 * until either data arrives or a toast appears.
 */
package com.lornedex.yanglao.publics.common.http;

import static org.junit.Assert.assertEquals;

import com.lornedex.stub.StubServer;
import com.lornedex.yanglao.publics.StubHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A request through ApiClient to the stub server, and the answer's envelope. */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseHandlerTest {
    private StubServer server;
    /**
     * Set by the anonymous handler in get; it is a field so both the lambda in waitFor and the
     * test methods can read it.
     */
    private JSONObject received;

    @Before
    public void startServer() throws Exception {
        server = StubHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void get(String url) throws Exception {
        ApiClient.getRequest(RuntimeEnvironment.getApplication(), url,
                new ApiResponseHandler(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onSuccessData(JSONObject data) {
                        received = data;
                    }
                });
        // The wait ends on whichever comes first, data or a toast, so one helper serves the
        // success and the failure cases alike.
        StubHost.waitFor(() -> received != null || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void code200ReachesOnSuccessData() throws Exception {
        get("http://203.0.113.10:10390/app/android/getVersioninfo");
        assertEquals(2, received.getJSONObject("data").getInt("build"));
    }

    @Test
    public void anotherCodeShowsTheServersMessage() throws Exception {
        get("http://203.0.113.10:10390/api/user/detail");
        assertEquals("用户未登录，请先登录或注册！", StubHost.toast());
    }

    @Test
    public void aDeadServerShowsTheConnectionFailure() throws Exception {
        // Stopping the server before the request makes the connection itself fail, so no answer
        // envelope is read.
        server.stop();
        get("http://203.0.113.10:10390/api/user/detail");
        assertEquals("连接服务器失败，请检查网络或稍后重试", StubHost.toast());
    }
}
