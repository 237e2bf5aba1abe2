/*
 * Runs the two limit checks that AntiStateHolder calls back into: whether server time falls in a
 * forbidden play window, and whether today's played time nears or reaches its limit. Both read
 * rules from AntiRuleManager and the player from AntiUserManager. Each reports through
 * helper.onLimitChecked with a check kind (1 forbidden time, 2 played time) and a state, and
 * returns that call's result. Missing rules, conditions or data are logged and end in state 0.
 */
package com.drateno.anti.helper;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.anti.constants.DayTypeConstants;
import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.entity.Yodo1AntiAddictionRules;
import com.drateno.anti.exception.HolidayNotFoundException;
import com.drateno.anti.exception.PlayedTimeException;
import com.drateno.anti.exception.RuleMissException;
import com.drateno.anti.manager.AntiRuleManager;
import com.drateno.anti.manager.AntiUserManager;
import com.drateno.anti.manager.HolidayManager;
import com.drateno.anti.manager.ServerTimeManager;
import com.drateno.anti.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeLimitChecker implements AntiStateHolder.LimitResultCallback {
    public final AntiHelper helper;

    public TimeLimitChecker(AntiHelper antiHelper) {
        this.helper = antiHelper;
    }

    /**
     * Returns onLimitChecked(1, state). The state is 2 when the current HHmm lies in no forbidden
     * range, and 1 when it lies in a range and now plus the early trigger reaches that range's
     * end. Otherwise it is 0, which covers guests, missing rules or condition, and a range whose
     * end is not yet near.
     */
    @Override
    public final boolean checkForbiddenTime() {
        // Now is the server time, so device clock changes don't shift it. For example, 90 s after
        // a sync at 10:00:00, the time is 10:01:30 and formats as "1001".
        long serverNow = ServerTimeManager.getServerTime();
        // SimpleDateFormat uses the device's default time zone, and HHmm makes times comparable as
        // integers, e.g. 21:05 becomes 2105.
        DateFormat formatter = new SimpleDateFormat("HHmm");
        Date currentDate = new Date(serverNow);
        String currentTime = formatter.format(currentDate);
        String plusEarlyMinuteTime = "";
        int forbiddenState = 0;
        checking:
        {
            Yodo1AntiAddictionRules.Conditions.ForbiddenPlayCondition condition;
            try {
                long earlyMinutesTrggerTime = AntiRuleManager.getInstance().getRules().getEarlyMinutesTrggerTime();
                // The trigger time is added in milliseconds, e.g. 600000 moves 22:55 to 23:05;
                // near midnight the shifted time wraps, so 23:55 becomes 0005, parsed as 5.
                currentDate = new Date(serverNow + earlyMinutesTrggerTime);
                plusEarlyMinuteTime = formatter.format(currentDate);
                // Guests leave the block before any condition lookup, so they get state 0.
                if (AntiUserManager.getInstance().getUserData().getPlayerType() == AntiUserData.PlayerType.Guest) {
                    break checking;
                }

                condition = AntiRuleManager.getInstance().getRules().forbiddenPlayRule.getCondition(AntiUserManager.getInstance().getUserData().getAge());
            } catch (RuleMissException e) {
                YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", "checkForbiddenTime error, rule miss, " + e.getMessage());
                // A null condition goes to the logging branch below and leaves state 0.
                condition = null;
            }
            if (condition == null) {
                AntiUserData userData = AntiUserManager.getInstance().getUserData();
                YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", "verifyForbiddenTime error, Condition is null, age = " + userData.getAge() + ", playerType = " + AntiUserManager.getInstance().getUserData().getPlayerType().toString());
            } else if (StringUtils.isNumeric(currentTime)) {
                int currentTimeInt = Integer.parseInt(currentTime);
                int currentTimePlusEarlyInt = Integer.parseInt(plusEarlyMinuteTime);
                // Ranges are tried in order, and the first one holding the current time decides.
                // E.g. for range 2200-2300 with 10 early minutes, 2255 shifts to 2305 >= 2300 and
                // gives state 1, while 2230 shifts to 2240 and gives 0.
                for (Yodo1AntiAddictionRules.Conditions.ForbiddenPlayCondition.TimeRange range : condition.timeRanges) {
                    int startTime = range.startTime;
                    int endTime = range.endTime;
                    if (currentTimeInt >= startTime) {
                        if (currentTimeInt <= endTime) {
                            if (currentTimePlusEarlyInt >= endTime) {
                                YLog.i("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", " callbackTimeLimit, playtime not enough, nowTimePlusEarly = " + currentTimePlusEarlyInt + ", endTime = " + range.endTime);
                                forbiddenState = 1;
                            }
                            break checking;
                        }
                    }
                }
                // Current time lies outside every forbidden range
                forbiddenState = 2;
            } else {
                YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", "verifyForbiddenTime error, format time exception : str = " + currentTime);
            }
        }
        return this.helper.onLimitChecked(1, forbiddenState);
    }

    /**
     * Returns onLimitChecked(2, state). The state is 2 when played time has reached the limit, and
     * 1 when it is within the early trigger of the limit. It is 0 when played time is below that
     * or when rules, condition or played time are missing.
     */
    @Override
    public final boolean checkPlayedTime() {
        int limitState = 1;
        int dayType;
        try {
            // Creates the shared HolidayManager on first use, before asking it for the day type of
            // the server time.
            if (HolidayManager.instance == null) {
                HolidayManager.instance = new HolidayManager();
            }
            dayType = HolidayManager.instance.getDayType(ServerTimeManager.getServerTime());
        } catch (HolidayNotFoundException e) {
            YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", " checkPlayedTime error, not found HolidaysList, " + e.getMessage());
            // Without a holiday list the day counts as a workday. Any day type other than HOLIDAY
            // uses workdayTime.
            dayType = DayTypeConstants.WORKDAY;
        }

        // playedTime stays -1 unless the recorder returns a value, and the check below treats a
        // negative value as an error.
        long plusEarlyTime = 0;
        int playedTime = -1;

        checking:
        {
            int maxTime;
            try {
                // Converts milliseconds to seconds, the unit that the limit comparisons below use,
                // e.g. 300000 gives 300.
                plusEarlyTime = AntiRuleManager.getInstance().getRules().getEarlyMinutesTrggerTime() / 1000;
                AntiUserData userData = AntiUserManager.getInstance().getUserData();
                // Guests use the guest-mode playTime whatever the day type. Others use the limit
                // for their age, holidayTime on a HOLIDAY.
                if (userData.getPlayerType() == AntiUserData.PlayerType.Guest) {
                    Yodo1AntiAddictionRules.Conditions.GuestModeCondition condition = AntiRuleManager.getInstance().getRules().guestModeRule.getCondition();
                    if (condition == null) {
                        YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", "verifyPlayedTime error, GuestModeCondition is null");
                        break checking;
                    } else {
                        maxTime = condition.playTime;
                    }
                } else {
                    Yodo1AntiAddictionRules.Conditions.PlaytimeCondition playtimeCondition = AntiRuleManager.getInstance().getRules().playtimeRule.getCondition(AntiUserManager.getInstance().getUserData().getAge());
                    if (playtimeCondition == null) {
                        YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", "verifyPlayedTime error, Condition is null, age = " + AntiUserManager.getInstance().getUserData().getAge());
                        break checking;
                    } else if (dayType == DayTypeConstants.HOLIDAY) {
                        maxTime = playtimeCondition.holidayTime;
                    } else {
                        maxTime = playtimeCondition.workdayTime;
                    }
                }
            } catch (RuleMissException e) {
                YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", " checkPlayedTime error, rule miss, " + e.getMessage());
                // A value of -1 sends a missing rule through the maxTime < 0 log, which ends in
                // state 0.
                maxTime = -1;
            }
            if (maxTime < 0) {
                YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", "verifyPlayedTime error, load maxTime < 0 : value = " + maxTime + ", toDayType = " + DayTypeConstants.getDayTypeName(dayType));
            } else {
                try {
                    // A PlayedTimeException is only logged at info level and leaves playedTime at
                    // -1.
                    playedTime = AntiUserManager.getInstance().getPlayTimeRecorder().getPlayedTime();
                } catch (PlayedTimeException e) {
                    YLog.i("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", "checkPlayedTime, " + e.getMessage());
                }

                if (playedTime < 0) {
                    YLog.e("[Yodo1AntiAddiction][Yodo1AntiAddictionHelper]", "verifyPlayedTime error, playedTime < 0 : value = " + playedTime);
                } else {
                    // With maxTime 5400 and 300 early seconds, 5400 or more gives state 2, 5100 up
                    // to 5399 gives the initial state 1, and below 5100 falls through to state 0.
                    if (playedTime >= maxTime) {
                        limitState = 2;
                        return this.helper.onLimitChecked(2, limitState);
                    }
                    if (playedTime >= maxTime - plusEarlyTime) {
                        return this.helper.onLimitChecked(2, limitState);
                    }
                }
            }
        }
        // Reached by every path that did not return above, including all error paths.
        limitState = 0;
        return this.helper.onLimitChecked(2, limitState);
    }
}
