/*
 * Payment contract for a channel. createOrderExtra builds a string from an order and the role. pay
 * takes the order, an extra string, an XML Element of parameters and the role, and reports through
 * ChannelSDKPayCallback. needLogin and needQueryOrder let a channel declare extra steps around
 * paying.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;

import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;

import org.w3c.dom.Element;

/**
 * A channel's payment.
 */
public abstract class PayAdapterBase {
    public abstract boolean needLogin(Activity activity);

    public abstract String getChannelVersion(Activity activity);

    public abstract String createOrderExtra(ChannelPayInfo channelPayInfo, User user);

    public abstract boolean needQueryOrder(Activity activity);

    public abstract void pay(Activity activity, ChannelPayInfo payInfo, Element payParams, String channelPayInfoExtra, User user, ChannelSDKPayCallback payCallback);
}
