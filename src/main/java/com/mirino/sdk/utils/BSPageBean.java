/*
 * Carries paging state (page, page size, total, count and a reset flag) that can travel between
 * Android components as a Parcelable. nextPage either goes back to page 1 or moves forward,
 * depending on reset. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so a new field must be added to both at the same position.
 */
package com.mirino.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class BSPageBean implements Parcelable {

    /**
     * 页码，默认1
     */
    public int page = 1;

    /**
     * 每页显示的条目数，默认20
     */
    public int pageSize = 20;


    public int total;

    public int count;

    /**
     * 是否要重置page值为默认值，默认true（1）
     */
    public boolean reset = true;

    public BSPageBean() {
    }

    protected BSPageBean(Parcel in) {
        page = in.readInt();
        pageSize = in.readInt();
        total = in.readInt();
        count = in.readInt();
        // reset travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        reset = in.readByte() != 0;
    }

    public static final Creator<BSPageBean> CREATOR = new Creator<BSPageBean>() {
        @Override
        public BSPageBean createFromParcel(Parcel in) {
            return new BSPageBean(in);
        }

        @Override
        public BSPageBean[] newArray(int size) {
            return new BSPageBean[size];
        }
    };

    /**
     * This method never clears reset, so while it stays true every call returns 1. With reset
     * false and page 1, calls return 2, then 3, and so on.
     */
    public int nextPage() {
        if (reset) {
            page = 1;
        } else {
            page++;
        }
        return page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(pageSize);
        dest.writeInt(total);
        dest.writeInt(count);
        dest.writeByte((byte) (reset ? 1 : 0));
    }
}
