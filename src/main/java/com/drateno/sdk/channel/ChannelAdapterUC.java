/*
 * The adapter ChannelAdapterFactory builds for code "UC": its name is the factory's prefix plus
 * that code, and its implicit public no-argument constructor lets Class.newInstance create it.
 * Each of the four parts is created once with this object, and every getter returns that same
 * instance. State kept by one part therefore lasts across calls for as long as the factory caches
 * this adapter.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.adapter.function.BasicAdapterBase;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.adapter.function.UIAdapterBase;
import com.drateno.sdk.basic.UCAccountAdapter;
import com.drateno.sdk.basic.UCBasicAdapter;
import com.drateno.sdk.basic.UCPayAdapter;
import com.drateno.sdk.basic.UCUIAdapter;

public class ChannelAdapterUC extends ChannelAdapterBase {
    private final UCBasicAdapter basicAdapter = new UCBasicAdapter();
    private final UCAccountAdapter accountAdapter = new UCAccountAdapter();
    private final UCPayAdapter payAdapter = new UCPayAdapter();
    private final UCUIAdapter uiAdapter = new UCUIAdapter();

    @Override
    public BasicAdapterBase getBasicAdapter() {
        return basicAdapter;
    }

    @Override
    public AccountAdapterBase getAccountAdapter() {
        return accountAdapter;
    }

    @Override
    public PayAdapterBase getPayAdapter() {
        return payAdapter;
    }

    @Override
    public UIAdapterBase getUIAdapter() {
        return uiAdapter;
    }
}
