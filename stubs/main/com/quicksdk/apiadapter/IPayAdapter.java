// Stand-in for the host framework's pay adapter interface (the host that loads the channel adapter).
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public interface IPayAdapter {
    void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    String getPayParams();

    void pay(Activity activity, String sdkOrderID, String tradeType, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);
}
