/*
 * Day-type codes with a Chinese display name for each; any code other than WORKDAY or HOLIDAY maps
 * to a fallback label.
 */
package com.drateno.anti.constants;

public final class DayTypeConstants {
    public static final int WORKDAY = 1;
    public static final int HOLIDAY = 2;

    public static String getDayTypeName(int dayType) {
        switch (dayType) {
            case WORKDAY:
                return "工作日";
            case HOLIDAY:
                return "节假日";
            default:
                return "未知";
        }
    }
}
