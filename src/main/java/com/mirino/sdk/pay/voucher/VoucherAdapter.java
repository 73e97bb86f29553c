/*
 * Shows a list of pay vouchers and lets the user pick at most one of them by id. getView inflates
 * or reuses a row, caches its child views in a ViewHolder tag, and fills in the amount, name, end
 * time and a selected mark. A row click toggles the shared selectedVoucherId, redraws every row,
 * and reports the new id to the listener. setVouchers must run before addVouchers, because
 * addVouchers appends into the list that setVouchers stored.
 */
package com.mirino.sdk.pay.voucher;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirino.sdk.bean.PayTicketEntity;
import com.mirino.sdk.utils.ResourceUtils;

import java.util.List;

public class VoucherAdapter extends BaseAdapter {

    private final Context context;
    private List<PayTicketEntity> vouchers;
    /**
     * Id of the selected voucher, or an empty string when none is selected; a row shows the
     * selected mark only when its ticket id equals this.
     */
    private String selectedVoucherId;
    private OnVoucherSelectListener listener;

    public VoucherAdapter(Context context, String selectedVoucherId) {
        this.context = context;
        this.selectedVoucherId = selectedVoucherId;
    }

    @Override
    public int getCount() {
        // Before setVouchers is called the list is null, so the list is shown as empty.
        return vouchers == null ? 0 : vouchers.size();
    }

    @Override
    public Object getItem(int i) {
        return vouchers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final PayTicketEntity ticket = vouchers.get(i);
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so the views are only looked
        // up once per inflated row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bssdk_item_pay_vouchers"), viewGroup, false);
            holder = new ViewHolder(context, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //设置数据
        try {
            // Splits the amount at the dot: "12.50" gives "12" and ".50". "12" with no dot has no
            // second part, so the catch shows "00" and ".00".
            String[] val = ticket.value.split("\\.");
            holder.moneyView.setText(val[0]);
            holder.moneyDecimalView.setText(String.format(".%s", val[1]));
        } catch (Exception ex) {
            holder.moneyView.setText("00");
            holder.moneyDecimalView.setText(".00");
        }
        holder.nameView.setText(ticket.name);
        holder.timeView.setText(String.format(context.getString(ResourceUtils.getStringId(context, "bssdk_pay_vouchers_time_text")), ticket.end_time));
        // Resource id 0 clears the image on recycled rows that are not selected.
        holder.selectorView.setImageResource(TextUtils.equals(ticket.id, selectedVoucherId) ? ResourceUtils.getDrawableId(context, "bssdk_pay_vouchers_selected") : 0);
        //添加点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a click changes nothing, not even the selection.
                if (listener != null) {
                    //设置选中id
                    if (TextUtils.equals(selectedVoucherId, ticket.id)) {
                        selectedVoucherId = "";
                    } else {
                        selectedVoucherId = ticket.id;
                    }

                    // Redraws every row so the mark moves from the old row to the new one.
                    notifyDataSetChanged();

                    listener.onVoucherSelected(view, ticket, selectedVoucherId);
                }
            }
        });

        return view;
    }

    public void setVouchers(List<PayTicketEntity> vouchers) {
        this.vouchers = vouchers;
        notifyDataSetChanged();
    }

    public void addVouchers(List<PayTicketEntity> vouchers) {
        this.vouchers.addAll(vouchers);
        notifyDataSetChanged();
    }

    public void setOnVoucherSelectListener(OnVoucherSelectListener listener) {
        this.listener = listener;
    }

    static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView moneyView;
        public TextView moneyDecimalView;
        public ImageView selectorView;

        ViewHolder(Context context, View view) {
            this.nameView = view.findViewById(ResourceUtils.getViewId(context, "tv_item_pay_vouchers_name"));
            this.timeView = view.findViewById(ResourceUtils.getViewId(context, "tv_item_pay_vouchers_time"));
            this.moneyView = view.findViewById(ResourceUtils.getViewId(context, "tv_item_pay_vouchers_money"));
            this.moneyDecimalView = view.findViewById(ResourceUtils.getViewId(context, "tv_item_pay_vouchers_money2"));
            this.selectorView = view.findViewById(ResourceUtils.getViewId(context, "iv_item_pay_vouchers_selector"));
        }
    }

    public interface OnVoucherSelectListener {
        /**
         * selectedId is "" when the click cleared the selection.
         */
        void onVoucherSelected(View view, PayTicketEntity ticket, String selectedId);
    }

}
