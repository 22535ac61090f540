/*
 * Each test runs once per channel_name, against an app that startApp has just started and checked
 * for the matching SDK class. A test drives UnityPlayerActivity's SDK_ methods and answers the
 * sign-in or payment screen that a call starts. It then reads what reached the game through sent,
 * or the bridge through awaitPost. IapClient's owned purchases and the consume service's queue are
 * static and outlive a test, so the purchase tests first wait for the queue to drain and name
 * their product by channel.
 */
package com.melrodor.sdk.listener;

import static com.calbevo.mwzx.TestApp.answerScreen;
import static com.calbevo.mwzx.TestApp.await;
import static com.calbevo.mwzx.TestApp.awaitPost;
import static com.calbevo.mwzx.TestApp.bridge;
import static com.calbevo.mwzx.TestApp.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.calbevo.mwzx.TestApp;
import com.calbevo.mwzx.UnityPlayerActivity;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * The game's SDK calls, from UnityPlayerActivity down to the stand-ins, on each channel.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ChannelJobsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> channels() {
        return Arrays.asList(new Object[][]{{"HUAWEI_V3"}, {"HUAWEI"}});
    }

    /** The name that both channels give themselves. */
    private static final String SUP_ID = "HUAWEI_V3";

    private final String channel;
    private UnityPlayerActivity activity;

    public ChannelJobsTest(String channel) {
        this.channel = channel;
    }

    @Before
    public void startApp() throws Exception {
        activity = TestApp.start(channel).get();
        // Example: channel HUAWEI must give an SDK_HUAWEI instance, and HUAWEI_V3 an SDK_HUAWEI_V3
        // one.
        assertEquals("SDK_" + channel, ICC_SDKChannel.instance.getClass().getSimpleName());
    }

    private void signIn(AuthAccount account) {
        activity.SDK_Login("");
        answerScreen(activity, Activity.RESULT_OK, request -> AccountAuthService.signInScreenResult(account));
    }

    /**
     * Example: payinfo("gem6", "R1") gives {"productID":"gem6",...,"requestId":"R1"}; this
     * requestId is what later comes back in the bridge post's requestId.
     */
    private static String payinfo(String productID, String requestId) {
        return String.format("{\"productID\":\"%s\",\"productName\":\"60 gems\",\"amount\":\"6.00\",\"requestId\":\"%s\"}",
                productID, requestId);
    }

    @Test
    public void loginSendsThePlayerOfTheSignedInAccount() throws Exception {
        signIn(new AuthAccount("openid-7", "unionid-7"));

        JSONObject account = new JSONObject(sent("loginSuccess"));
        assertEquals("openid-7", account.getString("openId"));
        assertEquals("unionid-7", account.getString("unionId"));
        for (String key : new String[]{"playerId", "ts", "playerLevel", "playerSSign", "openIdSign"}) {
            assertTrue(key, account.has(key));
        }
    }

    @Test
    public void loginWithoutAnAccountFails() {
        signIn(null);

        assertNull(sent("loginSuccess"));
        assertTrue(sent("loginFail"), sent("loginFail").startsWith("登录失败(" + SUP_ID + ")"));
    }

    @Test
    public void logoutSignsOut() {
        signIn(new AuthAccount("openid-8", "unionid-8"));
        activity.SDK_Logout("");

        assertEquals(SUP_ID, sent("logoutSuccess"));
        assertNull(AccountAuthManager.getAuthResult());
    }

    @Test
    public void unpaidCancelledOrMalformedPaymentFails() {
        activity.SDK_Pay(payinfo("gem6", "R1"));
        answerScreen(activity, Activity.RESULT_OK, request -> IapClient.paymentScreenResult(request, true));
        // When the user confirms while IapClient is not set paid, the screen answers returnCode -1
        // with errMsg unpaid, and the game gets that text after the failure prefix.
        assertEquals("支付失败(" + SUP_ID + "): unpaid", sent("payFail"));

        activity.SDK_Pay(payinfo("gem6", "R2"));
        answerScreen(activity, Activity.RESULT_CANCELED, request -> IapClient.paymentScreenResult(request, false));
        assertEquals(SUP_ID, sent("payFail"));

        activity.SDK_Pay("gem6");
        // Text that is not JSON fails the call, and no screen is answered after it.
        assertTrue(sent("payFail"), sent("payFail").startsWith("支付失败(" + SUP_ID + ")"));
        assertNull(sent("paySuccess"));
    }

    private List<PurchaseBean> queue() {
        return SDK_HUAWEI_ConsumeService.getInstance().getPurchase();
    }

    @Test
    public void paidPurchaseIsRedeliveredUntilTheBridgeTakesIt() throws Exception {
        // IapClient never consumes a paid product, and its owned list is shared by both channel
        // runs, so one product name per channel keeps the second run from getting 60051.
        String product = "gem60-" + channel;
        Predicate<Map<String, String>> notify = post -> post.get("module").equals("BRIDGE.SDK_" + SUP_ID + ".Notify");
        // Purchases that earlier tests left owned are delivered first.
        await(() -> queue().isEmpty());
        // Code 1 makes the bridge refuse, so the purchase must stay queued and be posted again.
        bridge().answerCode = 1;
        IapClient.setPaid(true);
        try {
            activity.SDK_Pay(payinfo(product, "R60"));
            answerScreen(activity, Activity.RESULT_OK, request -> IapClient.paymentScreenResult(request, true));
        } finally {
            // This is reset in finally, so payments in other tests stay unpaid even if this one
            // fails.
            IapClient.setPaid(false);
        }
        assertEquals("R60", sent("paySuccess"));

        // The service posts the head of its queue; a refused purchase stays for the next period.
        String refused = awaitPost(notify).get("purchaseToken");
        // Two posts of the same token show that the refused purchase was sent again in a later
        // period.
        await(() -> bridge().posts.stream().filter(post -> post.get("purchaseToken").equals(refused)).count() == 2);
        bridge().answerCode = 0;
        // Once the bridge accepts, this purchase's post is expected with requestId R60, the one
        // passed to SDK_Pay.
        Map<String, String> delivered = awaitPost(notify.and(post -> post.get("productID").equals(product)));
        assertEquals("R60", delivered.get("requestId"));
        assertFalse(delivered.get("purchaseToken").isEmpty());
        await(() -> !queue().toString().contains(product));

        activity.SDK_Pay(payinfo(product, "R61"));
        // The product stays owned in IapClient, so buying it again fails with status 60051.
        assertTrue(sent("payFail"), sent("payFail").contains("60051"));
    }

    @Test
    public void purchaseThatIsNotPaidLeavesTheQueueForThoseBehindIt() throws Exception {
        await(() -> queue().isEmpty());
        // A purchase with purchaseState 2 is queued ahead of a paid one. It must be neither posted
        // nor left blocking the queue: the paid one's developerPayload R6 must reach the bridge as
        // requestId, and the queue must empty.
        SDK_HUAWEI_ConsumeService.getInstance().addPurchase(new PurchaseBean(
                "{\"productId\":\"gem6\",\"purchaseToken\":\"T-refunded\",\"purchaseState\":2}", "s1"));
        SDK_HUAWEI_ConsumeService.getInstance().addPurchase(new PurchaseBean(
                "{\"productId\":\"gem6\",\"purchaseToken\":\"T-paid\",\"developerPayload\":\"R6\",\"purchaseState\":0}", "s2"));

        assertEquals("R6", awaitPost(post -> post.get("purchaseToken").equals("T-paid")).get("requestId"));
        await(() -> queue().isEmpty());
        assertTrue(bridge().posts.stream().noneMatch(post -> post.get("purchaseToken").equals("T-refunded")));
    }

    @Test
    public void initFailureAnswersTheInitCallback() {
        List<String> answers = new ArrayList<String>();
        ICC_SDKChannel.instance = null;
        // Example: Status 907135000 with HMS Core missing gives an ApiException whose message,
        // 907135000: HMS Core missing, follows the init failure prefix and code -4001.
        JosAppsClient.initFailure = new ApiException(new Status(907135000, "HMS Core missing", null));
        try {
            (channel.equals("HUAWEI") ? SDK_HUAWEI.getInstance(activity) : SDK_HUAWEI_V3.getInstance(activity))
                    .init((supId, code, msg, data) -> answers.add(code + " " + msg));
        } finally {
            JosAppsClient.initFailure = null;
        }
        // Exactly one answer is expected, and at once, because the Task class used here runs
        // failure listeners as they are added.
        assertEquals(Arrays.asList("-4001 初始化失败(" + SUP_ID + "): 907135000: HMS Core missing"), answers);
    }

    @Test
    public void exitTellsTheGameThenEndsTheProcess() {
        int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException after noting its status, so the
        // test goes on after the exit.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the manager from refusing other actions, among
            // them putting the previous manager back.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                throw new SecurityException("exit");
            }
        });
        try {
            activity.SDK_ExitGame("");
            fail("the process goes on");
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, status[0]);
        assertEquals(SUP_ID, sent("exitGame"));
    }

    @Test
    public void accountDataReachesTheBridgeForTriggersOneToSix() throws Exception {
        String module = "BRIDGE.SDK_" + SUP_ID + ".AcctData";
        // Only the third call is expected to post: trigger 7 is outside one to six, and the
        // trigger-2 data has only money.
        activity.SDK_PutAcctData("{\"trigger\":7,\"money\":1,\"createtime\":\"1\",\"accountid\":\"A7\",\"playerid\":\"P7\"}");
        activity.SDK_PutAcctData("{\"trigger\":2,\"money\":1}");
        activity.SDK_PutAcctData("{\"trigger\":6,\"money\":60,\"createtime\":\"1700000000\",\"accountid\":\"A1\",\"playerid\":\"P1\"}");

        Map<String, String> post = awaitPost(p -> p.get("module").equals(module));
        // Example: money 60 becomes balance, createtime becomes created, accountid becomes id and
        // playerid becomes roleId; the level, party, server, vip and name fields hold fixed
        // values.
        assertEquals("{module=" + module + ", trigger=6, balance=60, created=1700000000, id=A1, lv=1, partyId=1, "
                + "partyName=迷雾旅人, roleId=P1, roleName=迷雾旅人, serverId=1, serverName=迷雾旅人, vip=1}", post.toString());
        // The pause gives a late post from the first two calls time to arrive before the count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, bridge().posts.stream().filter(p -> p.get("module").equals(module)).count());
    }
}
