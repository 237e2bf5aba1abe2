/*
 * Connects the UC game SDK's login, logout and role reporting to the adapter framework's account
 * interface. SDK results arrive asynchronously through the event receiver in UCBasicAdapter. That
 * receiver writes loginToken and posts message codes to the static loginHandler and logoutHandler
 * built here. Those handlers run on the activity's main looper and turn the codes into
 * ChannelSDKLoginCallback or ChannelSDKPayCallback calls, so a handler must exist before its SDK
 * event fires or the result is dropped. accountSwitching lets an account-switch event stop one SDK
 * logout call.
 */
package com.drateno.sdk.basic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.channel.ChannelAdapterUC;

import org.json.JSONObject;

public class UCAccountAdapter extends AccountAdapterBase {

    /**
     * Codes for msg.what. The login handler treats any code other than MSG_LOGIN_SUCCESS as
     * failure, and the logout handler treats any code other than MSG_LOGOUT_SUCCESS as failure.
     */
    public static final int MSG_LOGIN_SUCCESS = 1;
    public static final int MSG_LOGIN_FAILED = 0;
    public static final int MSG_LOGOUT_SUCCESS = 3;
    public static final int MSG_LOGOUT_FAILED = 4;
    /**
     * Session id stored by the SDK login-success event. While it is non-empty, the next login call
     * reports success at once; it is cleared once it has been handed to a callback.
     */
    public static String loginToken = "";
    /**
     * Set to 1 by UCBasicAdapter's account-switch event and set back to 0 by every logout call.
     */
    public static int accountSwitching = 0;// 0非1切换账号
    /**
     * Each is replaced by every setup or logout call, so only the most recent callback receives
     * results.
     */
    public static Handler loginHandler, logoutHandler;

