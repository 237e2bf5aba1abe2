/*
 * Each method matches one Android Application or Activity callback, taking the same arguments plus
 * the owning application or activity, so a channel implementation can receive every lifecycle
 * event of the host app. Nothing here has a body, so each channel must answer every hook, even
 * with an empty method.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A channel's lifecycle hooks, called at the application's and the game activity's events.
 */
public abstract class BasicAdapterBase {
    public abstract void onApplicationCreate(Application application);

    public abstract void onApplicationConfigurationChanged(Application application, Configuration newConfig);

    public abstract void onApplicationLowMemory(Application application);

    /**
     * level is the value Android passes to ComponentCallbacks2.onTrimMemory, such as
     * TRIM_MEMORY_RUNNING_LOW.
     */
    public abstract void onApplicationTrimMemory(Application application, int level);

    /**
     * Receives the base Context along with the application, the pair available in
     * Application.attachBaseContext, which Android runs before Application.onCreate.
     */
    public abstract void onApplicationAttach(Application application, Context base);

    public abstract void onActivityCreate(Activity activity);

    public abstract void onActivityDestroy(Activity activity);

    public abstract void onActivityPause(Activity activity);

    public abstract void onActivityResume(Activity activity);

    public abstract void onActivityStart(Activity activity);

    public abstract void onActivityStop(Activity activity);

    public abstract void onActivityBackPressed(Activity activity);

    public abstract void onActivityNewIntent(Activity activity, Intent intent);

    public abstract void onActivityRestart(Activity activity);

    /**
     * As with Activity.onActivityResult, requestCode identifies which started activity answered,
     * and data may be null.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * permissions and grantResults are parallel arrays, as in Activity.onRequestPermissionsResult;
     * an interrupted request delivers both empty.
     */
    public abstract void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
