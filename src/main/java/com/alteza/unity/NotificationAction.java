/*
 * Immutable value for one notification action; NotificationHelper.open turns its parameters into
 * intent extras, and its icon and title label an action button.
 */
package com.alteza.unity;

import java.util.List;

/**
 * A notification button or content tap: a drawable name, a title, and the parameters that become
 * extras of the intent it opens.
 */
public class NotificationAction {
    public final String icon;
    public final String title;
    public final List<Parameter> parameters;

    public NotificationAction(String icon, String title, List<Parameter> parameters) {
        this.icon = icon;
        this.title = title;
        this.parameters = parameters;
    }
}
