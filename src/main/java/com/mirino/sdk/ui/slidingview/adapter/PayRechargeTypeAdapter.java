/*
 * List adapter for payment methods, where a row whose is_account_balance is "1" stands for the
 * coin balance. That row shows a balance line when coinText is set, colored by coinSelected, and
 * it can be chosen only while coinSelected is true; taps on other rows select them directly. Each
 * selection is written both to selectedPosition and to the static
 * BSSDKShowActivity.selectedPayTypePosition, and the list is then refreshed, so rebinding the
 * selected row fires the type listener. setCoinInfo updates the balance state and, when the
 * balance is unusable and the shared index is 2, resets both indexes to 0.
 */
package com.mirino.sdk.ui.slidingview.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirino.sdk.activity.BSSDKShowActivity;
import com.mirino.sdk.bean.PayRechargeTypeEntity;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PayRechargeTypeAdapter extends BaseAdapter {
    private final Context context;
    private List<PayRechargeTypeEntity> types;
    /**
     * -1 means no row is selected, so no check mark is drawn and the listener is not called until
     * a tap or setSelectedPosition changes it.
     */
    private int selectedPosition = -1;
    /**
     * Chooses the icon field: 1 loads img_icon2, 2 loads img_icon, and any other value leaves the
     * icon unloaded.
     */
    private final int payType;
    private OnTypeSelectedListener typeListener;
    private String coinText;
    /**
     * False both blocks selecting the balance row and gives its balance line the unusable color.
     */
    private boolean coinSelected = false;

    public PayRechargeTypeAdapter(Context context, int payType) {
        this.context = context;
        this.payType = payType;
    }

    @Override
    public int getCount() {
        return null == types ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PayRechargeTypeEntity entity = types.get(position);
        TypeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bssdk_item_pay_center_type_body"), parent, false);
            holder = new TypeViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }
        holder.nameText.setText(entity.pay_name);
        holder.discountText.setText(entity.discount_price_text);
        // Same badge rule as the goods adapter: empty or zero discount hides it, and a non-numeric
        // value throws when parsed.
        holder.discountText.setVisibility(TextUtils.isEmpty(entity.discount) || Float.parseFloat(entity.discount) == 0 ? View.GONE : View.VISIBLE);
        // Clears the check mark and the balance line left from a recycled row before rebinding.
        holder.selectorView.setImageResource(0);
        holder.balanceText.setVisibility(View.GONE);
        // Switching on a String throws a NullPointerException when is_account_balance is null, so
        // every entity must carry a value.
        switch (entity.is_account_balance){
            case "1":
                int unusableColor = ContextCompat.getColor(context, ResourceUtils.getColorId(context, "text_color_fd412f"));
                int usableColor = ContextCompat.getColor(context, ResourceUtils.getColorId(context, "text_color_4e577a"));
                // The balance line appears only when coinText is non-empty; coinText is filled
                // into the bssdk_center_pay_coin_text format string.
                if(!TextUtils.isEmpty(coinText)){
                    holder.balanceText.setVisibility(View.VISIBLE);
                    holder.balanceText.setText(context.getString(ResourceUtils.getStringId(context,"bssdk_center_pay_coin_text"),coinText));
                    // Usable balance gets the text_color_4e577a resource, and unusable balance
                    // gets text_color_fd412f.
                    holder.balanceText.setTextColor(!coinSelected ? unusableColor : usableColor);
                }
                holder.nameText.setText(entity.pay_name);
                switch (payType) {
                    case 1:
                        Picasso.with(context).load(entity.img_icon2).into(holder.iconView);
                        break;
                    case 2:
                        Picasso.with(context).load(entity.img_icon).into(holder.iconView);
                        break;
                }
                break;
            default:
                switch (payType) {
                    case 1:
                        Picasso.with(context).load(entity.img_icon2).into(holder.iconView);
                        break;
                    case 2:
                        Picasso.with(context).load(entity.img_icon).into(holder.iconView);
                        break;
                }
                break;
        }

        // The selected row gets a blue check mark if it is the balance row and a white one
        // otherwise, and the listener fires on every bind of that row.
        if (selectedPosition == position) {
            switch (entity.is_account_balance){
                case "1":
                    holder.selectorView.setImageResource(ResourceUtils.getDrawableId(context, "bssdk_check_mark_blue"));
                    break;
                    default:
                        holder.selectorView.setImageResource(ResourceUtils.getDrawableId(context, "bssdk_check_mark_white"));
                        break;
            }
            if (typeListener != null) {
                typeListener.onTypeSelected(entity);
            }
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the switch above, TextUtils.equals accepts a null value and just sends it
                // to the else branch.
                if (TextUtils.equals(entity.is_account_balance,"1")) {
                    if (coinSelected) {
                        selectedPosition = position;
                        // The chosen index is mirrored into
                        // BSSDKShowActivity.selectedPayTypePosition, which setCoinInfo reads.
                        BSSDKShowActivity.selectedPayTypePosition = selectedPosition;
                        notifyDataSetChanged();
                    } else {
                        // Selection stays unchanged; only a toast is shown.
                        ToastUtils.showCustomToast("余额不足，请充值蓝叠币");
                    }
                } else {
                    selectedPosition = position;
                    BSSDKShowActivity.selectedPayTypePosition = selectedPosition;
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    //更新数据
    public void setTypes(List<PayRechargeTypeEntity> types) {
        // selectedPosition is kept, so the old index carries over to the new list.
        this.types = types;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index; the list shows it after the next refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * 更新余额信息，余额不可用时重置当前选中的支付方式。
     *
     * @param coinText     余额显示文本
     * @param coinSelected 余额是否可用于支付
     */
    public void setCoinInfo(String coinText, boolean coinSelected) {
        this.coinText = coinText;
        this.coinSelected = coinSelected;
        // Index 2 of the shared static is treated as the balance row. For example, shared index 2
        // with coinSelected false becomes 0 in both the static and this adapter. If coinSelected
        // is true or the index is anything else, nothing changes. No refresh is made here.
        if (!this.coinSelected && BSSDKShowActivity.selectedPayTypePosition == 2) {
            BSSDKShowActivity.selectedPayTypePosition = 0;
            setSelectedPosition(0);
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.typeListener = listener;
    }



    static class TypeViewHolder {
        ImageView iconView, selectorView;
        TextView nameText, balanceText, discountText;
        RelativeLayout rootLayout;

        /**
         * Looks up each child view by its resource name once for every inflated row; the holder is
         * then kept in the row's tag.
         */
        TypeViewHolder(Context context, View entryView) {
            rootLayout = entryView.findViewById(ResourceUtils.getViewId(context, "rl_pay_center_type_root"));
            iconView = entryView.findViewById(ResourceUtils.getViewId(context, "iv_pay_center_type_icon"));
            nameText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_pay_center_type_name"));
            discountText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_pay_center_type_discount"));
            selectorView = entryView.findViewById(ResourceUtils.getViewId(context, "iv_pay_center_type_selector"));
            balanceText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_pay_dialog_balance"));
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(PayRechargeTypeEntity entity);
    }
}
