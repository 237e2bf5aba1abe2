/*
 * Groups a channel's four adapter objects behind one type, so ChannelAdapterFactory can create a
 * channel by reflection and callers pick its basic, account, pay or UI part.
 */
package com.drateno.sdk.adapter;

import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.adapter.function.BasicAdapterBase;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.adapter.function.UIAdapterBase;

/**
 * One channel: its basic, account, pay and UI adapters.
 */
public abstract class ChannelAdapterBase {
    public abstract BasicAdapterBase getBasicAdapter();

    public abstract AccountAdapterBase getAccountAdapter();

    public abstract PayAdapterBase getPayAdapter();

    public abstract UIAdapterBase getUIAdapter();
}
