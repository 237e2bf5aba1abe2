/*
 * Process-wide singleton that remembers the current game activity and forwards its create and
 * destroy events to the basic adapter. The channel adapter is looked up again on every call from
 * the thisProjectChannel value of the basic config. Other classes, such as AntiDatabaseHelper,
 * read the activity back through getActivity, so onCreate has to run before they need it.
 */
package com.drateno.android.sdk;

import android.app.Activity;

import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;

/**
 * Keeps the game's activity and tells the configured channel's basic adapter when it is created
 * and destroyed.
 */
public class Yodo1Builder {
    public static final String CHANNEL_CODE_KEY = "thisProjectChannel";
    private static final Yodo1Builder instance = new Yodo1Builder();
    private Activity activity;

    public static Yodo1Builder getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        channelAdapter().getBasicAdapter().onActivityCreate(activity);
    }

    public void onDestroy(Activity activity) {
        channelAdapter().getBasicAdapter().onActivityDestroy(activity);
        // The stored activity is cleared only when it is the one being destroyed, so a newer
        // activity created before an older one's destroy stays remembered.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * @return the adapter of the channel the basic config names
     */
    public static ChannelAdapterBase channelAdapter() {
        return ChannelAdapterFactory.getInstance().getChannelAdapter(YPropertiesUtils.getInstance().getBasicConfigValue(CHANNEL_CODE_KEY));
    }
}
