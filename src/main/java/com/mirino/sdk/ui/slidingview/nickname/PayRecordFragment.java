/*
 * Lists the logged-in user's pay records, growing one page at a time. initViews hides the list
 * behind a spinning empty view. Each loadData call asks for the page named by the list's
 * BSPageBean and appends the rows to records, which the adapter reads directly. Scrolling to the
 * end calls loadData again through the load-more listener. Every answer ends with loadFinish or
 * loadFinishNoHaveText, which decides whether the list may ask once more, and the list becomes
 * visible only after some record has arrived.
 */
package com.mirino.sdk.ui.slidingview.nickname;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.utils.BSPageBean;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;
import com.mirino.sdk.widget.customview.BSCustomEmptyView;
import com.mirino.sdk.widget.customview.BSLoadListView;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's orders, a page at a time.
 */
public class PayRecordFragment extends BaseFragment {

    /**
     * One order as the record list gives it.
     */
    public static class PayRecord {
        public String orderNo;
        public String goods_name;
        public String amount;
        public String status_text;
        public String create_time;
    }

    private BSLoadListView recordListView;
    private BSCustomEmptyView emptyView;
    /**
     * All rows received so far, in arrival order; this class only appends to it.
     */
    private final List<PayRecord> records = new ArrayList<>();
    private final RecordAdapter adapter = new RecordAdapter();

    public static PayRecordFragment newInstance(String param1, String param2) {
        return new PayRecordFragment();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "bssdk_fragment_pay_record");
    }

    @Override
    protected void initViews() {
        findView("tv_pay_record_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of the activity's fragment back stack.
                obtainFragmentManager(activity).popBackStack();
            }
        });
        recordListView = (BSLoadListView) findView("lv_pay_record");
        emptyView = (BSCustomEmptyView) findView("cev_pay_record");
        emptyView.setEmptyText(getStringByName("bssdk_pay_record_empty"));
        recordListView.setAdapter(adapter);
        recordListView.setOnLoadMoreListener(new BSLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only loads started by scrolling clear reset first.
                recordListView.getBsPageBean().reset = false;
                loadData();
            }
        });
        // Starts with the list hidden and the empty view spinning until the first answer.
        recordListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
    }

    @Override
    protected void loadData() {
        // Held final so the callback can compare the row count with this bean's pageSize.
        final BSPageBean pageBean = recordListView.getBsPageBean();
        Map<String, String> params = new HashMap<>();
        params.put("token", UserInfoStore.getToken());
        params.put("guid", UserInfoStore.getGuid());
        // nextPage() picks the requested page number; both paging values go out as text.
        params.put("page", pageBean.nextPage() + "");
        params.put("pagesize", pageBean.pageSize + "");
        ApiClient.getInstance().url("https://api.example/ordersdk/payRecordList.html").params(params)
                .execute(new ResponseCallback<BaseResponse<List<PayRecord>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<PayRecord>> response) {
                        // The answer can arrive after the fragment was removed; nothing is touched
                        // then.
                        if (!isAdded()) {
                            return;
                        }
                        if (!response.isSuccess() || response.getData() == null) {
                            showError(response.getMessage());
                            return;
                        }
                        // Appending keeps earlier pages above the new one.
                        records.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        // A short page ends paging. With pageSize 10, a page of 4 rows calls
                        // loadFinishNoHaveText, so scrolling asks no more; a full page of 10 calls
                        // loadFinish and leaves paging open.
                        if (response.getData().size() < pageBean.pageSize) {
                            recordListView.loadFinishNoHaveText();
                        } else {
                            recordListView.loadFinish();
                        }
                        // An empty answer with no earlier rows shows the empty image and the
                        // view's current text; once rows exist, the list replaces the empty view.
                        if (records.isEmpty()) {
                            emptyView.showError();
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recordListView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // A transport failure shows a fixed error text, because there is no server
                        // message.
                        if (isAdded()) {
                            showError(getStringByName("bssdk_pay_record_error"));
                        }
                    }
                });
    }

    /**
     * A failed first page shows the message in the empty view; a failed later page may be tried
     * again by scrolling.
     */
    private void showError(String message) {
        // Clears the list's loading flag so scrolling can ask again.
        recordListView.loadFinish();
        // When rows are already shown, the list stays as it is; only an empty list shows the
        // message.
        if (records.isEmpty()) {
            emptyView.setEmptyText(message);
            emptyView.showError();
        }
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since a row has no other id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every text is set again, so no value from its old
            // position remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bssdk_item_pay_record"), parent, false);
            }
            PayRecord record = records.get(position);
            setText(convertView, "tv_item_pay_record_name", record.goods_name);
            setText(convertView, "tv_item_pay_record_amount", record.amount);
            setText(convertView, "tv_item_pay_record_status", record.status_text);
            setText(convertView, "tv_item_pay_record_time", record.create_time);
            setText(convertView, "tv_item_pay_record_order_no", record.orderNo);
            return convertView;
        }

        /**
         * Looks the view up by resource name on every call; the row layout must hold a TextView
         * for each name.
         */
        private void setText(View item, String idName, String text) {
            ((TextView) item.findViewById(ResourceUtils.getViewId(context, idName))).setText(text);
        }
    }
}
