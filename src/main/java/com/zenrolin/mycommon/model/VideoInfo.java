/*
 * Carries a video's id, file path, creation time and duration between Android components as a
 * Parcelable. writeToParcel writes the four fields in a fixed order, and CREATOR rebuilds an
 * instance through the Parcel constructor, which reads them back in that order.
 */
package com.zenrolin.mycommon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    private int nId;
    private String path;
    private long nCreateTime;
    private float duration;

    protected VideoInfo(Parcel in) {
        nId = in.readInt();
        path = in.readString();
        nCreateTime = in.readLong();
        duration = in.readFloat();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the reads in the Parcel constructor, or every later field would be
        // read from the wrong bytes.
        parcel.writeInt(nId);
        parcel.writeString(path);
        parcel.writeLong(nCreateTime);
        parcel.writeFloat(duration);
    }

    public String getPath() {
        return path;
    }

    public long getCreateTime() {
        return nCreateTime;
    }

    /**
     * The id is not set here, so it stays 0 until setId is called.
     */
    public VideoInfo(String path, long nCreateTime, float duration) {
        this.path = path;
        this.nCreateTime = nCreateTime;
        this.duration = duration;
    }

    public int getId() {
        return nId;
    }

    public void setId(int nId) {
        this.nId = nId;
    }

    public float getDuration() {
        return duration;
    }

}
