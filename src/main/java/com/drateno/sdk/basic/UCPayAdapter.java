/*
 * Starts UC SDK payments for orders created elsewhere and relays their completion. pay refuses to
 * run without UCConfig.ucUid, reads the sign from the order response, and passes the order id,
 * amount, user id and sign to the SDK. createOrderExtra supplies the same order id, amount and
 * user id when the order is created. The final result comes back as a message on the static
 * payHandler, posted by UCBasicAdapter's pay-finished event.
 */
package com.drateno.sdk.basic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.PayAdapterBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class UCPayAdapter extends PayAdapterBase {

    /**
     * 支付结果回调使用，在pay中创建
     */
    public static Handler payHandler;

    /**
     * 是否支持登陆
     *
     * @return
     */
    @Override
    public boolean needLogin(Activity activity) {
        return true;
    }

    /**
     * 获取渠道的版本号
     *
     * @param activity
     * @return
     */
    @Override
    public String getChannelVersion(Activity activity) {
        return "2";
    }

    /**
     * 创建channel订单时渠道可能需要额外参数
     */
    @Override
    public String createOrderExtra(ChannelPayInfo channelPayInfo, User user) {
        // For order id A1, price 6 and uid 42 this gives CALLBACK_INFO=A1&AMOUNT=6&ACCOUNT_ID=42;
        // the values are joined without URL encoding.
        return "CALLBACK_INFO=" + channelPayInfo.getOrderId()
                + "&AMOUNT=" + channelPayInfo.getProductPrice()
                + "&ACCOUNT_ID=" + UCConfig.ucUid;
    }

    /**
     * query支付结果
     */
    @Override
    public boolean needQueryOrder(Activity activity) {
        return true;
    }

    /*
         * 支付并跳转到相应界面
         *
         * @param activity
         *
         * @param payInfo
         *
         * @param payParams
         *
         * @param payCallback
         */
    @Override
    public void pay(final Activity activity, ChannelPayInfo payInfo, Element payParams, String channelPayInfoExtra, User user, final ChannelSDKPayCallback payCallback) {

        YLog.i(UCConfig.LOG_TAG, "pay element:" + payParams + "  payInfo:" + payInfo);

        // An empty uid is reported as failure at once, without contacting the SDK.
        if (TextUtils.isEmpty(UCConfig.ucUid)) {
            YLog.e(UCConfig.LOG_TAG, "UC  pay  请先登录");
            payCallback.onResult(0, 0, "");
            return;
        }

        String orderJson = payInfo.getResponse();

        try {
            JSONObject rootJson = new JSONObject(orderJson);
            // The response is used only when its error field is missing or empty; a non-empty
            // error reports failure without calling the SDK.
            if (TextUtils.isEmpty(rootJson.optString("error"))) {

                String sign = rootJson.optString("sign");

                Map<String, Object> params = new HashMap<String, Object>();

                params.put("callbackInfo", payInfo.getOrderId());
                params.put("amount", String.valueOf(payInfo.getProductPrice()));
                params.put("accountId", UCConfig.ucUid);
                // The sign from the order response is passed on unchanged with type MD5; it is not
                // computed here.
                params.put("signType", "MD5");
                params.put("sign", sign);

                final SDKParams data = new SDKParams();
                data.putAll(params);
                try {
                    UCGameSdk.defaultSdk().pay(activity, data);
                } catch (Exception e) {
                    YLog.i(UCConfig.LOG_TAG, e);
                    payCallback.onResult(0, 0, e.getMessage());
                }

            } else {
                if (payCallback != null) {
                    payCallback.onResult(0, 0, "error is empty");
                }
            }
        } catch (Exception e) {
            YLog.i(UCConfig.LOG_TAG, e);
            payCallback.onResult(0, 0, e.getMessage());
        }

        // Replaced on every pay and built even when the steps above reported failure. It reports
        // result 1 with msg.obj, the pay-finished JSON, for any message.
        payHandler = new Handler(activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                YLog.i(UCConfig.LOG_TAG, " mHandlerPay:" + msg);

                if (payCallback != null) {
                    payCallback.onResult(1, 0, (String) msg.obj);
                }
            }
        };


    }


}
