/*
 * Drives the UC game SDK's lifecycle. On activity creation it reads the game id and orientation
 * from the basic config, registers one event receiver and starts SDK init; on destroy it
 * unregisters that receiver. The receiver records init state in sdkInitialized and starts a login
 * after init. It forwards login, logout, pay and exit outcomes to the static handlers held by
 * UCAccountAdapter, UCPayAdapter and UCUIAdapter; most forwards are dropped if the target handler
 * does not exist yet. The Application hooks and most activity hooks are empty.
 */
package com.drateno.sdk.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.sdk.adapter.function.BasicAdapterBase;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class UCBasicAdapter extends BasicAdapterBase {
    /**
     * Application的onCreate时调用此函数
     *
     * @param application
     */
    @Override
    public void onApplicationCreate(Application application) {

    }

    /**
     * Application的CONFIGURATION_CHANGED时调用此函数
     *
     * @param application
     * @param newConfig
     */
    @Override
    public void onApplicationConfigurationChanged(Application application,
                                                  Configuration newConfig) {

    }

    /**
     * Application的onLowMemory时调用此函数
     *
     * @param application
     */
    @Override
    public void onApplicationLowMemory(Application application) {

    }

    /**
     * Application的TRIM_MEMORY_*时调用此函数
     *
     * @param application
     * @param level
     */
    @Override
    public void onApplicationTrimMemory(Application application, int level) {

    }

    /**
     * Application的attachBaseContext时调用此函数
     *
     * @param application
     * @param base
     */
    @Override
    public void onApplicationAttach(Application application, Context base) {

    }

    /**
     * Activity的onCreate时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityCreate(Activity activity) {
        // Config is read before initUcSdk, which parses gameId as an integer and chooses
        // orientation from landscape; any orient value other than exactly "landscape" gives
        // portrait. The receiver is registered before init starts, so the init events can reach
        // it.
        UCConfig.gameId = YPropertiesUtils.getInstance().getBasicConfigValue(UCConfig.GAME_ID_KEY);
        UCConfig.landscape = "landscape".equals(YPropertiesUtils.getInstance().getBasicConfigValue("thisProjectOrient"));
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventHandler);
        initUcSdk(activity, UCConfig.gameId);
    }

    /**
     * Activity的onDestroy时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityDestroy(Activity activity) {
        // Pairs with the registration in onActivityCreate; after this, no SDK events reach the
        // adapters' handlers.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventHandler);
    }

    /**
     * Activity的onPause时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityPause(Activity activity) {

    }

    /**
     * Activity的onResume时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityResume(Activity activity) {

    }

    /**
     * Activity的onStart时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityStart(Activity activity) {

    }

    /**
     * Activity的onStop时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityStop(Activity activity) {

    }

    /**
     * Activity的onBackPressed时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityBackPressed(Activity activity) {

    }

    /**
     * Activity的onNewIntent时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {

    }

    /**
     * Activity的onRestart时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityRestart(Activity activity) {

    }

    /**
     * Activity的onActivityResult时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Activity的onRequestPermissionsResult时调用此函数
     *
     * @param activity
     */
    @Override
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    private final SDKEventReceiver eventHandler = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSuccess() {
            // Marks init as done for UCAccountAdapter.login and UCUIAdapter.exit, then starts a
            // login at once. Its result goes to whatever loginHandler is installed, at first the
            // callback-less one from initUcSdk.
            sdkInitialized = true;
            YLog.i(UCConfig.LOG_TAG, "初始化成功");
            try {
                UCGameSdk.defaultSdk().login(Yodo1Builder.getInstance().getActivity(), null);
            } catch (AliLackActivityException e) {
                YLog.e(UCConfig.LOG_TAG, " activity传入为空", e);
            } catch (AliNotInitException e) {
                YLog.e(UCConfig.LOG_TAG, " 初始化未成功", e);
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String message) {
            // Clearing the flag makes the next UCAccountAdapter.login start init again.
            sdkInitialized = false;
            YLog.i(UCConfig.LOG_TAG, "初始化失败:" + message);
        }

        //登录
        @Subscribe(event = 5)
        private void onLoginFailed(String message) {
            YLog.i(UCConfig.LOG_TAG, "登录失败:" + message);

            // Read into a local so the null check and the send use the same handler. The SDK
            // message becomes msg.obj, which the login handler passes on as the error text.
            final Handler loginHandler = UCAccountAdapter.loginHandler;
            if (loginHandler != null) {
                final Message msg = loginHandler.obtainMessage();
                msg.obj = message;
                msg.what = UCAccountAdapter.MSG_LOGIN_FAILED;
                loginHandler.sendMessage(msg);
            }
        }

        @Subscribe(event = 4)
        private void onLoginSuccess(final String sid) {
            YLog.i(UCConfig.LOG_TAG, "登录成功,sid:" + sid);

            // The token is stored even when no handler exists, so a later UCAccountAdapter.login
            // can report it.
            UCAccountAdapter.loginToken = sid;
            if (UCAccountAdapter.loginHandler != null) {
                UCAccountAdapter.loginHandler.sendEmptyMessage(UCAccountAdapter.MSG_LOGIN_SUCCESS);
            }
        }

        //支付
        @Subscribe(event = 8)
        private void onPayFinished(OrderInfo o) {
            YLog.i(UCConfig.LOG_TAG, "支付过程结束:");
            YLog.i(UCConfig.LOG_TAG, "订单信息：" + o.getOrderId());
            YLog.i(UCConfig.LOG_TAG, "支付方式代号：" + o.getPayWay());
            YLog.i(UCConfig.LOG_TAG, "支付方式名称：" + o.getPayWayName());
            YLog.i(UCConfig.LOG_TAG, "订单金额：" + o.getOrderAmount());
            // If a put fails, the error is logged and the partly filled object is still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderAmount", o.getOrderAmount());
                jsonObject.put("channelOrderId", o.getOrderId());
                jsonObject.put("payWay", o.getPayWay());
                jsonObject.put("payWayName", o.getPayWayName());
            } catch (Exception e) {
                YLog.i(UCConfig.LOG_TAG, e);
            }
            // UCPayAdapter's handler reports success with this JSON text for any message code. If
            // pay has never run, payHandler is null and the result is only logged.
            if (UCPayAdapter.payHandler != null) {
                Message msg = Message.obtain();
                msg.obj = jsonObject.toString();
                msg.what = 0;
                UCPayAdapter.payHandler.sendMessage(msg);
            }
        }

        // Only logs; the pay callback is not involved until the pay-finished event.
        @Subscribe(event = 7)
        private void onCreateOrderSuccess(OrderInfo o) {
            YLog.i(UCConfig.LOG_TAG, "onCreateOrderSuccess: 创建订单成功");
            YLog.i(UCConfig.LOG_TAG, "订单信息：" + o.getOrderId());
            YLog.i(UCConfig.LOG_TAG, "支付方式代号：" + o.getPayWay());
            YLog.i(UCConfig.LOG_TAG, "支付方式名称：" + o.getPayWayName());
            YLog.i(UCConfig.LOG_TAG, "订单金额：" + o.getOrderAmount());
        }

        //退出
        @Subscribe(event = 15)
        private void onExit(String message) {
            YLog.i(UCConfig.LOG_TAG,"onExit:"+ message);
            // UCUIAdapter reports MSG_EXIT_SUCCESS as result 1.
            if (UCUIAdapter.exitHandler != null) {
                UCUIAdapter.exitHandler.sendEmptyMessage(UCUIAdapter.MSG_EXIT_SUCCESS);
            }
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String message) {
            YLog.i("onExitCanceled:"+message);
            // UCUIAdapter reports MSG_EXIT_CANCELED as result 2.
            if (UCUIAdapter.exitHandler != null) {
                UCUIAdapter.exitHandler.sendEmptyMessage(UCUIAdapter.MSG_EXIT_CANCELED);
            }
        }

        //注销
        @Subscribe(event = 13)
        private void onLogoutSuccess() {
            // Logout events are forwarded only after a logout call has created logoutHandler.
            if (UCAccountAdapter.logoutHandler != null) {
                UCAccountAdapter.logoutHandler.sendEmptyMessage(UCAccountAdapter.MSG_LOGOUT_SUCCESS);
            }
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            if (UCAccountAdapter.logoutHandler != null) {
                UCAccountAdapter.logoutHandler.sendEmptyMessage(UCAccountAdapter.MSG_LOGOUT_FAILED);
            }
        }

        @Subscribe(event = 20)
        private void onExecutePrivilegeSuccess(String data) {
            YLog.i(UCConfig.LOG_TAG," uc onExecutePrivilegeSucc data=" + data);
        }

        @Subscribe(event = 21)
        private void onExecutePrivilegeFailed(String message) {
            YLog.i(UCConfig.LOG_TAG," uc onExecutePrivilegeFailed msg=" + message);
        }

        // 账号切换  
        @Subscribe(event = 23)
        private void onAccountSwitch(String sid) {
            // Sets the flag so the next UCAccountAdapter.logout skips the SDK logout, logs out the
            // user center, queues a logout success, and after 800 ms starts a fresh SDK login.
            // Both posts dereference logoutHandler directly, so a logout call must already have
            // created it.
            YLog.i(UCConfig.LOG_TAG," uc onAccountSwitchRequest sid=" + sid);
            UCAccountAdapter.accountSwitching = 1;
            logoutUserCenter(Yodo1Builder.getInstance().getActivity());
            UCAccountAdapter.logoutHandler.post(new Runnable() {
                public void run() {
                    YLog.i(UCConfig.LOG_TAG,"logout触发core调用，真正回调还要单独调用。角色退出。");
                    // Checked again because the field can be replaced or still null when the
                    // runnable runs.
                    if (UCAccountAdapter.logoutHandler == null)
                        return;
                    UCAccountAdapter.logoutHandler.sendEmptyMessage(UCAccountAdapter.MSG_LOGOUT_SUCCESS);
                }
            });

            final Handler logoutHandler = UCAccountAdapter.logoutHandler;
            // Both runnables go to the same main looper, so this delayed login runs after the
            // logout-success message queued just before it.
            logoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    YLog.i(UCConfig.LOG_TAG,"重新登陆。");
                    try {
                        UCGameSdk.defaultSdk().login(Yodo1Builder.getInstance().getActivity(), null);
                    } catch (AliLackActivityException e) {
                        YLog.e(UCConfig.LOG_TAG, " activity传入为空", e);
                    } catch (AliNotInitException e) {
                        YLog.e(UCConfig.LOG_TAG, " 初始化未成功", e);
                    }
                }
            }, 800);
        }
    };

    /**
     * Finds the user-center class and its logout(Activity) method by name, creates an instance
     * with the no-argument constructor and calls it. Any failure, such as a missing class, is
     * logged and ignored.
     */
    private void logoutUserCenter(Activity activity) {
        try {
            Class clazz = Class.forName("com.drateno.android.sdk.open.Yodo1UserCenter");
            Method method = clazz.getDeclaredMethod("logout", Activity.class);
            Object centerObject = clazz.newInstance();
            method.invoke(centerObject, activity);
        } catch (Exception e) {
            YLog.i(UCConfig.LOG_TAG, e);
        }
    }

    public void initUcSdk(final Activity activity, final String gameIdStr) {
        YLog.i(UCConfig.LOG_TAG,"ucSdkInit gameId:" + gameIdStr);
        ParamInfo pInfo = new ParamInfo();
        // Integer.parseInt throws NumberFormatException for a non-numeric game id, and only
        // AliLackActivityException is caught below.
        pInfo.setGameId(Integer.parseInt(gameIdStr));
        if (UCConfig.landscape) {
            pInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            pInfo.setOrientation(UCOrientation.PORTRAIT);
        }

        // Launch data comes from the intent's data URI, or from its "data" extra if that is empty;
        // it stays null when the activity has no intent.
        String callbackInfo = null;
        if (activity.getIntent() != null) {
            callbackInfo = activity.getIntent().getDataString();
            if (TextUtils.isEmpty(callbackInfo)) {
                callbackInfo = activity.getIntent().getStringExtra("data");
            }
        }

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", pInfo);
        sdkParams.put("pullup_info", callbackInfo);
        sdkParams.put("game_had_request_permission", true);

        try {
            // A callback-less login handler is installed before init, so the automatic login after
            // init has somewhere to put its token.
            UCAccountAdapter.setupLoginHandler(activity, null);
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            YLog.i(UCConfig.LOG_TAG, e);
        }
    }


    /**
     * Set by the init-success and init-failure events. UCAccountAdapter.login and UCUIAdapter.exit
     * read it to choose between calling the SDK and retrying init or using the default exit.
     */
    public static boolean sdkInitialized;
}
