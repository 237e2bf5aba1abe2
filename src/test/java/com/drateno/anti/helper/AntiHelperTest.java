/*
 * Tests the anti-addiction flow under Robolectric: enter and exit requests against a local
 * AntiServer, time-of-day and played-time states from TimeLimitChecker, the periodic
 * AntiStateHolder, holiday rules, product receipt deletion, and behaviour records parsed from
 * strings. Time is controlled by syncing ServerTimeManager to fixed calendar moments. Every
 * callback result, behaviour reply or limit state, goes into one results list, so tests can wait
 * on it and compare its contents. AntiRuleManager.instance is cleared after each test, so a test
 * that installs other rules leaves none behind.
 */
package com.drateno.anti.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import antiserver.AntiServer;

import com.alteza.unity.SpaceApeActivity;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.anti.callback.Yodo1UserBehaviourCallback;
import com.drateno.anti.db.AntiDatabaseHelper;
import com.drateno.anti.db.sql.ProductReceiptSqlFunction;
import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.entity.CNUserBehaviour;
import com.drateno.anti.entity.StringAppendHelper;
import com.drateno.anti.manager.AntiRuleManager;
import com.drateno.anti.manager.AntiUserManager;
import com.drateno.anti.manager.ServerTimeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AntiHelperTest {
    private AntiHelper helper;
    private AntiServer server;
    private AntiUserData player;
    /** Behaviour results as "true " or "false <message>", and limit states as "type:state". */
    private final List<String> results = new ArrayList<String>();

    private final Yodo1UserBehaviourCallback behaviourCallback = new Yodo1UserBehaviourCallback() {
        @Override
        public void onBehaviourResult(boolean success, String message) {
            // An empty message still leaves "true " with a trailing space, which the assertions
            // depend on.
            results.add(success + " " + message);
        }
    };

    @Before
    public void startGame() throws Exception {
        // A resumed SpaceApeActivity is created first, and its posted start-up work is run before
        // the server and player are set up.
        Robolectric.buildActivity(SpaceApeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        server = new AntiServer(new URL(YPropertiesUtils.getInstance().getBasicConfigValue(AntiHelper.ANTI_SERVER_URL_KEY)).getPort());
        server.start();
        helper = AntiHelper.getInstance();
        // AntiHelper is a singleton, so a flag left set by an earlier test is cleared here.
        helper.requesting = false;
        // Limit states are recorded as "type:state", for example "1:2".
        helper.setLimitListener((type, state) -> results.add(type + ":" + state));
        player = new AntiUserData();
        player.setUserId("player-1");
        player.setAge(12);
        player.setPlayerType(AntiUserData.PlayerType.RealName);
        // Every test starts from a 12-year-old real-name player, whose fields some tests then
        // change.
        AntiUserManager.getInstance().setUserData(player);
    }

    @After
    public void stopServer() {
        server.stop();
        AntiRuleManager.instance = null;
    }

    /**
     * Waits up to 10 seconds for count results, idling the main looper every 10 ms so posted
     * callbacks are delivered. The final check is exact, so an extra result also fails.
     */
    private void await(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, results.size());
    }

    private static void setServerTime(int year, int month, int day, int hour, int minute, int seconds) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the synced time is exact to the
        // second. The calendar uses the default time zone, the same zone HolidayManager formats
        // in.
        calendar.clear();
        // month is 1-based here and converted to Calendar's 0-based month.
        calendar.set(year, month - 1, day, hour, minute, seconds);
        ServerTimeManager.sync(calendar.getTimeInMillis());
    }

    private int forbiddenStateAt(int hour, int minute) {
        // Fixed date 10 March 2026. Only the first result is read, and the state is parsed from
        // character 2 on, which assumes a one-digit type.
        setServerTime(2026, 3, 10, hour, minute, 0);
        results.clear();
        new TimeLimitChecker(helper).checkForbiddenTime();
        return Integer.parseInt(results.get(0).substring(2));
    }

    /** Starts recording on the given day at 09:00 and returns the played-time state after that many seconds. */
    private int playedStateAfter(int year, int month, int day, int seconds) {
        AntiUserManager.getInstance().setUserData(player);
        // Recording starts at 09:00:00 and the clock then jumps ahead, so played time is exactly
        // the given seconds; 4500 runs from 09:00:00 to 10:15:00.
        setServerTime(year, month, day, 9, 0, 0);
        AntiUserManager.getInstance().getPlayTimeRecorder().start();
        setServerTime(year, month, day, 9, 0, seconds);
        results.clear();
        new TimeLimitChecker(helper).checkPlayedTime();
        return Integer.parseInt(results.get(0).substring(2));
    }

    @Test
    public void enterGameSetsInGameFlagAndRefusesASecondRequestMeanwhile() throws Exception {
        helper.setLimitListener(null);
        helper.enterGame(behaviourCallback);
        helper.enterGame(behaviourCallback);
        // The second call comes before the first reply, so it is refused at once with the
        // in-progress text, and the first call's result arrives second.
        assertEquals("false 请求处理中，请稍候", results.get(0));
        await(2);
        // A successful reply has an empty message, hence "true " with the trailing space.
        assertEquals("true ", results.get(1));
        assertTrue(player.isEnterGameFlag());
        assertFalse(helper.requesting);
        // Entering the game also starts the state holder that runs periodic checks.
        assertTrue(helper.stateHolder.running);
    }

    @Test
    public void nonOkReplyReportsTheNetworkErrorText() throws Exception {
        helper.setLimitListener(null);
        // An empty user id draws a non-OK reply from the local server, which is reported with the
        // network error text and leaves the flag unset.
        player.setUserId("");
        helper.enterGame(behaviourCallback);
        await(1);
        assertEquals("false 网络连接已断开，请稍候重试", results.get(0));
        assertFalse(player.isEnterGameFlag());
    }

    @Test
    public void exitGameClearsTheFlagAndStopsTheStateHolder() throws Exception {
        helper.setLimitListener(null);
        helper.enterGame(behaviourCallback);
        await(1);
        // Exit is sent only after the enter reply has arrived, since a request made while another
        // is in flight is refused.
        helper.exitGame(behaviourCallback);
        await(2);
        assertEquals("true ", results.get(1));
        assertFalse(player.isEnterGameFlag());
        assertFalse(helper.stateHolder.running);
    }

    @Test
    public void timeOfDayStatesReachTheGame() {
        // A 12-year-old on a workday gets state 0 at noon, 1 at 21:50 and 2 at 22:30.
        assertEquals(0, forbiddenStateAt(12, 0));
        assertEquals(1, forbiddenStateAt(21, 50));
        assertEquals(2, forbiddenStateAt(22, 30));
    }

    @Test
    public void earlyTimeWrapsPastMidnightAndGuestsSkipTheTimeOfDayCheck() {
        player.setAge(30);
        // A 30-year-old gets 0 even at 23:50.
        assertEquals(0, forbiddenStateAt(23, 50));
        player.setAge(12);
        player.setPlayerType(AntiUserData.PlayerType.Guest);
        // A 12-year-old guest gets 0 at 23:00, because this check does not limit guests.
        assertEquals(0, forbiddenStateAt(23, 0));
    }

    @Test
    public void playedTimeStatesReachTheGame() {
        // For a real-name 12-year-old on a workday: 4499 s gives 0, 4500 s (75 minutes) gives 1,
        // and 5400 s (90 minutes) gives 2.
        assertEquals(0, playedStateAfter(2026, 3, 10, 4499));
        assertEquals(1, playedStateAfter(2026, 3, 10, 4500));
        assertEquals(2, playedStateAfter(2026, 3, 10, 5400));
    }

    @Test
    public void holidaysAllowMoreAndAMissingYearCountsAsWorkday() {
        // 1 October 2026 is listed as a holiday, so 90 minutes is still state 0. 2031 has no list,
        // and the missing year is treated as a workday, so the same 90 minutes gives 2.
        assertEquals(0, playedStateAfter(2026, 10, 1, 5400));
        assertEquals(2, playedStateAfter(2031, 10, 1, 5400));
    }

    @Test
    public void guestsHaveTheGuestModeLimit() {
        player.setPlayerType(AntiUserData.PlayerType.Guest);
        // A guest reaches state 2 after 3600 s, one hour, under the guest-mode limit.
        assertEquals(2, playedStateAfter(2026, 3, 10, 3600));
    }

    @Test
    public void nothingRecordedOrMissingRulesReportStateZero() {
        results.clear();
        // With nothing recorded, the played-time check still reports exactly once, as type 2 with
        // state 0.
        new TimeLimitChecker(helper).checkPlayedTime();
        assertEquals(List.of("2:0"), results);

        // A rule manager over a file that does not exist gives no rules, and both checks then
        // report 0, even at 23:00 or after 90 minutes.
        AntiRuleManager.instance = new AntiRuleManager("no_such_rules.json");
        assertEquals(0, forbiddenStateAt(23, 0));
        assertEquals(0, playedStateAfter(2026, 3, 10, 5400));
    }

    @Test
    public void stateHolderStopsOnceALimitIsReached() {
        setServerTime(2026, 3, 10, 21, 0, 0);
        AntiStateHolder holder = new AntiStateHolder(new TimeLimitChecker(helper));
        // The first checks at 21:00 report 1:0 and 2:0, and the holder keeps running.
        holder.start();
        ShadowLooper.idleMainLooper();
        assertTrue(holder.running);
        setServerTime(2026, 3, 10, 22, 30, 0);
        // Advancing by exactly one interval runs one more scheduled check. At 22:30 it reports 1:2
        // and 2:0, and the holder stops because a limit was reached.
        ShadowLooper.idleMainLooper(AntiStateHolder.CHECK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        assertFalse(holder.running);
        assertEquals(List.of("1:0", "2:0", "1:2", "2:0"), results);
    }

    private int receiptCount() {
        // try-with-resources closes the cursor; count(*) always yields one row, so moveToFirst
        // succeeds.
        try (Cursor cursor = AntiDatabaseHelper.getInstance().getReadableDatabase().rawQuery("select count(*) from AntiUserProductReceipt", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void productReceiptsAreDeletedById() {
        for (int id = 1; id <= 6; id++) {
            // Rows get fixed ids 1 to 6 so each deletion can be counted.
            assertTrue(AntiDatabaseHelper.getInstance().execSql(
                    "insert into AntiUserProductReceipt (_id, playerId, productId, receipt) values (?, ?, ?, ?)",
                    new Object[]{id, "player-1", "gems", "receipt-" + id}));
        }
        assertTrue(ProductReceiptSqlFunction.deleteProductReceipts(new ArrayList<String>(List.of("1"))));
        assertEquals(5, receiptCount());
        // Empty strings in the list delete nothing while the other ids still go, so each
        // three-item list removes two rows.
        assertTrue(ProductReceiptSqlFunction.deleteProductReceipts(new ArrayList<String>(Arrays.asList("2", "", "3"))));
        assertEquals(3, receiptCount());
        assertTrue(ProductReceiptSqlFunction.deleteProductReceipts(new ArrayList<String>(Arrays.asList("4", "5", ""))));
        assertEquals(1, receiptCount());
        // An empty list returns false and deletes nothing.
        assertFalse(ProductReceiptSqlFunction.deleteProductReceipts(new ArrayList<String>()));
        assertEquals(1, receiptCount());

        // Parts are joined with "_" and empty parts are kept, so an empty first part leaves a
        // leading "_". Two empty parts and a null last part give the empty string instead.
        assertEquals("acc_key_pub", ProductReceiptSqlFunction.getPlayerId("acc", "key", "pub"));
        assertEquals("_k_p", ProductReceiptSqlFunction.getPlayerId("", "k", "p"));
        assertEquals("", ProductReceiptSqlFunction.getPlayerId("", "", null));
    }

    @Test
    public void behaviourRecordsAreReadFromStrings() {
        CNUserBehaviour behaviour = new CNUserBehaviour();
        // Setters take strings: "1" reads back as Online and as RealName, and the timestamp reads
        // back as a number.
        behaviour.setBehaviorType("1");
        behaviour.setPlayerType("1");
        behaviour.setHappenTimestamp("1700000000");
        behaviour.setDeviceId(null);
        assertEquals(CNUserBehaviour.CNBehaviorType.Online, behaviour.getBehaviorType());
        assertEquals(AntiUserData.PlayerType.RealName, behaviour.getPlayerType());
        assertEquals(1700000000, behaviour.getHappenTimestamp());
        // A null device id reads back as empty.
        assertEquals("", behaviour.getDeviceId());

        behaviour.setBehaviorType("7");
        behaviour.setHappenTimestamp("17e8");
        // An unknown type code "7" still reads as Online, and the timestamp "17e8", which is not
        // plain digits, reads as 0.
        assertEquals(CNUserBehaviour.CNBehaviorType.Online, behaviour.getBehaviorType());
        assertEquals(0, behaviour.getHappenTimestamp());

        StringBuilder builder = new StringBuilder("uid=");
        // appendTwo adds both strings to the builder's existing content and returns the whole
        // text.
        assertEquals("uid=player-1", StringAppendHelper.appendTwo(builder, "player", "-1"));
    }
}
