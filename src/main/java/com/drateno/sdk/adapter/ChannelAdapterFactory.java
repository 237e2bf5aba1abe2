/*
 * Maps a channel code to one cached adapter, built by reflection on the first request from a fixed
 * package and class-name prefix.
 */
package com.drateno.sdk.adapter;

import com.drateno.android.sdk.kit.YLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each channel's adapter, com.drateno.sdk.channel.ChannelAdapter + code, once.
 */
public class ChannelAdapterFactory {
    private static final ChannelAdapterFactory instance = new ChannelAdapterFactory();
    private final Map<String, ChannelAdapterBase> adapters = new HashMap<String, ChannelAdapterBase>();

    public static ChannelAdapterFactory getInstance() {
        return instance;
    }

    /**
     * @return the channel's adapter, or null when there is none for the code
     */
    public synchronized ChannelAdapterBase getChannelAdapter(String code) {
        // The method is synchronized, so two threads asking for the same code get one instance. A
        // failed creation is not cached, so a later call tries again.
        ChannelAdapterBase adapter = adapters.get(code);
        if (adapter == null) {
            try {
                // Code "UC" loads ChannelAdapterUC. The class needs a public no-argument
                // constructor and must extend ChannelAdapterBase; otherwise the caught exception
                // makes the method return null.
                adapter = (ChannelAdapterBase) Class.forName("com.drateno.sdk.channel.ChannelAdapter" + code).newInstance();
            } catch (Exception e) {
                YLog.e("ChannelAdapterFactory", "no channel adapter for " + code, e);
                return null;
            }
            adapters.put(code, adapter);
        }
        return adapter;
    }
}
