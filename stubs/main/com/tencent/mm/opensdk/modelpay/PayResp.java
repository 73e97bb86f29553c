// Stand-in for the WeChat open SDK's pay response (com.tencent.mm.opensdk.modelpay.PayResp).
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

public class PayResp {
    public String prepayId;

    /**
     * Reads only the key prepayId and keeps no other field, unlike the WeChat open SDK's PayResp,
     * which extends BaseResp and also reads errCode and errStr.
     */
    public void fromBundle(Bundle bundle) {
        prepayId = bundle.getString("prepayId");
    }
}
