/*
 * Runs the whole start-up path as one JUnit test and prints each result instead of asserting.
 * Robolectric launches SpaceApeActivity with an invite deep link, then Unity-side calls run, a
 * login goes through the factory's "UC" adapter, and enterGame is sent to an AntiServer listening
 * on the configured port. Memory info must be set before the activity is built, and the server
 * must be running before enterGame. The test then polls the main looper until enterGame reports,
 * then stops the server.
 */
package com.alteza.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import antiserver.AntiServer;

import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.helper.AntiHelper;
import com.drateno.anti.manager.AntiUserManager;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: Android launches SpaceApeActivity with a deep link under Robolectric, then
 * the Unity side makes its calls, the game logs in through the channel SDK and enters the game
 * through the anti-addiction module. Run alone by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's log, including the Unity messages, to standard output so the run can
        // be followed.
        ShadowLog.stream = System.out;
        // Robolectric's device reports no RAM: give it this machine's, as a device would.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Casts to the com.sun.management bean to read the host's physical memory; the running
        // JDK's bean must implement that interface, or the cast fails.
        memory.totalMem = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        // Set before the activity is built, so anything read from ActivityManager during setup
        // already sees this value.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("spaceape://invite/friend-1234"));
        // setup() drives the activity to resumed, so the deep link is read before getDeepLink is
        // called.
        SpaceApeActivity activity = Robolectric.buildActivity(SpaceApeActivity.class, launch).setup().get();

        System.out.println("getDeepLink() = " + activity.getDeepLink());
        System.out.println("getCountryCode() = " + activity.getCountryCode());
        activity.showDialogPopup("Leave the battle?", "Your troops will retreat.", "Leave", "Stay");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog pressed: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work, so its Unity callback is logged before the next
        // call.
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
        // Runs any login callback posted to the main looper before the anti-addiction part starts.
        ShadowLooper.idleMainLooper();

        // The anti-addiction module, against the anti server's stand-in: the game sets its player
        // and enters the game; the first limit checks run at once.
        AntiServer antiServer = new AntiServer(new URL(YPropertiesUtils.getInstance().getBasicConfigValue(AntiHelper.ANTI_SERVER_URL_KEY)).getPort());
        antiServer.start();
        AntiUserData player = new AntiUserData();
        player.setUserId("player-1");
        player.setAge(12);
        player.setPlayerType(AntiUserData.PlayerType.RealName);
        // The player must be set before enterGame so the request is made for this 12-year-old
        // real-name player.
        AntiUserManager.getInstance().setUserData(player);
        // Limit checks report a type and a state, printed as they come.
        AntiHelper.getInstance().setLimitListener((type, state) -> System.out.println("limit check type " + type + ": state " + state));
        List<String> entered = new ArrayList<String>();
        AntiHelper.getInstance().enterGame((success, message) -> entered.add("enterGame: success=" + success + " " + message));
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each time so
        // callbacks posted there can run; it stops once enterGame has reported.
        for (int i = 0; i < 500 && entered.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Prints an empty list when no reply came in time.
        System.out.println(entered);
        antiServer.stop();
    }
}
