/*
 * Looks up a moment's calendar year, then its MMdd day, in a JSON object read once at construction
 * from anti_holidays.json through AntiRuleManager.readJson. A listed day gives HOLIDAY and any
 * other day of a listed year gives WORKDAY. If the read fails, the object is empty, so every later
 * lookup throws HolidayNotFoundException and callers must decide how to treat an unknown year.
 */
package com.drateno.anti.manager;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.anti.constants.DayTypeConstants;
import com.drateno.anti.exception.HolidayNotFoundException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tells holidays from workdays by the holiday list shipped with the code: per year, the holiday
 * dates as MMdd.
 */
public final class HolidayManager {
    public static final String HOLIDAYS_FILE = "anti_holidays.json";
    public static HolidayManager instance;
    private JSONObject holidays;

    public HolidayManager() {
        try {
            holidays = AntiRuleManager.readJson(HOLIDAYS_FILE);
        } catch (Exception e) {
            YLog.e("[Yodo1AntiAddiction][HolidayManager]", "cannot read " + HOLIDAYS_FILE, e);
            // The empty object keeps getDayType from dereferencing null; a missing file then
            // behaves like a list that holds no years.
            holidays = new JSONObject();
        }
    }

    /**
     * @return DayTypeConstants.HOLIDAY on a listed date, else DayTypeConstants.WORKDAY
     * @throws HolidayNotFoundException when the list does not hold the date's year
     */
    public int getDayType(long millis) throws HolidayNotFoundException {
        Date date = new Date(millis);
        // Both patterns format in the JVM's default time zone, so year and day follow the device's
        // zone rather than UTC.
        String year = new SimpleDateFormat("yyyy").format(date);
        JSONArray dates = holidays.optJSONArray(year);
        if (dates == null) {
            throw new HolidayNotFoundException("no holiday list for " + year);
        }
        String day = new SimpleDateFormat("MMdd").format(date);
        // Linear scan with exact string equality. For 2026-10-01 the year is "2026" and the day is
        // "1001", and the day is a holiday only if the array under "2026" holds an entry whose
        // string form is "1001".
        for (int i = 0; i < dates.length(); i++) {
            if (day.equals(dates.optString(i))) {
                return DayTypeConstants.HOLIDAY;
            }
        }
        return DayTypeConstants.WORKDAY;
    }
}
