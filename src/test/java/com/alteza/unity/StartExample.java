package com.alteza.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.management.ManagementFactory;

/**
 * The program's start: Android launches SpaceApeActivity with a deep link under Robolectric, then
 * the Unity side makes its calls and the game logs in through the channel SDK. Run alone by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // Robolectric's device reports no RAM: give it this machine's, as a device would.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("spaceape://invite/friend-1234"));
        SpaceApeActivity activity = Robolectric.buildActivity(SpaceApeActivity.class, launch).setup().get();

        System.out.println("getDeepLink() = " + activity.getDeepLink());
        System.out.println("getCountryCode() = " + activity.getCountryCode());
        activity.showDialogPopup("Leave the battle?", "Your troops will retreat.", "Leave", "Stay");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog pressed: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("requestMemoryInfo() = " + activity.requestMemoryInfo());

        // The game logs in through the channel's adapters.
        ChannelAdapterFactory.getInstance().getChannelAdapter("UC").getAccountAdapter().login(activity, false, "", new ChannelSDKLoginCallback() {
            @Override
            public void onLogin(String uid, String token, String extra) {
                System.out.println("login session id = " + token);
            }

            @Override
            public void onFailed(int resultCode, int errorCode, String message) {
                System.out.println("login failed: " + message);
            }
        });
        ShadowLooper.idleMainLooper();
    }
}
