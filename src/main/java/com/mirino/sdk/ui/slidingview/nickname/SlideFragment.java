/*
 * Shows the stored user name with a balance, then fetches the balance and shows it again. fillData
 * copies the stored name and the balance field into the views, and loadData refreshes that field
 * from the server before calling fillData once more. The four entries open other pages in the same
 * container over this fragment, and the recharge page gets whatever balance was last loaded.
 */
package com.mirino.sdk.ui.slidingview.nickname;

import android.view.View;
import android.widget.TextView;

import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.bean.UserRowInfoEntity;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

/**
 * User page of the side panel: name and balance, and the entries to the name, password, recharge
 * and record pages.
 */
public class SlideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Container id name shared by every page opened from here.
     */
    private static final String CONTAINER = "fl_slidingview_parent";

    private TextView userNameText;
    private TextView balanceText;
    /**
     * Stays empty until the first answer, so the balance line first shows the format with an empty
     * value.
     */
    private String balance = "";

    public static SlideFragment newInstance() {
        return new SlideFragment();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "bssdk_fragment_slide");
    }

    @Override
    protected void initViews() {
        userNameText = (TextView) findView("tv_slide_user_name");
        balanceText = (TextView) findView("tv_slide_balance");
        findView("tv_slide_nick_name").setOnClickListener(this);
        findView("tv_slide_password").setOnClickListener(this);
        findView("tv_slide_pay_center").setOnClickListener(this);
        findView("tv_slide_pay_record").setOnClickListener(this);
    }

    @Override
    protected void fillData() {
        userNameText.setText(UserInfoStore.getUserName());
        // The string resource is a format whose single argument receives balance.
        balanceText.setText(String.format(getStringByName("bssdk_slide_balance_text"), balance));
    }

    @Override
    protected void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserInfoStore.getToken());
        params.put("guid", UserInfoStore.getGuid());
        ApiClient.getInstance()
                .url("https://api.usercenter.example/ucentersdk/userRowInfo.html")
                .params(params)
                .execute(new ResponseCallback<BaseResponse<UserRowInfoEntity>>() {
                    @Override
                    public void onSuccess(BaseResponse<UserRowInfoEntity> data) {
                        // isAdded is checked because the answer may come after the fragment left;
                        // a failed or empty answer keeps the last balance shown.
                        if (data.isSuccess() && data.getData() != null && isAdded()) {
                            balance = String.valueOf(data.getData().accountBalance);
                            fillData();
                        }
                    }
                });
    }

    @Override
    public void refresh() {
        // Runs only when a view exists, since fillData writes into views that initViews set.
        if (getView() != null) {
            fillData();
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        // Read on each click, so a page gets the name stored at that moment.
        String userName = UserInfoStore.getUserName();
        // Ids come from lookups by resource name at run time, so an if chain is used in place of a
        // switch.
        if (v.getId() == ResourceUtils.getViewId(context, "tv_slide_nick_name")) {
            // The name and password entries open the same fragment type, with the two flags
            // swapped.
            switchFragment(this, NickNameFragment.newInstance(userName, true, false), CONTAINER);
        } else if (v.getId() == ResourceUtils.getViewId(context, "tv_slide_password")) {
            switchFragment(this, NickNameFragment.newInstance(userName, false, true), CONTAINER);
        } else if (v.getId() == ResourceUtils.getViewId(context, "tv_slide_pay_center")) {
            // Before the first balance answer, this passes an empty string.
            switchFragment(this, PayCenterFragment.newInstance(userName, balance), CONTAINER);
        } else if (v.getId() == ResourceUtils.getViewId(context, "tv_slide_pay_record")) {
            switchFragment(this, PayRecordFragment.newInstance("", ""), CONTAINER);
        }
    }
}
