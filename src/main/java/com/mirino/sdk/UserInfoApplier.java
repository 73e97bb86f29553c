/*
 * Runs on the UI thread with the body returned by UserInfoFetcher. An empty body stores
 * bs_login_flag as false. Otherwise the flag is set to true and the JSON is parsed, and the token
 * and guid are saved only when both are non-empty. Whatever the outcome, it ends by calling
 * checkToken, so login always moves on to token validation.
 */
package com.mirino.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.mirino.sdk.bean.SDKTokenEntity;
import com.mirino.sdk.utils.JsonUtils;
import com.mirino.sdk.utils.PrefUtils;
import com.mirino.sdk.utils.UserInfoStore;

class UserInfoApplier implements Runnable {

    final String userInfo;
    final UserInfoFetcher fetcher;

    UserInfoApplier(UserInfoFetcher userInfoFetcher,
                    String userInfo) {
        this.fetcher = userInfoFetcher;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {

        if (TextUtils.isEmpty(userInfo)) {
            PrefUtils.putBoolean("bs_login_flag", false);
        }else {
            PrefUtils.putBoolean("bs_login_flag", true);
            SDKTokenEntity user = JsonUtils.fromJson(userInfo, SDKTokenEntity.class);
            if (user != null) {
                if (!TextUtils.isEmpty(user.token) && !TextUtils.isEmpty(user.guid)) {
                    UserInfoStore.saveUserInfo(user.token, user.guid, "");
                } else {
                    Log.d("BSSDKInit","模拟器未登录");
                }
            }else {
                Log.e("BSSDKInit","响应为空，需要检查模拟器响应结构");
            }
        }
        fetcher.sdkController.checkToken(fetcher.activity);
    }

}
