// Stand-in for the host framework's QuickSDK entry (the host that loads the channel adapter): the game's notifiers.
package com.quicksdk;

import com.quicksdk.entity.UserInfo;

public class QuickSDK {
    private static final QuickSDK instance = new QuickSDK();
    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private PayNotifier payNotifier;
    private ExitNotifier exitNotifier;

    public interface InitNotifier {
        void onSuccess();

        void onFailed(String message, String trace);
    }

    public interface LoginNotifier {
        void onSuccess(UserInfo userInfo);

        void onFailed(String message, String trace);
    }

    public interface LogoutNotifier {
        void onSuccess();

        void onFailed(String message, String trace);
    }

    public interface PayNotifier {
        void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

        void onCancel(String cpOrderId);

        void onFailed(String cpOrderId, String message, String trace);
    }

    public interface ExitNotifier {
        void onSuccess();

        void onFailed(String message, String trace);
    }

    public static QuickSDK getInstance() {
        return instance;
    }

    public QuickSDK setInitNotifier(InitNotifier notifier) {
        this.initNotifier = notifier;
        return this;
    }

    public QuickSDK setLoginNotifier(LoginNotifier notifier) {
        this.loginNotifier = notifier;
        return this;
    }

    public QuickSDK setLogoutNotifier(LogoutNotifier notifier) {
        this.logoutNotifier = notifier;
        return this;
    }

    public QuickSDK setPayNotifier(PayNotifier notifier) {
        this.payNotifier = notifier;
        return this;
    }

    public QuickSDK setExitNotifier(ExitNotifier notifier) {
        this.exitNotifier = notifier;
        return this;
    }

    public InitNotifier getInitNotifier() {
        return initNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }
}
