/*
 * List adapter for recharge goods that tracks one selected row. selectedPosition starts at 0, and
 * getView marks the row at that position as activated. While that row is bound, its entity is
 * passed to the goods listener, so the listener fires each time the selected row is bound, not
 * only after taps. Tapping a row stores its position and refreshes the list, and the rebind then
 * reports the new choice. setGoods replaces the list and refreshes; setSelectedPosition only
 * stores the index, so the caller must refresh to show it.
 */
package com.mirino.sdk.ui.slidingview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirino.sdk.bean.PayRechargeGoodsEntity;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.widget.customview.SlantTextView;

import java.util.List;

public class PayRechargeGoodsAdapter extends BaseAdapter {
    private final Context context;
    private List<PayRechargeGoodsEntity> goodsList;
    /**
     * Not checked against the list size; an index past the end matches no row, so nothing is
     * highlighted or reported.
     */
    private int selectedPosition = 0;
    private OnGoodsSelectedListener goodsListener;

    public PayRechargeGoodsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return null == goodsList ? 0 : goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PayRechargeGoodsEntity entity = goodsList.get(position);
        GoodsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bssdk_item_pay_center_body"), parent, false);
            holder = new GoodsViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        holder.nameText.setText(entity.name);
        holder.discountText.setText(entity.discount_price_text);

        // The discount badge is hidden when discount is empty or parses to zero. For example,
        // "0.0" hides it and "9.5" shows it. A non-numeric value makes parseFloat throw a
        // NumberFormatException.
        holder.discountLayout.setVisibility(TextUtils.isEmpty(entity.discount) || Float.parseFloat(entity.discount) == 0 ? View.GONE : View.VISIBLE);

        holder.priceText.setText(entity.goods_price_text);
        // Activated state is set on every bind, so a recycled row drops a highlight left from its
        // earlier position.
        holder.rootLayout.setActivated(selectedPosition == position);
        // Fires during binding, so a single selection can be reported more than once if the list
        // binds that row repeatedly.
        if (selectedPosition == position && goodsListener != null) {
            goodsListener.onGoodsSelected(entity);
        }
        // The tap is caught on the inner item root, while the selected look is applied to
        // rootLayout.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    public void setGoods(List<PayRechargeGoodsEntity> goodsList){
        this.goodsList = goodsList;
        this.notifyDataSetChanged();
    }
    /**
     * Does not call notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setOnGoodsSelectedListener(OnGoodsSelectedListener listener) {
        this.goodsListener = listener;
    }

    static class GoodsViewHolder {
        public TextView nameText, priceText;
        public SlantTextView discountText;
        public FrameLayout discountLayout;
        public RelativeLayout rootLayout;
        public LinearLayout itemRoot;

        public GoodsViewHolder(Context context, View entryView) {
            nameText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_item_pay_center_name"));
            discountLayout = entryView.findViewById(ResourceUtils.getViewId(context, "fl_item_pay_center_discount"));
            discountText = entryView.findViewById(ResourceUtils.getViewId(context, "stv_item_pay_center_discount"));
            priceText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_item_pay_center_price"));
            rootLayout = entryView.findViewById(ResourceUtils.getViewId(context, "rl_item_pay_center"));
            itemRoot = entryView.findViewById(ResourceUtils.getViewId(context, "ll_item_pay_center_root"));
        }
    }

    public interface OnGoodsSelectedListener {
        void onGoodsSelected(PayRechargeGoodsEntity entity);
    }
}
