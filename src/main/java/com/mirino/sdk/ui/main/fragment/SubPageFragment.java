/*
 * Views are bound in initViews. Each click reads both fields and sends a single login request, but
 * only when neither field is empty. The answer is handled in the callback given to ApiClient,
 * which decides between storing the user and closing the page, or showing the server's text.
 */
package com.mirino.sdk.ui.main.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.callback.ActivityResponseCallback;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.openbean.CheckTokenEntity;
import com.mirino.sdk.utils.Md5Utils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.ToastUtils;
import com.mirino.sdk.utils.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Login page: account and password. A good login stores the user, runs the SDK's login (token
 * check, event 4) and closes the window; a refused one shows the server's message.
 */
public class SubPageFragment extends BaseFragment implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;

    public static SubPageFragment newInstance() {
        return new SubPageFragment();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "bssdk_fragment_sub_page");
    }

    @Override
    protected void initViews() {
        accountEdit = (EditText) findView("et_login_account");
        passwordEdit = (EditText) findView("et_login_password");
        loginButton = (Button) findView("btn_login");
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed, so input made only of spaces counts as empty and sends no
        // request.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShortToast(getStringByName("bssdk_login_account_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(getStringByName("bssdk_login_password_empty"));
            return;
        }
        login(account, password);
    }

    private void login(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        // The password is sent as Md5Utils.getStringMd5 of the trimmed text, not as typed.
        params.put("password", Md5Utils.getStringMd5(password));
        ApiClient.getInstance().post("https://api.example/ucentersdk/login.html")
                .params(params).execute(new ActivityResponseCallback<BaseResponse<CheckTokenEntity>>(activity) {
            @Override
            public void onResponse(BaseResponse<CheckTokenEntity> response) {
                // A success flag without data is treated like a refusal and toasts the response
                // message.
                if (response.isSuccess() && response.getData() != null) {
                    CheckTokenEntity user = response.getData();
                    // Storing comes first because the token check that follows works on the stored
                    // token; it runs against the game activity BSSDK holds, not this fragment's.
                    UserInfoStore.saveUserInfo(user.bs_token, user.bs_guid, user.bs_uname);
                    // The SDK checks the stored token and posts event 4.
                    BSSDK.getInstance().getSdkController().checkToken(BSSDK.getInstance().getActivity());
                    // The page closes only after the check has been started; a refused login
                    // leaves it open for another try.
                    finishPage();
                } else {
                    ToastUtils.showShortToast(response.getMessage());
                }
            }
        });
    }
}
