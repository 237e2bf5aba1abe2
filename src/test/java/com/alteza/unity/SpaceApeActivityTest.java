/*
 * Drives SpaceApeActivity under Robolectric and checks what it hands to the Unity side and to
 * Android: deep links, start parameters, the foreground flag, dialog results, permission outcomes,
 * notifications and alarms, immersive mode, memory info and debug logging. Each test gets a
 * freshly set-up activity launched with a deep link. Messages bound for Unity are read back from
 * the "Unity" log tag, and started activities are drained from the shadow's queue. Static state
 * such as inBackground is checked only as of each test's own lifecycle steps.
 */
package com.alteza.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpaceApeActivityTest {
    /**
     * Kept so tests can drive further lifecycle steps, such as pause, stop and newIntent, on the
     * same activity.
     */
    private ActivityController<SpaceApeActivity> controller;
    private SpaceApeActivity activity;

    @Before
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("spaceape://base/42"));
        // setup() runs create, start, postCreate, resume and visible, so every test begins with a
        // resumed activity that has already read this intent.
        controller = Robolectric.buildActivity(SpaceApeActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The messages that reached the Unity side, as "Object.Method(arg)". */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        // ShadowLog keeps every entry since the test began, so the list is cumulative within a
        // test. Only entries with the "UnitySendMessage " prefix count, and the prefix is cut so
        // "Object.Method(arg)" remains.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage ")) {
                messages.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    /** Whether the activity opened the app's settings page since the last call. */
    private boolean openedSettings() {
        boolean opened = false;
        // Each getNextStartedActivity call consumes what it returns, so the loop empties the queue
        // and a second call with no new starts gives false. The |= keeps draining after a match.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Matches only the application details screen for this package; other started
            // activities are drained and ignored.
            opened |= Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction())
                    && "package:com.alteza.unity".equals(started.getDataString());
        }
        return opened;
    }

    @Test
    public void deepLinkComesFromTheLaunchOrANewIntentAndClears() {
        // The launch intent's data string is returned as given.
        assertEquals("spaceape://base/42", activity.getDeepLink());
        activity.clearDeepLink();
        // After clearing, the link is the empty string, not null.
        assertEquals("", activity.getDeepLink());
        // newIntent replaces the stored link with the new intent's data.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("spaceape://base/43")));
        assertEquals("spaceape://base/43", activity.getDeepLink());
    }

    @Test
    public void newIntentExtrasAreHandedOverOnce() {
        // This intent has no data or action, only one extra, and each extra becomes one Parameter
        // with its name and value.
        controller.newIntent(new Intent().putExtra("deepLinkTarget", "showReplay"));
        List<Parameter> params = activity.syncStartParams();
        assertEquals(1, params.size());
        assertEquals("deepLinkTarget", params.get(0).name);
        assertEquals("showReplay", params.get(0).value);
        // A second sync returns an empty list, because the parameters are handed over once and
        // then dropped.
        assertTrue(activity.syncStartParams().isEmpty());
    }

    @Test
    public void foregroundFlagFollowsResumeAndStop() {
        assertFalse(SpaceApeActivity.inBackground);
        controller.pause();
        // Pausing alone leaves the flag false; only stop sets it, so the flag follows visibility
        // rather than focus.
        assertFalse(SpaceApeActivity.inBackground);
        controller.stop();
        assertTrue(SpaceApeActivity.inBackground);
    }

    @Test
    public void simCountryOverridesLocaleOnlyWhenNotEmpty() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With an empty SIM country, the country of the resources' configuration locale is used.
        shadowOf(telephony).setSimCountryIso("");
        assertEquals(activity.getResources().getConfiguration().locale.getCountry(), activity.getCountryCode());
        shadowOf(telephony).setSimCountryIso("cn");
        // A non-empty SIM country takes precedence over the locale.
        assertEquals("cn", activity.getCountryCode());
    }

    @Test
    public void dialogButtonsAndBackReportTheirCodes() {
        activity.showDialogPopup("Quit?", "Leave the game", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any main-looper work posted by the click, so its Unity message is logged
        // before the next dialog opens.
        ShadowLooper.idleMainLooper();
        activity.showDialogPopup("Quit?", "Leave the game", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.showDialogPopup("Quit?", "Leave the game", "Yes", "No");
        // Only a Back ACTION_DOWN is dispatched, and that is enough to produce the third callback.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // The positive button reports 0, while the negative button and Back both report 1, so the
        // two give Unity the same value.
        assertEquals(List.of("AndroidDialogPopup.OnDialogPopUpCallBack(0)",
                "AndroidDialogPopup.OnDialogPopUpCallBack(1)",
                "AndroidDialogPopup.OnDialogPopUpCallBack(1)"), unityMessages());
    }

    @Test
    public void grantedPermissionReportsOnPermit() {
        activity.requestPermission(new String[]{Manifest.permission.CAMERA});
        // requestPermission always asks with request code 0, which the tests reuse when they
        // deliver results.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric denies a permission until the application shadow grants it.
        assertFalse(activity.hasPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test delivers the result itself because Robolectric never answers a permission
        // request. A granted result yields OnPermit with no argument.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.hasPermission(Manifest.permission.CAMERA));
        assertEquals(List.of("AndroidPermissionsChecker.OnPermit()"), unityMessages());
    }

    @Test
    public void deniedWithRationaleReportsNotPermitFalse() {
        // When the rationale should be shown, a denial is treated as not permanent:
        // NotPermit(false), and the settings screen stays closed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(activity.spaceApeShouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
        activity.requestPermission(new String[]{Manifest.permission.CAMERA});
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("AndroidPermissionsChecker.NotPermit(false)"), unityMessages());
        assertFalse(openedSettings());
    }

    @Test
    public void permanentDenialOpensSettingsOnlyAfterRequestPermission() {
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Robolectric reports no rationale by default, so this denial counts as permanent and
        // gives NotPermit(true). This request variant never opens settings.
        activity.requestPermissionDontAutoOpen(camera);
        activity.onRequestPermissionsResult(0, camera, denied);
        assertFalse(openedSettings());
        assertEquals(List.of("AndroidPermissionsChecker.NotPermit(true)"), unityMessages());

        // The same permanent denial after requestPermission also opens the application details
        // screen. Only the last message is checked because the list is cumulative.
        activity.requestPermission(camera);
        activity.onRequestPermissionsResult(0, camera, denied);
        assertTrue(openedSettings());
        List<String> messages = unityMessages();
        assertEquals("AndroidPermissionsChecker.NotPermit(true)", messages.get(messages.size() - 1));
    }

    @Test
    public void cancelledRequestReportsNotPermitFalse() {
        activity.requestPermission(new String[]{Manifest.permission.CAMERA});
        // Empty arrays are how Android reports an interrupted request, and here they are handled
        // like a denial with rationale.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(List.of("AndroidPermissionsChecker.NotPermit(false)"), unityMessages());
        assertFalse(openedSettings());
    }

    @Test
    public void notificationsEnabledFollowsTheSystem() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's NotificationManager starts with notifications enabled, and the activity
        // follows the system setting in both directions.
        assertTrue(activity.areNotificationsEnabled());
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(activity.areNotificationsEnabled());
    }

    @Test
    public void notificationActionTapComesBackAsStartParams() throws Exception {
        // showNotification posts at once: the text becomes the big text and the notification
        // carries three actions, the third labelled "REVENGE!".
        activity.showNotification("Your base was raided", "user-7");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your base was raided", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(3, notification.actions.length);
        assertEquals("REVENGE!", notification.actions[2].title.toString());

        // getSavedIntent gives the intent inside the action's PendingIntent, which targets this
        // activity; passing it to newIntent plays the tap.
        Intent tapped = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        assertEquals(SpaceApeActivity.class.getName(), tapped.getComponent().getClassName());
        controller.newIntent(tapped);
        List<Parameter> params = activity.syncStartParams();
        // The user id given to showNotification comes back as the first start parameter.
        assertEquals("userId", params.get(0).name);
        assertEquals("user-7", params.get(0).value);
    }

    @Test
    public void localNotificationShowsWhenDueAndCancelAllClears() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // One minute ahead, so the alarm lies in the future and nothing fires while scheduling.
        long when = System.currentTimeMillis() + 60_000;
        activity.scheduleLocalNotification(when, "energy", "Energy full", "Come back", "Energy!", "Big", "Your energy is full", "user-7", "energy-tag", "ic_attack");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm fires at exactly the requested time, with no rounding.
        assertEquals(when, alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent by hand and idling the looper plays the alarm going
        // off.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // The shown notification is found by the tag passed in and by the id's hashCode, so the
        // same id and tag replace each other.
        Notification shown = shadowOf(manager).getNotification("energy-tag", "energy".hashCode());
        assertEquals("Energy full", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Empty texts and a null tag and icon are accepted. This alarm is never fired, so it stays
        // scheduled.
        activity.scheduleLocalNotification(when, "chest", "Chest open", "Come back", "", "", "", "user-7", null, null);
        activity.showNotification("Your base was raided", "user-7");
        // Cancelling clears every scheduled alarm and the shown local notification, but leaves the
        // one posted by showNotification, so one remains.
        activity.cancelAllLocalNotifications();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(null, shadowOf(manager).getNotification("energy-tag", "energy".hashCode()));
    }

    @Test
    public void immersiveModeIsSetAndRestoredAfterFocus() {
        View decor = activity.getWindow().getDecorView();
        // enableImmersiveMode sets sticky immersive flags on the decor view.
        activity.enableImmersiveMode();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        // Clearing the flags plays the system dropping them.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // Regaining focus restores the flags only after the looper advances 300 ms, so the restore
        // is posted with a delay no longer than that.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void memoryInfoGivesTotalRamAndDebugLogs() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4,294,967,296 bytes, and requestMemoryInfo returns totalMem unchanged.
        info.totalMem = 4L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(4L << 30, activity.requestMemoryInfo());
        activity.debug("hello from Unity");
        // debug logs under tag "spaceape", and the newest entry must be the message exactly as
        // given.
        assertEquals("hello from Unity", ShadowLog.getLogsForTag("spaceape").get(ShadowLog.getLogsForTag("spaceape").size() - 1).msg);
    }
}
