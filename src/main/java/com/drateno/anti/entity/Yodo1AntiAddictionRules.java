/*
 * Parses the anti-addiction rules JSON into immutable conditions. The constructor reads
 * earlyMinutes, a playtimeRule array of age ranges with workday and holiday allowances, a
 * forbiddenPlayRule array of age ranges with time windows, and an optional guestModeRule object.
 * Both age-ranged rules are AgeRule instances that scan their conditions in file order, so where
 * ranges overlap the earliest entry wins. AntiRuleManager builds one instance and caches it.
 */
package com.drateno.anti.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The anti-addiction rules, read from the rules file: each age-ranged rule gives the condition of
 * the first range that holds the player's age, or null when none does. Times are in seconds.
 */
public class Yodo1AntiAddictionRules {
    private final int earlyMinutes;
    public final AgeRule<Conditions.PlaytimeCondition> playtimeRule = new AgeRule<Conditions.PlaytimeCondition>();
    public final AgeRule<Conditions.ForbiddenPlayCondition> forbiddenPlayRule = new AgeRule<Conditions.ForbiddenPlayCondition>();
    public final GuestModeRule guestModeRule;

    public Yodo1AntiAddictionRules(JSONObject json) throws JSONException {
        // getInt throws JSONException when a key is absent or not numeric, so every key read with
        // getInt must be present; AntiRuleManager turns that failure into RuleMissException.
        earlyMinutes = json.getInt("earlyMinutes");
        JSONArray playtime = json.getJSONArray("playtimeRule");
        for (int i = 0; i < playtime.length(); i++) {
            JSONObject condition = playtime.getJSONObject(i);
            playtimeRule.conditions.add(new Conditions.PlaytimeCondition(condition.getInt("minAge"), condition.getInt("maxAge"),
                    condition.getInt("workdayTime"), condition.getInt("holidayTime")));
        }
        JSONArray forbidden = json.getJSONArray("forbiddenPlayRule");
        for (int i = 0; i < forbidden.length(); i++) {
            JSONObject condition = forbidden.getJSONObject(i);
            JSONArray ranges = condition.getJSONArray("timeRanges");
            List<Conditions.ForbiddenPlayCondition.TimeRange> timeRanges = new ArrayList<Conditions.ForbiddenPlayCondition.TimeRange>();
            for (int j = 0; j < ranges.length(); j++) {
                JSONObject range = ranges.getJSONObject(j);
                timeRanges.add(new Conditions.ForbiddenPlayCondition.TimeRange(range.getInt("startTime"), range.getInt("endTime")));
            }
            forbiddenPlayRule.conditions.add(new Conditions.ForbiddenPlayCondition(condition.getInt("minAge"), condition.getInt("maxAge"), timeRanges));
        }
        // optJSONObject gives null when guestModeRule is absent, which yields a GuestModeRule
        // whose getCondition returns null rather than a null rule.
        JSONObject guest = json.optJSONObject("guestModeRule");
        guestModeRule = new GuestModeRule(guest == null ? null : new Conditions.GuestModeCondition(guest.getInt("playTime")));
    }

    /**
     * How long before a limit the game is warned, in milliseconds.
     */
    public long getEarlyMinutesTrggerTime() {
        // For example, an earlyMinutes of 5 gives 5 * 60 * 1000 = 300000 ms.
        return earlyMinutes * 60 * 1000L;
    }

    public static class AgeRule<T extends Conditions.AgeCondition> {
        /**
         * Filled only by the enclosing constructor, in the order the entries appear in the file.
         */
        private final List<T> conditions = new ArrayList<T>();

        /**
         * Both bounds are inclusive: with ranges 0–15 then 16–17, age 16 gets the second
         * condition, while age 18 matches nothing and gets null, so callers must handle the case
         * where no rule applies.
         */
        public T getCondition(int age) {
            for (T condition : conditions) {
                if (age >= condition.minAge && age <= condition.maxAge) {
                    return condition;
                }
            }
            return null;
        }
    }

    public static class GuestModeRule {
        private final Conditions.GuestModeCondition condition;

        /**
         * Package-private, so only the rules parser creates it.
         */
        GuestModeRule(Conditions.GuestModeCondition condition) {
            this.condition = condition;
        }

        public Conditions.GuestModeCondition getCondition() {
            return condition;
        }
    }

    public static class Conditions {
        /**
         * Age range whose ends AgeRule.getCondition both treats as inclusive.
         */
        public static class AgeCondition {
            public final int minAge;
            public final int maxAge;

            AgeCondition(int minAge, int maxAge) {
                this.minAge = minAge;
                this.maxAge = maxAge;
            }
        }

        public static class PlaytimeCondition extends AgeCondition {
            /**
             * Allowances for a workday and for a holiday; which one applies is left to the caller.
             */
            public final int workdayTime;
            public final int holidayTime;

            PlaytimeCondition(int minAge, int maxAge, int workdayTime, int holidayTime) {
                super(minAge, maxAge);
                this.workdayTime = workdayTime;
                this.holidayTime = holidayTime;
            }
        }

        /**
         * timeRanges are the windows play is allowed in, HHmm from startTime to endTime.
         */
        public static class ForbiddenPlayCondition extends AgeCondition {
            /**
             * Kept in file order, as parsed from timeRanges.
             */
            public final List<TimeRange> timeRanges;

            ForbiddenPlayCondition(int minAge, int maxAge, List<TimeRange> timeRanges) {
                super(minAge, maxAge);
                this.timeRanges = timeRanges;
            }

            public static class TimeRange {
                public final int startTime;
                public final int endTime;

                TimeRange(int startTime, int endTime) {
                    this.startTime = startTime;
                    this.endTime = endTime;
                }
            }
        }

        public static class GuestModeCondition {
            /**
             * Present only when the rules file has a guestModeRule object.
             */
            public final int playTime;

            GuestModeCondition(int playTime) {
                this.playTime = playTime;
            }
        }
    }
}
