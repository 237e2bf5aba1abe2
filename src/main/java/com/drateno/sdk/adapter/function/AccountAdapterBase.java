/*
 * Contract each channel implements for accounts. login reports through ChannelSDKLoginCallback and
 * logout through ChannelSDKPayCallback, while role data comes in through saveLoginUserInfo and
 * submitUser. What the boolean returns mean is set by each implementation.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;

import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.entity.User;

/**
 * A channel's login, logout and role data.
 */
public abstract class AccountAdapterBase {
    public abstract boolean hasSupport();

    public abstract boolean login(Activity activity, boolean change, String payParams, ChannelSDKLoginCallback callback);

    public abstract boolean logout(Activity activity, ChannelSDKPayCallback payCallback);

    public abstract boolean saveLoginUserInfo(Activity activity, User user, String loginData);

    public abstract void submitUser(Activity activity, User user);
}
