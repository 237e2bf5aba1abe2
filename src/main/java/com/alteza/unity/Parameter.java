/*
 * Immutable name and value pair that NotificationHelper.open puts into the opening intent as a
 * string extra.
 */
package com.alteza.unity;

/**
 * One start parameter: an extra of the intent that started or resumed the activity.
 */
public class Parameter {
    public final String name;
    public final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