    /**
     * Builds a new loginHandler on the activity's main looper, bound to this callback. A null
     * activity returns early and leaves the previous handler in place. A failure message passes
     * msg.obj as the error text, or an empty string when it is null.
     */
    public static void setupLoginHandler(final Activity activity, final ChannelSDKLoginCallback loginCallback) {
        if (activity == null) {
            return;
        }
        loginHandler = new Handler(activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_LOGIN_SUCCESS) {
                    YLog.i(UCConfig.LOG_TAG, "uc  login sucess token = " + loginToken);
                    UCConfig.loginToken = loginToken;

                    // The token is given to the callback as both of its first arguments and then
                    // cleared. With a null callback it stays set, so a later login call can still
                    // deliver it.
                    if (loginCallback != null && !TextUtils.isEmpty(UCAccountAdapter.loginToken)) {
                        loginCallback.onLogin(UCAccountAdapter.loginToken, UCAccountAdapter.loginToken, "uc-" + "newonline");
                        UCAccountAdapter.loginToken = "";
                    }
                } else {
                    if (loginCallback != null) {
                        String error = "";
                        if (msg.obj != null) {
                            error = (String) msg.obj;
                        }
                        loginCallback.onFailed(0, 0, error);
                    }
                }
            }
        };
    }

    /**
     * 判断是否支持该项功能
     *
     * @return true：支持，false：不支持
     */
    @Override
    public boolean hasSupport() {
        return true;
    }

    /***
     * @param activity
     * @param change     是否切换账号
     * @param payParams
     * @param callback
     * @brief 包括登录之，或切换账号
     */
    @Override
    public boolean login(final Activity activity, final boolean change, final String payParams, final ChannelSDKLoginCallback callback) {
        YLog.e(UCConfig.LOG_TAG, "login,ischangle:" + change + "  prams:" + payParams);
        UCAccountAdapter.setupLoginHandler(activity, callback);

        // A token that arrived earlier with no callback attached, such as from the automatic login
        // after init under the callback-less handler, is reported right away without calling the
        // SDK again.
        if (!TextUtils.isEmpty(loginToken) && loginHandler != null) {
            loginHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
            return true;
        }

        // If init has not succeeded, init is started again instead of a login; the init-success
        // event then calls the SDK login itself. The cast expects the UC channel adapter's basic
        // adapter to be a UCBasicAdapter.
        if (!UCBasicAdapter.sdkInitialized) {
            ChannelAdapterBase adapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(UCConfig.CHANNEL_CODE);
            if (adapterBase instanceof ChannelAdapterUC) {
                UCBasicAdapter basicAdapterUc = (UCBasicAdapter) adapterBase.getBasicAdapter();
                basicAdapterUc.initUcSdk(activity, UCConfig.gameId);
            }
        } else {
            try {
                // Uses the builder's current activity, not the argument. SDK exceptions are only
                // logged, so the callback hears nothing until an SDK login event arrives.
                UCGameSdk.defaultSdk().login(Yodo1Builder.getInstance().getActivity(), null);
            } catch (AliLackActivityException e) {
                YLog.e(UCConfig.LOG_TAG, " activity传入为空", e);
            } catch (AliNotInitException e) {
                YLog.e(UCConfig.LOG_TAG, " 初始化未成功", e);
            }
        }

        // Returns true in every case; the real outcome reaches the callback later through
        // loginHandler.
        return true;
    }

    /**
     * 退出登录
     *
     * @param activity
     * @param payCallback
     */
    @Override
    public boolean logout(final Activity activity, final ChannelSDKPayCallback payCallback) {
        YLog.i(UCConfig.LOG_TAG, "Logout,callback:" + payCallback);
        // The handler sends result 1 for MSG_LOGOUT_SUCCESS and result 0 for any other code.
        logoutHandler = new Handler(activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                YLog.i(UCConfig.LOG_TAG, " mHandler_logout:" + msg);

                if (msg.what == MSG_LOGOUT_SUCCESS) {
                    if (payCallback != null) {
                        payCallback.onResult(1, 0, "");
                    }
                } else {
                    if (payCallback != null) {
                        payCallback.onResult(0, 0, "");
                    }
                }
            }
        };

        // While accountSwitching is 1, the SDK logout is skipped. onAccountSwitch then sends the
        // logout success itself. The flag is reset either way, so only that one logout is skipped.
        if (accountSwitching != 1) {
            try {
                // If the SDK rejects the call, failure is posted here. Otherwise the result comes
                // from the SDK's logout events in UCBasicAdapter.
                UCGameSdk.defaultSdk().logout(activity, null);
            } catch (AliLackActivityException e) {
                YLog.e(UCConfig.LOG_TAG, " activity传入为空", e);
                logoutHandler.sendEmptyMessage(MSG_LOGOUT_FAILED);
            } catch (AliNotInitException e) {
                YLog.e(UCConfig.LOG_TAG, " 初始化未成功", e);
                logoutHandler.sendEmptyMessage(MSG_LOGOUT_FAILED);
            }
        }
        accountSwitching = 0;

        // Returns false in every case; the outcome reaches the caller only through payCallback.
        return false;
    }

    /**
     * 登录成功后，SDK会返回用户相关信息，如：user_id 等。SDK社会使用方应存储提供方用户相关信息，并在submitUser时使用。
     */
    @Override
    public boolean saveLoginUserInfo(Activity activity, User user, String loginData) {
        // Empty loginData, or a parse error, leaves UCConfig.ucUid unchanged. A missing key sets
        // it to the empty string, which UCPayAdapter.pay treats as not logged in.
        if (!TextUtils.isEmpty(loginData)) {
            try {
                JSONObject dataObj = new JSONObject(loginData);
                UCConfig.ucUid = dataObj.optString("qihoo_uid");
                YLog.i(UCConfig.LOG_TAG, "SdkConfigUC.uid==" + UCConfig.ucUid);
            } catch (Exception e) {
                YLog.i(UCConfig.LOG_TAG, e);
            }
        }
        return false;
    }

    /**
     * 上报玩家个人信息，在渠道要求的情况下可以不具体实现。建议有则实现。
     * 可以在切换账户，创建角色，角色升级，退出游戏等流程使用。
     * 最好在游戏设置角色相关数据后进行调用。
     *
     * @param activity 用户当前游戏环境的activity
     * @param user     设置玩家相关的数据
     */
    @Override
    public void submitUser(final Activity activity, final User user) {

        // user is dereferenced directly, so it must be non-null.
        final SDKParams data = new SDKParams();
        //注意：内容不能为空，如果某些项没有 SDKParams 中的值没有数据，请传""
        data.put("roleId", user.getPlayerId());//角色Id
        data.put("roleName", user.getNickName());//角色name
        // The level is widened to long before it is stored.
        data.put("roleLevel", (long) user.getLevel());//角色level
        // Zone id and zone name are always the fixed text "drateno".
        data.put("zoneId", "drateno");//服务器id
        data.put("zoneName", "drateno");//服务器名字
        // With no stored creation time, the current time in seconds is sent, so 1700000000123 ms
        // becomes 1700000000. Otherwise the text is parsed with Long.valueOf, which throws
        // NumberFormatException for non-numeric input, and this method does not catch it.
        if (TextUtils.isEmpty(user.getRoleCTime())) {
            data.put("roleCTime", System.currentTimeMillis() / 1000);//角色创建(注册)时间,单位为秒
        } else {
            data.put("roleCTime", Long.valueOf(user.getRoleCTime()));//角色创建(注册)时间,单位为秒
        }
        // SDK exceptions are logged and not reported to the caller.
        try {

            UCGameSdk.defaultSdk().submitRoleData(activity, data);
        } catch (AliNotInitException e) {
            YLog.e(UCConfig.LOG_TAG, " 初始化未成功", e);
        } catch (AliLackActivityException e) {
            YLog.e(UCConfig.LOG_TAG, " activity传入为空", e);
        }
    }

}
