/*
 * Lets the user change their user name, password or both, and sends the change to the server.
 * newInstance stores the name and the two visibility flags in the arguments, and onCreate reads
 * them back. onViewReady then runs initViews, bindListeners and fillData in that order. A confirm
 * click checks only the visible fields and passes them to modifyUserInfo. A successful response
 * updates the stored name and leaves the page.
 */
package com.mirino.sdk.ui.slidingview.nickname;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.callback.ActivityResponseCallback;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.utils.Md5Utils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.StringUtils;
import com.mirino.sdk.utils.ToastUtils;
import com.mirino.sdk.utils.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户名和密码的页面
 */

public class NickNameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * newInstance writes these keys and onCreate reads them, so both must use the same strings.
     */
    private static final String USER_NAME_KEY = "userName";
    private static final String SHOW_NAME_KEY = "isShowName";
    private static final String SHOW_PASSWORD_KEY = "isShowrPassword";

    private TextView backView; // 头部返回键
    private LinearLayout nickNameLayout; // 用户名布局
    private EditText nickNameEdit; // 用户名输入框
    private LinearLayout passwordLayout; // 用户密码布局
    private EditText passwordEdit; // 密码输入框
    private ImageView deleteIcon; // 用户名删除图标
    private Button confirmButton; // 确认更改
    private String userName; // 用户名
    /**
     * Both flags stay false when there are no arguments, which hides both sections and skips both
     * checks.
     */
    private boolean showName;
    private boolean showPassword;

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(context,"bssdk_fragment_nick_name");
    }

    @Override protected void initViews() {
        backView  = (TextView)  findView("tv_nick_name_back");
        nickNameLayout = (LinearLayout) findView("ll_nick_name");
        nickNameEdit   = (EditText)     findView("et_nick_name");
        passwordLayout = (LinearLayout) findView("ll_user_password");
        passwordEdit   = (EditText)     findView("et_user_password");
        deleteIcon = (ImageView)  findView("iv_nick_name_delete");
        confirmButton = (Button) findView("btn_nick_name_confirm");
        // Relies on onCreate having read the flags first. A hidden section's value stays empty and
        // is never sent.
        nickNameLayout.setVisibility(showName ? View.VISIBLE : View.GONE);
        passwordLayout.setVisibility(showPassword ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void fillData() {
        nickNameEdit.setText(userName);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. The null checks guard clicks that arrive before initViews has
        // run.
        if(backView != null && v.getId() == backView.getId()){
            // back
            obtainFragmentManager(activity).popBackStack();
        }else if(deleteIcon != null && v.getId() == deleteIcon.getId()){
            nickNameEdit.setText("");
        } else if (confirmButton != null && v.getId() == confirmButton.getId()) {
            String nickName = "";
            String password = "";
            if (showName) {
                nickName = nickNameEdit.getText().toString().trim();
                // Example: stored name "amy" and input " amy " trim to "amy", match, and show the
                // toast without sending a request.
                if (TextUtils.equals(nickName, userName) || TextUtils.isEmpty(nickName)) {
                    ToastUtils.showShortToast("请修改用户名");
                    return;
                }
            }
            if (showPassword) {
                password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShortToast("请填写密码");
                    return;
                }
            }
            // A field whose section is hidden arrives here as "", so modifyUserInfo leaves its
            // parameter out.
            modifyUserInfo(nickName, password);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString(USER_NAME_KEY);
            showName = getArguments().getBoolean(SHOW_NAME_KEY, false);
            showPassword = getArguments().getBoolean(SHOW_PASSWORD_KEY, false);
        }
    }

    /**
     * Values go through the argument Bundle rather than fields, so onCreate can read them back
     * when the fragment is rebuilt.
     */
    public static NickNameFragment newInstance(String userName, boolean showName, boolean showPassword) {
        NickNameFragment fragment = new NickNameFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME_KEY, userName);
        args.putBoolean(SHOW_NAME_KEY, showName);
        args.putBoolean(SHOW_PASSWORD_KEY, showPassword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initViews must run first, because bindListeners and fillData use the views it looks up.
     */
    @Override public void onViewReady(View view, Bundle savedInstanceState) {
        initViews();
        bindListeners();
        fillData();
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        // fillData sets the text after this watcher is attached, so the initial name already sets
        // the confirm button's state.
        nickNameEdit.addTextChangedListener(new NickNameWatcher());
        deleteIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    private class NickNameWatcher implements TextWatcher {

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after every edit and enables confirm only while StringUtils.isValidNickName accepts
         * the text.
         */
        @Override public void afterTextChanged(Editable s) {
            boolean valid = StringUtils.isValidNickName(s.toString());
            confirmButton.setEnabled(valid);
        }
    }

    /**
     * 修改用户名和密码
     */
    protected void modifyUserInfo(final String nickName, String password) {
        Map<String, String> parameters = new HashMap<>();
        // Token and guid are sent on every request. Name and password are added only when they are
        // not empty.
        parameters.put("token", UserInfoStore.getToken());
        parameters.put("guid", UserInfoStore.getGuid());
        if (!TextUtils.isEmpty(nickName)) {
            parameters.put("userName", nickName);
        }
        if (!TextUtils.isEmpty(password)) {
            // The password is sent only as its Md5Utils hash, never as typed text.
            parameters.put("userPwd", Md5Utils.getStringMd5(password));
        }
        ApiClient.getInstance().post("https://api.example/ucentersdk/modifyUserNamePwd.html")
                .params(parameters).execute(new ActivityResponseCallback<BaseResponse<Object>>(context) {

            @Override public void onResponse(BaseResponse<Object> response) {
                ToastUtils.showShortToast(response.getMessage());
                if (response.isSuccess()) {
                    // nickName is final so this callback can read it. The stored info is rewritten
                    // only when a name was sent.
                    if (!TextUtils.isEmpty(nickName)) {
                        // The panel shows the stored name.
                        UserInfoStore.saveUserInfo(UserInfoStore.getToken(), UserInfoStore.getGuid(), nickName);
                    }
                    // Reached only on success. On failure the page stays open and only the server
                    // message is shown.
                    goBack(activity);
                }
            }
        });
    }
}
