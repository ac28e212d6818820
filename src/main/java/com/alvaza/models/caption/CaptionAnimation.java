/*
 * Holds a caption animation's id and its in and out lengths, all final, and passes them through a
 * Parcel. writeToParcel writes the id, then the in length, then the out length. The Parcel
 * constructor reads them in the same order, so the two must always change together.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/** A caption's in/out animation: the animation's id and its in and out lengths (s). */
public class CaptionAnimation implements Parcelable {
    private final int animId;
    private final float inDuration, outDuration;

    public CaptionAnimation(int animId, float inDuration, float outDuration) {
        this.animId = animId;
        this.inDuration = inDuration;
        this.outDuration = outDuration;
    }

    protected CaptionAnimation(Parcel in) {
        // Java evaluates arguments left to right, which is what keeps these three reads in the
        // order they were written.
        this(in.readInt(), in.readFloat(), in.readFloat());
    }

    /**
     * Since every field is final, the copy differs from the original only in identity.
     */
    public CaptionAnimation copy() {
        return new CaptionAnimation(animId, inDuration, outDuration);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(animId);
        dest.writeFloat(inDuration);
        dest.writeFloat(outDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel in) {
            return new CaptionAnimation(in);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };
}
