/*
 * Handles the reply to an enter-game request. It clears the helper's requesting flag, and on code
 * 200 it sets the user's enter-game flag and reports success to the behaviour callback. Any other
 * code reports failure with a network-disconnected message.
 */
package com.drateno.anti.helper;

import com.drateno.anti.callback.AntiNetCallback;
import com.drateno.anti.callback.Yodo1UserBehaviourCallback;
import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.manager.AntiUserManager;

public final class EnterGameCallback implements AntiNetCallback {
    public final AntiHelper helper;
    public final Yodo1UserBehaviourCallback callback;

    public EnterGameCallback(AntiHelper antiHelper, Yodo1UserBehaviourCallback userBehaviourCallback) {
        this.helper = antiHelper;
        this.callback = userBehaviourCallback;
    }

    @Override
    public final void onResult(int resultCode, String message) {
        // Reset on every reply, success or not.
        this.helper.requesting = false;
        if (resultCode == 200) {
            AntiUserData userData = AntiUserManager.getInstance().getUserData();
            userData.setEnterGameFlag(true);
            this.callback.onBehaviourResult(true, "");
            return;
        }
        this.callback.onBehaviourResult(false, "网络连接已断开，请稍候重试");
    }
}
