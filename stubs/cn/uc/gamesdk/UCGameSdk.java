// Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here). Every answer is an
// event, posted on the main looper to each registered receiver's @Subscribe methods of that event
// number: init 1, login 4 with a new session id, logout 13, order created 7, exit 15. Nothing is
// ever paid: pay-finished (8) and the other events come only from deliver(), a test's own call.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk sdk = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private boolean initialized;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        Log.i(TAG, "initSdk " + params);
        initialized = true;
        deliver(1, null);
    }

    public void login(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
        requireReady(activity);
        // The stub answers at once with a new id and shows nothing, unlike the UC SDK, whose login
        // opens its own sign-in screen first.
        deliver(4, "sid-" + UUID.randomUUID());
    }

    public void logout(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
        requireReady(activity);
        deliver(13, null);
    }

    public void submitRoleData(Activity activity, SDKParams data) throws AliNotInitException, AliLackActivityException {
        requireReady(activity);
        Log.i(TAG, "submitRoleData " + data);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        requireReady(activity);
        float amount = Float.parseFloat(String.valueOf(params.get("amount")));
        deliver(7, new OrderInfo(String.valueOf(params.get("callbackInfo")), amount, 0, ""));
    }

    public void exit(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
        requireReady(activity);
        // Exit is always confirmed here, whereas the UC SDK first shows its own exit dialog to the
        // player.
        deliver(15, "exit");
    }

    /**
     * Posts event number {@code event} with {@code arg} (null for an event without one) to the
     * registered receivers.
     */
    public void deliver(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe == null || subscribe.event() != event) {
                            continue;
                        }
                        try {
                            method.setAccessible(true);
                            if (method.getParameterCount() == 0) {
                                method.invoke(receiver);
                            } else {
                                method.invoke(receiver, arg);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "event " + event + " failed", e);
                        }
                    }
                }
            }
        });
    }

    private void requireActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private void requireReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        requireActivity(activity);
        if (!initialized) {
            throw new AliNotInitException("initSdk has not run");
        }
    }
}
