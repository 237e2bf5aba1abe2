/*
 * Hosts the Unity player and gives the game script native methods to call, sending results back
 * with UnityPlayer.UnitySendMessage to named game objects. A deep-link URI and the extras of
 * incoming intents are captured as pending state, which the game polls and then consumes. Local
 * notification calls pass through to a LocalNotificationManager, and the window is put back into
 * immersive mode whenever it regains focus. Native confirm dialogs and runtime permission requests
 * report their outcome back to the game, and a permanent denial may open the app's settings page.
 * A push registration ID is kept in SharedPreferences, tied to the app version code.
 */
package com.alteza.unity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.drateno.android.sdk.Yodo1Builder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SpaceApeActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Starts true. onResume sets it false and onStop sets it true again, so it is false only
     * between those two callbacks. It is static, so every instance shares it.
     */
    public static Boolean inBackground = true;
    private static String TAG = "spaceape";
    /**
     * Filled by onNewIntent from the intent extras and handed out by syncStartParams, which swaps
     * in a fresh list so that each batch is returned only once.
     */
    private List<Parameter> startParams = new ArrayList<Parameter>();
    private Context context;
    private LocalNotificationManager localNotificationManager;
    /**
     * An empty string means no link is pending. onCreate and onNewIntent set it from the intent
     * data, and clearDeepLink resets it.
     */
    private String deepLink = "";

    private String regid;
    /**
     * Both keys live in the preferences file from getGCMPreferences. The version key lets
     * getRegistrationId reject an ID that was saved under a different version code.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_REGISTERD_TO_VERSION = "registeredToVersion";

    private NotificationManager notificationManager;
    /**
     * Records which of the two request methods ran last. onRequestPermissionsResult reads it to
     * decide whether to open the settings page after a denial that cannot be asked again.
     */
    private Boolean autoOpenAppSettings = false;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. It treats every message the same; delayedHide posts what 0, and
     * onWindowFocusChanged removes it.
     */
    private final Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            enableImmersiveMode();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context, not the activity, is used later for system services,
        // notifications and permission checks.
        this.context = getApplicationContext();
        localNotificationManager = new LocalNotificationManager(this.context);

        Intent intent = getIntent();
        // Reset before reading the launch intent, so a launch without a data URI leaves no link
        // pending.
        this.deepLink = "";

        if (intent != null && intent.getData() != null) {
            this.deepLink = intent.getData().toString();
        }

        // With this flag cleared, the window is not shown over the lock screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Starts the channel SDK.
        Yodo1Builder.getInstance().onCreate(this);

        Log.d(TAG, "onCreate():finished");
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before super.onDestroy, the reverse of onCreate, where it starts
        // after super.onCreate.
        Yodo1Builder.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The link is replaced only when the new intent carries data. An intent without data keeps
        // any link that is still unconsumed.
        if (intent.getData() != null) {
            this.deepLink = intent.getData().toString();
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The list is cleared only when extras are present, so an intent without extras
                // keeps the earlier parameters. Each value is read with getString, so a value that
                // is not a String comes back as null.
                startParams.clear();
                Set<String> ks = extras.keySet();
                Log.d(TAG, "got keys " + ks.size());
                for (String key : ks) {
                    String value = extras.getString(key);
                    Log.d(TAG, "key " + key + " value " + value);
                    startParams.add(new Parameter(key, value));
                }
            } else {
                Log.d(TAG, "got no extras");
            }
        } catch (Throwable t) {
            Log.e(TAG, "error handling extras", t);
        }
        Log.d(TAG, "onNewIntent():finished");
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;

        // A new listener is installed on every resume and replaces the previous one. It applies
        // the flags directly, because focus callbacks already arrive on the UI thread.
        getWindow().getDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.w(TAG, "OnFocusChangeListener - hasFocus = " + hasFocus);
                if (hasFocus) {
                    enableImmersiveModeImplementation();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        inBackground = true;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    public void clearDeepLink() {
        this.deepLink = "";
    }

    /**
     * Starts with the country of the configured locale and lets a non-empty SIM country override
     * it. For example, locale en_US with SIM "gb" returns "gb". The result is null if the locale
     * lookup throws and the SIM reports nothing.
     */
    public String getCountryCode() {
        String countryCodeISO = null;
        try {
            countryCodeISO = getResources().getConfiguration().locale.getCountry();
            Log.v(TAG, "Default isocode " + countryCodeISO);
        } catch (Throwable e) {
            Log.w(TAG, "Error getting country iso", e);
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = telephonyManager.getSimCountryIso();
            Log.v("Unity", "Sim isocode " + simCountryIso);
            if (simCountryIso != null && !"".equals(simCountryIso)) {
                countryCodeISO = simCountryIso;
            }
        } catch (Throwable e) {
            Log.w("Unity", "Error getting country iso", e);
        }
        return countryCodeISO;
    }

    private void sendRegistrationId() {
        Log.d(TAG, "Push registered " + this.regid);
        // An empty ID is never sent to PluginListener.
        if (!this.regid.isEmpty()) {
            UnityPlayer.UnitySendMessage("PluginListener", "PushRegistered", this.regid);
        }
    }

    public List<Parameter> syncStartParams() {
        // The caller takes ownership of the current list. The field then points at a new empty
        // list, so a second call returns nothing until onNewIntent adds more.
        List<Parameter> paramsCopy = startParams;
        startParams = new ArrayList<Parameter>();
        // just for logging
        for (Parameter param : paramsCopy) {
            Log.d(TAG, "Param " + param.name + "=" + param.value);
        }
        return paramsCopy;
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_REGISTERD_TO_VERSION, appVersion);
        // commit writes to disk synchronously before it returns, unlike apply.
        editor.commit();
    }

    private String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences(this.context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A stored registration ID is only valid for the app version it was saved with.
        int registeredVersion = prefs.getInt(PROPERTY_REGISTERD_TO_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this.context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The preferences file is named after the class's simple name and is private to the app.
        return getSharedPreferences(SpaceApeActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // The lookup is for the app's own package, and a NameNotFoundException is rethrown
        // unchecked, so it reaches both registration methods.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private String getMetaData(String name) {
        String meta = "";
        try {
            // Any failure, including a null metaData bundle, leaves the result as the empty
            // string. The string concatenation turns a key missing from the bundle into the text
            // "null" rather than null.
            meta = "" + getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getString(name);

        } catch (Exception e) {
            Log.e(TAG, "Failed to load meta-data, " + name + " NameNotFound: " + e.getMessage());
        }
        return meta;
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    public void showNotification(String msg, String userId) {
        int id = 1;
        Intent i = new Intent(context, SpaceApeActivity.class);
        i.putExtra("deepLinkTarget", "showReplay");
        i.putExtra("deepLinkArg", "" + id);

        NotificationAction replay = new NotificationAction("ic_play", "REPLAY", new ArrayList<>());

        NotificationAction[] actions = new NotificationAction[]{
                new NotificationAction("ic_play", "REPLAY", new ArrayList<>()),
                new NotificationAction("ic_reply", "CHAT", new ArrayList<>()),
                new NotificationAction("ic_attack", "REVENGE!", new ArrayList<>())
        };
        // NotificationHelper receives fixed title, text, ticker and big-title strings, the
        // caller's userId and msg, the REPLAY action and the array of three actions.
        NotificationHelper helper = new NotificationHelper(SpaceApeActivity.this);
        helper.showNotification(0, "ic_chat", "Title Appears Top in White", "Text in grey underneath", "Ticker flashes along the top of the screen when the message is received!!!!!!!!!!", "This is a big text title y'all", userId, msg, replay, actions);
    }

    public void scheduleLocalNotification(long when, String id, String androidTitle, String androidMessage, String androidTicker, String androidBigTitle, String androidBigText, String userId, String tag, String largeIcon) {
        // The arguments are passed through unchanged and in the same order.
        localNotificationManager.schedule(when, id, androidTitle, androidMessage, androidTicker, androidBigTitle, androidBigText, userId, tag, largeIcon);
    }

    public void cancelAllLocalNotifications() {
        localNotificationManager.cancelAll();
    }

    public void enableImmersiveMode() {
        // Can be called from any thread, such as the Unity thread. The work is posted to the UI
        // thread because the decor view must be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableImmersiveModeImplementation();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-enter immersive mode shortly after the window regains focus.
        if (hasFocus) {
            // Waits 300 ms, and delayedHide drops any pending message first, so rapid focus
            // changes leave only one pending. Losing focus cancels it, so the flags are not
            // applied while another window has focus.
            delayedHide(300);
        } else {
            mHideHandler.removeMessages(0);
        }
    }

    private void delayedHide(int delayMillis) {
        mHideHandler.removeMessages(0);
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    private void enableImmersiveModeImplementation() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again. The LAYOUT
        // flags keep the content sized as if the bars were hidden, so it does not resize when they
        // appear.
        int newUiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        Log.w(TAG, "Set immersive mode.");
    }

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back reports "1", the same as the negative button, and then dismisses the dialog.
            // This is needed because setCancelable(false) stops Back from closing it. Returning
            // false lets the key event continue.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.d("AndroidNative", "AndroidPopUp");
                UnityPlayer.UnitySendMessage("AndroidDialogPopup", "OnDialogPopUpCallBack", "1");
                dialog.dismiss();
            }
            return false;
        }
    };

    public void showDialogPopup(final String title, final String message, final String postiveButton, final String negativeButton) {
        Log.w(TAG, "ShowDialogPopup native");

        // The theme of this activity is wrapped around UnityPlayer.currentActivity for the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(UnityPlayer.currentActivity, getTheme()));

        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button reports "0" and the negative button reports "1" to
        // OnDialogPopUpCallBack. Both buttons also close the dialog through the standard
        // AlertDialog behavior.
        builder.setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("AndroidDialogPopup", "OnDialogPopUpCallBack", "0");
            }
        });

        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("AndroidDialogPopup", "OnDialogPopUpCallBack", "1");
            }
        });
        builder.setOnKeyListener(keyListener);
        builder.setCancelable(false);
        builder.show();
    }

    public void requestPermission(String[] permission) {
        Log.i(TAG, "requestPermission");
        autoOpenAppSettings = true;
        // Both request methods use request code 0, the only code that onRequestPermissionsResult
        // handles. They differ only in the flag they set.
        ActivityCompat.requestPermissions(this, permission, 0);
    }

    public void requestPermissionDontAutoOpen(String[] permission) {
        Log.i(TAG, "requestPermissionDontAutoOpen");
        autoOpenAppSettings = false;
        ActivityCompat.requestPermissions(this, permission, 0);
    }

    public boolean areNotificationsEnabled() {
        // The NotificationManager is looked up once and cached. If the service is unavailable, the
        // method reports false.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager == null) {
            Log.w(TAG, "areNotificationsEnabled - No notification service found");
            return false;
        }

        boolean enabled = notificationManager.areNotificationsEnabled();

        Log.i(TAG, String.format("areNotificationsEnabled - %s", enabled));
        return enabled;
    }

    public boolean spaceApeShouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    public boolean hasPermission(String permission) {
        // For the app's own process, this checks whether the app itself holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Results for any request code other than 0 are ignored.
        switch (requestCode) {
            case 0: {
                //If request is cancelled, the result arrays are empty.
                boolean permitGranted = true;
                boolean shouldShowDenialBox = true;

                // The loop stops at the first denied permission, and the rationale answer for that
                // permission decides the box. For example, with [CAMERA, RECORD_AUDIO] as
                // [GRANTED, DENIED] and no rationale for RECORD_AUDIO, the game receives NotPermit
                // with "true", and settings open if autoOpenAppSettings is set.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
                        permitGranted = false;
                        shouldShowDenialBox = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        break;
                    }
                }
                String toSend = String.valueOf(!shouldShowDenialBox);

                // A cancelled request has empty arrays, so permitGranted stays true but the length
                // check routes it to NotPermit with "false".
                if (grantResult.length > 0
                        && permitGranted) {
                    UnityPlayer.UnitySendMessage("AndroidPermissionsChecker", "OnPermit", "");
                }
                else {
                    UnityPlayer.UnitySendMessage("AndroidPermissionsChecker", "NotPermit", toSend);
                }

                if (!shouldShowDenialBox && autoOpenAppSettings) {
                    applicationSettings();
                }
            }
        }
    }

    public void applicationSettings() {
        Intent intent = new Intent();
        // Opens the system app-details page for this app, addressed by a package: URI built from
        // getPackageName.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public long requestMemoryInfo() {
        Log.i(TAG, "requestMemoryInfo");
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is the device's total memory in bytes.
        long totalMemory = memoryInfo.totalMem;
        Log.i(TAG, "requestMemoryInfo " + totalMemory);
        return totalMemory;
    }

    // Play Services check is disabled; always reports unavailable.
    private boolean checkPlayServices() {
        return false;
    }
}
