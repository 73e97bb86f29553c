/*
 * Registers the WeChat and Alipay handlers under the type strings that callers must pass as
 * payType to ActivityResultRouter.pay.
 */
package com.mirino.sdk.pay;

import com.mirino.sdk.framwork.platforms.weixin.WechatPay;
import com.mirino.sdk.pay.alipay.AlipayPayHandler;

public class SdkSetup {
    public static void registerAll() {
        ActivityResultRouter.register("Wechat", WechatPay.class);
        ActivityResultRouter.register("Alipay", AlipayPayHandler.class);
    }
}
