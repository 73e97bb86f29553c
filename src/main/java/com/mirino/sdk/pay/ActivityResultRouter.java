/*
 * Static entry point backed by one shared HandlerRegistry, which maps pay-type strings to
 * PayHandler classes or providers. It starts a payment with the handler built for the caller's
 * activity and forwards activity results to the registry. A type must be registered before pay is
 * called, or pay reports it as unsupported.
 */
package com.mirino.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.mirino.sdk.pay.api.PayHandler;
import com.mirino.sdk.pay.core.HandlerProvider;
import com.mirino.sdk.pay.core.HandlerRegistry;
import com.mirino.sdk.pay.core.PayResultCallback;

public class ActivityResultRouter {
    private static HandlerRegistry<PayHandler> handlers = new HandlerRegistry<>();

    public static void addCallback(PayResultCallback callback) {
        handlers.addCallback(callback);
    }

    public static <T extends PayHandler> void register(String type, Class<T> cls) {
        // Every type registered through this method passes the empty string as the second
        // argument.
        handlers.register(type, "", cls);
    }

    public static <T extends PayHandler> void registerProvider(HandlerProvider<T> provider) {
        handlers.registerProvider(provider);
    }

    /**
     * 发起支付
     * @param orderInfo 服务端返回订单信息
     * @param sandbox 是否是沙箱环境
     * @param payType 第三方支付类型
     * @param message 支付给用户显示的提示信息
     * @param orderNo 订单编号
     * @param callback 支付结果回调
     */
    public static void pay(Activity activity, String payType, String orderInfo, boolean sandbox, String orderNo, String message,
                           PayResultCallback<String> callback) {

        if (!handlers.isSupported(payType)) {
            callback.onFailure(activity, 3,
                    "支付类型暂不支持");
            return;
        }

        PayHandler handler = handlers.getHandler(activity, payType);
        // If a supported type's handler comes back null, no payment starts and the callback is
        // never called.
        if (handler != null) {
            handler.pay(orderInfo, sandbox, orderNo, message, callback);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        handlers.onActivityResult(activity, requestCode, resultCode, data);
    }
}
