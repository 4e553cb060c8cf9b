/*
 * Checks BillRequestHelper against a StubServer: each test logs in first, sends a request by its
 * code, and waits until the callback stores either the reply or the failure code in a field. The
 * helper and the two result fields belong to the test instance, and JUnit makes a new instance for
 * each test method, so results from one test do not leak into the next.
 */
package com.bratelio.cashier.infs;

import static com.bratelio.cashier.testing.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratelio.cashier.Applict;
import com.bratelio.cashier.bean.ResponseBean;
import com.bratelio.cashier.bean.UserInfo;
import com.bratelio.cashier.testing.Backend;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.ex.HttpException;

import java.util.List;

import callback.ResponseCallback;
import stubserver.StubServer;

/** What the network layer sends for a request code, and how each outcome reaches its callback. */
@RunWith(RobolectricTestRunner.class)
public class BillRequestHelperTest {
    private static StubServer server;
    /**
     * Set by onReqSuccess; each await polls it until the reply has arrived.
     */
    private ResponseBean reply;
    /**
     * Stays null unless a request fails, so tests can assert that no failure happened.
     */
    private Integer failedWith;

    private final BillRequestHelper helper = new BillRequestHelper(new ResponseCallback() {
        @Override
        public void onReqSuccess(int reqCode, ResponseBean response) {
            reply = response;
        }

        @Override
        public void onReqFailure(int reqCode, HttpException ex, String msg) {
            // A failure without an HttpException is stored as -1, so await still sees a non-null
            // value.
            failedWith = ex == null ? -1 : ex.getCode();
        }
    });

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private void logIn() throws Exception {
        // Request code 1 logs in; the reply's data is a UserAccount, and its first user becomes
        // the session user for later requests.
        helper.post(1, new JSONObject().put("loginAcc", "manager").put("loginPwd", "Manager@123"));
        await("the login reply", () -> reply != null);
        assertTrue(reply.msg, reply.reqSuccess());
        Applict.inst().setUser(((com.bratelio.cashier.bean.UserAccount) reply.data).users.get(0));
        // Cleared so the next await waits for the next reply and not for the login reply.
        reply = null;
    }

    @Test
    public void replyIsReadIntoTheBeanOfItsCode() throws Exception {
        logIn();
        helper.post(84, new JSONObject());
        await("the reply", () -> reply != null);
        List<UserInfo> roles = (List<UserInfo>) reply.data;
        // The reply for code 84 is read as a list of UserInfo; the store id of the first entry
        // comes from the server's data.
        assertEquals("S0001", roles.get(0).storeId);
        assertNull(failedWith);
    }

    @Test
    public void lostSessionArrivesAsHttp401() throws Exception {
        logIn();
        // After the server expires the token, the request must reach onReqFailure with 401 and
        // never reach onReqSuccess.
        server.expireToken(Applict.inst().getUserInfo().token);
        helper.get(84, null);
        await("the failure", () -> failedWith != null);
        assertEquals(Integer.valueOf(401), failedWith);
        assertNull(reply);
    }

    @Test
    public void cancelStopsWhatWasSent() throws Exception {
        logIn();
        helper.post(84, new JSONObject());
        // cancel() drops the pending code 84 request, so the first reply to arrive must be the one
        // for 131; a late 84 reply would fail the instanceof check.
        helper.cancel();
        helper.post(131, new JSONObject());
        await("the later reply", () -> reply != null);
        assertTrue(reply.data instanceof com.bratelio.cashier.bean.PollConfig);
    }
}
