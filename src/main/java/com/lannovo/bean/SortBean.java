/*
 * A category id and name that can travel in intents or bundles as a Parcelable.
 */
package com.lannovo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One template category (sort) of the template server, also read from the host's typeList reply.
 */
public class SortBean implements Parcelable {
    private String id;
    private String name;

    public SortBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written id then name; the parcel constructor reads in the same order, so changing only
        // one of the two orders swaps the values.
        dest.writeString(id);
        dest.writeString(name);
    }

    protected SortBean(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<SortBean> CREATOR = new Creator<SortBean>() {
        @Override
        public SortBean createFromParcel(Parcel source) {
            return new SortBean(source);
        }

        @Override
        public SortBean[] newArray(int size) {
            return new SortBean[size];
        }
    };
}
