/*
 * Handles the reply to an exit-game request. It clears the helper's requesting flag, and on code
 * 200 it clears the user's enter-game flag, sets running to false on the helper's state holder and
 * reports success. Any other code reports failure with a network-disconnected message.
 */
package com.drateno.anti.helper;

import com.drateno.anti.callback.AntiNetCallback;
import com.drateno.anti.callback.Yodo1UserBehaviourCallback;
import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.manager.AntiUserManager;

public final class ExitGameCallback implements AntiNetCallback {
    public final AntiHelper helper;
    public final Yodo1UserBehaviourCallback callback;

    public ExitGameCallback(AntiHelper antiHelper, Yodo1UserBehaviourCallback userBehaviourCallback) {
        this.helper = antiHelper;
        this.callback = userBehaviourCallback;
    }

    @Override
    public final void onResult(int resultCode, String message) {
        this.helper.requesting = false;
        if (resultCode == 200) {
            AntiUserData userData = AntiUserManager.getInstance().getUserData();
            userData.setEnterGameFlag(false);
            // The holder may be null, in which case only the user flag and the callback are
            // updated.
            AntiStateHolder holder = this.helper.stateHolder;
            if (holder != null) {
                holder.running = false;
            }
            this.callback.onBehaviourResult(true, "");
            return;
        }
        this.callback.onBehaviourResult(false, "网络连接已断开，请稍候重试");
    }
}
