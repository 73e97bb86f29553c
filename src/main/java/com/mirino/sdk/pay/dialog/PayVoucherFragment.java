/*
 * Lists the user's payment vouchers and hands the chosen one back to the fragment that opened this
 * one. newInstance stores the ticket id in the arguments. onViewReady reads it back, then runs
 * initViews, bindEvents and loadData in that order, because bindEvents uses the views and adapter
 * that initViews creates. loadData asks for one page of vouchers with the stored token and guid,
 * then switches between the list and the empty view depending on the reply. Picking a voucher
 * sends its id, value and name to the target fragment through onActivityResult and pops this
 * fragment.
 */
package com.mirino.sdk.pay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.bean.PayTicketEntity;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.pay.voucher.VoucherAdapter;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.utils.DimenUtils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;
import com.mirino.sdk.widget.SlideMenuPopup;
import com.mirino.sdk.widget.customview.BSCustomEmptyView;
import com.mirino.sdk.widget.customview.BSLoadListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付代金券界面
 */
public class PayVoucherFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key shared by newInstance and onViewReady.
     */
    private static final String PAY_TICKET_ID_KEY = "mPayTicketId";
    private ImageView backButton;
    private ImageView closeButton;
    private TextView serviceRegulationsView;
    private BSLoadListView voucherListView;
    private BSCustomEmptyView emptyView;
    private VoucherAdapter voucherAdapter;
    private String ticketId;

    private void bindEvents() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        serviceRegulationsView.setOnClickListener(this);
        voucherAdapter.setOnVoucherSelectListener(new VoucherAdapter.OnVoucherSelectListener() {
            @Override
            public void onVoucherSelected(View v, PayTicketEntity entity, String payTicketId) {
                // An empty payTicketId means no voucher was chosen; price and name are then sent
                // as empty strings and entity is not read, so entity may be null in that case.
                returnResult(Activity.RESULT_OK, payTicketId,
                        TextUtils.isEmpty(payTicketId) ? "" : entity.value,
                        TextUtils.isEmpty(payTicketId) ? "" : entity.name);
                obtainFragmentManager(activity).popBackStack();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bssdk_fragment_pay_vouchers");
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findView("iv_pay_vouchers_back");
        closeButton = (ImageView) findView("iv_pay_vouchers_close");
        serviceRegulationsView = (TextView) findView("tv_pay_vouchers_service_regulations");
        voucherListView = (BSLoadListView) findView("lv_pay_vouchers");
        emptyView = (BSCustomEmptyView) findView("cev_pay_vouchers");
        emptyView.setEmptyText("暂无代金券");
        ImageView emptyImg = emptyView.getEmptyImg();
        // The cast only works while the empty image sits inside a RelativeLayout; the 60dp top
        // margin pushes it down inside the empty view.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyImg.getLayoutParams();
        lp.topMargin = DimenUtils.dp2px(60.0F);
        emptyImg.setLayoutParams(lp);
        // The adapter needs ticketId, so onViewReady must read the arguments before calling
        // initViews.
        voucherAdapter = new VoucherAdapter(activity, ticketId);
        voucherListView.setAdapter(voucherAdapter);
        // The list starts hidden with a loading indicator until the reply from loadData changes
        // the state.
        voucherListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
    }

    //加载代金券
    @Override
    protected void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("token", UserInfoStore.getToken());
        map.put("guid", UserInfoStore.getGuid());
        // Page and page size are sent as decimal strings taken from the list view's page bean.
        map.put("page", voucherListView.getBsPageBean().page + "");
        map.put("pagesize", voucherListView.getBsPageBean().pageSize + "");
        ApiClient.getInstance().url("https://api.example/ordersdk/payTicketList.html").params(map).execute(new ResponseCallback<BaseResponse<List<PayTicketEntity>>>() {
            @Override
            public void onSuccess(BaseResponse<List<PayTicketEntity>> responseEntity) {
                if (responseEntity.isSuccess()) {
                    // A successful reply with a null or empty list falls into the else branch and
                    // shows the error state, the same as a failed reply.
                    if (responseEntity.getData() != null && !responseEntity.getData().isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        voucherListView.setVisibility(View.VISIBLE);
                        voucherAdapter.setVouchers(responseEntity.getData());
                        voucherListView.loadFinishNoHaveText();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        voucherListView.setVisibility(View.GONE);
                        emptyView.showError();
                    }
                } else {
                    // Visibility is not changed here, so the empty view stays shown from initViews
                    // and displays the error.
                    emptyView.showError();
                    voucherListView.loadFinishNoHaveText();
                }
            }

            @Override
            public void onError(Exception error) {
                emptyView.showError();
                voucherListView.loadFinishNoHaveText();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each view is null-checked before its id is compared, in case a click arrives before
        // initViews has assigned the fields.
        if (backButton != null && v.getId() == backButton.getId()) {
            obtainFragmentManager(activity).popBackStack();
        } else if (closeButton != null && v.getId() == closeButton.getId()) {
            // Close finishes the whole host activity, while back only pops this fragment.
            activity.finish();
        } else if (serviceRegulationsView != null && v.getId() == serviceRegulationsView.getId()) {
            new SlideMenuPopup(activity, 1).show(serviceRegulationsView, "");
        }
    }

    /**
     * Only ticketId is stored in the arguments. It is read back in onViewReady under the same key.
     */
    public static PayVoucherFragment newInstance(String ticketId, String extra) {
        PayVoucherFragment fragment = new PayVoucherFragment();
        Bundle args = new Bundle();
        args.putString(PAY_TICKET_ID_KEY, ticketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // getArguments is dereferenced directly, so the fragment must be built through newInstance
        // or it throws here.
        ticketId = getArguments().getString(PAY_TICKET_ID_KEY);
        initViews();
        bindEvents();
        loadData();
    }

    private void returnResult(int resultCode, String payTicketId, String payTicketPrice, String payTicketName) {
        // Without a target fragment the selection is dropped; the caller has to set a target and a
        // request code before showing this fragment.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            // The target reads these three extra keys from the intent passed to its
            // onActivityResult.
            intent.putExtra("payTicketId", payTicketId);
            intent.putExtra("payTicketPrice", payTicketPrice);
            intent.putExtra("payTicketName", payTicketName);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

}
