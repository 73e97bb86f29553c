/*
 * List adapter for gift-pack rows. Each row shows an icon loaded by Picasso, the game name, a
 * formatted type line, the pack name and a time text. setData replaces the list and appendData
 * adds to it, and both refresh the list view. Each row keeps its view holder in the view tag, so
 * recycled rows skip the id lookups. A click on a row's root layout is passed, together with that
 * row's item, to the listener given to setOnItemClickListener.
 */
package com.mirino.sdk.ui.slidingview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirino.sdk.bean.GiftListEntity;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.widget.customview.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GiftBagAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null until setData or appendData runs; getCount then reports 0, so the list view asks for no
     * rows.
     */
    private List<GiftListEntity.DataBean> items;
    private OnItemClickListener itemClickListener;

    public GiftBagAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so appendData later adds into that same list.
     */
    public void setData(List<GiftListEntity.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GiftListEntity.DataBean data = items.get(position);
        GiftBagViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bssdk_item_gift_bag_body"), parent, false);
            holder = new GiftBagViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored in its tag when it was first inflated.
            holder = (GiftBagViewHolder) convertView.getTag();
        }
        Picasso.with(context).load(data.app_icon).into(holder.icon);
        holder.nameText.setText(data.game_name);
        // The type line is built by filling app_type into the bssdk_type_text format string.
        holder.typeText.setText(String.format(context.getString(ResourceUtils.getStringId(context, "bssdk_type_text")), data.app_type));
        holder.speciesText.setText(data.name);
        holder.timeText.setText(data.lq_time);
        // A fresh listener is attached on every bind, so a recycled row reports its current item
        // and not the item it was first built for.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, data);
                }
            }
        });
        return convertView;
    }

    /**
     * Creates the list on first use. For example, 10 items plus a page of 5 make getCount return
     * 15. A null argument makes addAll throw a NullPointerException.
     */
    public void appendData(List<GiftListEntity.DataBean> list) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Looks up each child view by its resource name once for every inflated row.
     */
    static class GiftBagViewHolder {
        public RoundedImageView icon;
        public TextView nameText, typeText, speciesText, timeText;
        public LinearLayout root;

        public GiftBagViewHolder(Context context, View entryView) {
            icon = entryView.findViewById(ResourceUtils.getViewId(context, "iv_gift_bag_icon"));
            nameText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_gift_bag_name"));
            typeText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_gift_bag_type"));
            speciesText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_gift_bag_species"));
            timeText = entryView.findViewById(ResourceUtils.getViewId(context, "tv_gift_bag_time"));
            root = entryView.findViewById(ResourceUtils.getViewId(context, "ll_gift_bag_body_root"));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, GiftListEntity.DataBean data);
    }
}
