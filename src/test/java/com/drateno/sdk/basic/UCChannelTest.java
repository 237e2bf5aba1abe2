/*
 * Robolectric tests that drive the UC channel adapter against the stub UCGameSdk, with
 * SpaceApeActivity as the host. Starting the activity initialises the SDK and leaves an automatic
 * login's session id pending. Every SDK answer is posted to the main looper, so each call is
 * followed by an idle before anything is asserted. deliver() injects the events the stub never
 * raises on its own, such as failures, pay-finished, account switch and exit-cancel. Both
 * callbacks append plain strings to results, so each test compares the exact order and text of
 * what the game would receive.
 */
package com.drateno.sdk.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alteza.unity.SpaceApeActivity;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import cn.gundam.sdk.shell.open.OrderInfo;
import cn.uc.gamesdk.UCGameSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UCChannelTest {
    /**
     * Kept beyond setup so the destroy test can step the same activity through pause, stop and
     * destroy.
     */
    private ActivityController<SpaceApeActivity> controller;
    private SpaceApeActivity activity;
    private ChannelAdapterBase channel;
    /** What reached the game's callbacks, in order. */
    private final List<String> results = new ArrayList<String>();

    /**
     * Only the token is recorded on success; uid and extra are dropped, so assertions depend on
     * the session id alone.
     */
    private final ChannelSDKLoginCallback loginCallback = new ChannelSDKLoginCallback() {
        @Override
        public void onLogin(String uid, String token, String extra) {
            results.add("login " + token);
        }

        @Override
        public void onFailed(int resultCode, int errorCode, String message) {
            results.add("failed " + resultCode + " " + errorCode + " " + message);
        }
    };

    /**
     * An empty message still leaves the separating space, which is why the expected lists hold
     * entries such as "1 ".
     */
    private final ChannelSDKPayCallback resultCallback = new ChannelSDKPayCallback() {
        @Override
        public void onResult(int resultCode, int errorCode, String message) {
            results.add(resultCode + " " + message);
        }
    };

    /**
     * The adapter flags are static, and the stub SDK is a static singleton that keeps its
     * receivers and its own initialized flag, so they are reset here to stop one test leaking into
     * the next.
     */
    @Before
    public void startGame() {
        UCBasicAdapter.sdkInitialized = false;
        UCAccountAdapter.loginToken = "";
        UCAccountAdapter.accountSwitching = 0;
        UCConfig.ucUid = "";
        controller = Robolectric.buildActivity(SpaceApeActivity.class).setup();
        activity = controller.get();
        // One idle runs the posted init answer and the login answer that follows it, so a session
        // id is already pending when each test body starts.
        ShadowLooper.idleMainLooper();
        channel = ChannelAdapterFactory.getInstance().getChannelAdapter("UC");
    }

    @Test
    public void activityCreateStartsTheSdkAndKeepsTheAutomaticLogin() {
        // The factory hands back the same adapter object on every lookup, so all tests act on the
        // instance that was set up at startup.
        assertSame(channel, ChannelAdapterFactory.getInstance().getChannelAdapter("UC"));
        assertEquals("1234567", UCConfig.gameId);
        assertTrue(UCConfig.landscape);
        assertTrue(UCBasicAdapter.sdkInitialized);
        assertTrue(UCAccountAdapter.loginToken.startsWith("sid-"));
    }

    @Test
    public void loginHandsThePendingSessionIdOver() {
        // The first login hands over the id left by the automatic login without asking the SDK,
        // then clears it. The second login has nothing pending, so it gets a fresh UUID-based id
        // from the stub's login, which cannot equal the first.
        String pending = UCAccountAdapter.loginToken;
        channel.getAccountAdapter().login(activity, false, "", loginCallback);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("login " + pending), results);
        assertEquals("", UCAccountAdapter.loginToken);

        channel.getAccountAdapter().login(activity, false, "", loginCallback);
        ShadowLooper.idleMainLooper();
        assertEquals(2, results.size());
        assertTrue(results.get(1).startsWith("login sid-"));
        assertNotEquals(results.get(0), results.get(1));
    }

    @Test
    public void loginBeforeInitStartsInitAndKeepsTheSessionIdPending() {
        // Only the adapter's flags are cleared; the stub SDK stays initialised from setup. Login
        // must then start init, and no callback runs, while the new session id is parked in
        // loginToken.
        UCBasicAdapter.sdkInitialized = false;
        UCAccountAdapter.loginToken = "";
        channel.getAccountAdapter().login(activity, false, "", loginCallback);
        ShadowLooper.idleMainLooper();
        assertTrue(UCBasicAdapter.sdkInitialized);
        assertTrue(results.isEmpty());
        assertTrue(UCAccountAdapter.loginToken.startsWith("sid-"));
    }

    @Test
    public void loginFailureReachesOnFailedWithItsText() {
        // The handler is registered directly so that injected event 5 reaches it. The expected
        // text shows both codes passed as 0, with the SDK's text as the message.
        UCAccountAdapter.setupLoginHandler(activity, loginCallback);
        UCGameSdk.defaultSdk().deliver(5, "network down");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("failed 0 0 network down"), results);
    }

    @Test
    public void logoutReportsOneOnSuccessAndZeroOnFailure() {
        // The stub's logout answers with event 13, giving "1 ". The injected event 14 then gives
        // "0 ". Both messages are empty even though the argument is null.
        channel.getAccountAdapter().logout(activity, resultCallback);
        ShadowLooper.idleMainLooper();
        UCGameSdk.defaultSdk().deliver(14, null);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("1 ", "0 "), results);
    }

    @Test
    public void accountSwitchLogsOutAndLogsInAgainThenLogoutStillWorks() {
        // This login consumes the pending id, and the log is cleared so that entry 0 for the tag
        // is the switch's own logout line.
        channel.getAccountAdapter().login(activity, false, "", loginCallback);
        ShadowLooper.idleMainLooper();
        results.clear();
        ShadowLog.clear();

        UCGameSdk.defaultSdk().deliver(23, "sid-switch");
        // The clock is moved on one second, so work posted with a delay of up to a second also
        // runs before the assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("logout result = 1", ShadowLog.getLogsForTag("Yodo1UserCenter").get(0).msg);
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("login sid-"));

        channel.getAccountAdapter().logout(activity, resultCallback);
        ShadowLooper.idleMainLooper();
        assertEquals("1 ", results.get(1));
    }

    @Test
    public void loginDataUidIsSavedAndRoleDataSubmitted() {
        // Only the uid field of the login JSON is stored. An empty string leaves the earlier value
        // in place, as the second call shows.
        channel.getAccountAdapter().saveLoginUserInfo(activity, new User(), "{\"qihoo_uid\":\"u9\"}");
        assertEquals("u9", UCConfig.ucUid);
        channel.getAccountAdapter().saveLoginUserInfo(activity, new User(), "");
        assertEquals("u9", UCConfig.ucUid);

        User user = new User();
        user.setPlayerId("role-1");
        user.setNickName("Ape");
        user.setLevel(12);
        user.setRoleCTime("1700000000");
        // The submitted role data is read back from the stub's last log line, where the SDKParams
        // map prints as key=value pairs. The zone id is fixed by the adapter rather than taken
        // from the user.
        channel.getAccountAdapter().submitUser(activity, user);
        String submitted = ShadowLog.getLogsForTag("UCGameSdk").get(ShadowLog.getLogsForTag("UCGameSdk").size() - 1).msg;
        assertTrue(submitted, submitted.contains("roleId=role-1") && submitted.contains("roleLevel=12")
                && submitted.contains("roleCTime=1700000000") && submitted.contains("zoneId=drateno"));
    }

    /**
     * The response stands for the server's order reply that the pay adapter parses for a sign or
     * an error.
     */
    private ChannelPayInfo order(String response) {
        ChannelPayInfo payInfo = new ChannelPayInfo();
        payInfo.setOrderId("A1");
        payInfo.setProductPrice(6.0);
        payInfo.setResponse(response);
        return payInfo;
    }

    @Test
    public void payStartsTheSignedOrderAndReportsTheFinishedOrder() throws Exception {
        UCConfig.ucUid = "u9";
        // The order id, the price and ucUid are joined into key=value pairs; a price of 6.0 prints
        // as "6.0" through the double's string form.
        assertEquals("CALLBACK_INFO=A1&AMOUNT=6.0&ACCOUNT_ID=u9", channel.getPayAdapter().createOrderExtra(order("{}"), new User()));
        // A signed reply reaches the stub's pay, which posts event 7 (order created). The adapter
        // only logs the order id then, so no result arrives until event 8.
        channel.getPayAdapter().pay(activity, order("{\"sign\":\"abc\"}"), null, "", new User(), resultCallback);
        ShadowLooper.idleMainLooper();
        assertTrue(results.isEmpty());
        assertTrue(ShadowLog.getLogsForTag(UCConfig.LOG_TAG).stream().anyMatch(item -> item.msg.equals("订单信息：A1")));

        UCGameSdk.defaultSdk().deliver(8, new OrderInfo("A1", 6.0f, 101, "alipay"));
        ShadowLooper.idleMainLooper();
        assertTrue(results.get(0).startsWith("1 "));
        // substring(2) drops the leading "1 " and leaves the finished order as JSON.
        JSONObject order = new JSONObject(results.get(0).substring(2));
        assertEquals("A1", order.getString("channelOrderId"));
        assertEquals("alipay", order.getString("payWayName"));
    }

    @Test
    public void payRefusesWithoutUidAndRejectsAnErrorReply() {
        // Both refusals arrive with no idle: an empty ucUid and an error reply are answered with 0
        // at once, without calling the SDK.
        channel.getPayAdapter().pay(activity, order("{\"sign\":\"abc\"}"), null, "", new User(), resultCallback);
        UCConfig.ucUid = "u9";
        channel.getPayAdapter().pay(activity, order("{\"error\":\"bad sign\"}"), null, "", new User(), resultCallback);
        assertEquals(List.of("0 ", "0 error is empty"), results);
    }

    @Test
    public void exitBeforeAndAfterInit() {
        // Before init, exit answers 1 at once. After init, it goes through the stub's exit and its
        // posted event 15.
        UCBasicAdapter.sdkInitialized = false;
        channel.getUIAdapter().exit(activity, resultCallback);
        assertEquals(List.of("1 "), results);

        UCBasicAdapter.sdkInitialized = true;
        channel.getUIAdapter().exit(activity, resultCallback);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("1 ", "1 "), results);
    }

    @Test
    public void exitCancelledReportsTwo() {
        // Event 15 from the stub gives "1 "; the injected event 16 (exit cancelled) then gives "2
        // ".
        channel.getUIAdapter().exit(activity, resultCallback);
        ShadowLooper.idleMainLooper();
        UCGameSdk.defaultSdk().deliver(16, "stay");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("1 ", "2 "), results);
    }

    @Test
    public void activityDestroyUnregistersTheEventReceiver() {
        // Once the activity is destroyed, its receiver is unregistered, so the injected login
        // event finds no handler and loginToken stays empty.
        controller.pause().stop().destroy();
        UCAccountAdapter.loginToken = "";
        UCGameSdk.defaultSdk().deliver(4, "sid-after-destroy");
        ShadowLooper.idleMainLooper();
        assertFalse("sid-after-destroy".equals(UCAccountAdapter.loginToken));
    }
}
