/*
 * Immutable description of a caption animation that can be passed through a Parcel. The two public
 * constructors cover the two usual cases, a speed with no cycle (cycleDuration 0) or a cycle at
 * speed 1, and both funnel into the private full constructor. writeToParcel and the Parcel
 * constructor must use the same field order: int id, float duration, float speed, one byte for
 * kok, float cycle.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An in or out animation of a caption: the registered animation id, how long it runs (s), its
 * speed, whether it is a karaoke one, and the length (s) of its repeating cycle.
 */
public class SimpleAnimation implements Parcelable {

    private final int animId;
    private final float duration;
    private final float speed;
    private final boolean kok;
    private final float cycleDuration;

    public SimpleAnimation(int animId, float duration, float speed, boolean kok) {
        // With no cycle given, cycleDuration stays 0.
        this(animId, duration, speed, kok, 0f);
    }

    public SimpleAnimation(int animId, float duration, boolean kok, float cycleDuration) {
        // A cyclic animation always runs at speed 1.
        this(animId, duration, 1f, kok, cycleDuration);
    }

    private SimpleAnimation(int animId, float duration, float speed, boolean kok, float cycleDuration) {
        this.animId = animId;
        this.duration = duration;
        this.speed = speed;
        this.kok = kok;
        this.cycleDuration = cycleDuration;
    }

    protected SimpleAnimation(Parcel in) {
        // Java evaluates arguments left to right, so these reads happen in exactly the order
        // writeToParcel wrote the fields.
        this(in.readInt(), in.readFloat(), in.readFloat(), in.readByte() != 0, in.readFloat());
    }

    public SimpleAnimation copy() {
        // All fields are final primitives, so the copy holds the same values and shares nothing
        // with this instance.
        return new SimpleAnimation(animId, duration, speed, kok, cycleDuration);
    }

    public int getAnimId() {
        return animId;
    }

    public float getDuration() {
        return duration;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isKok() {
        return kok;
    }

    public float getCycleDuration() {
        return cycleDuration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(animId);
        dest.writeFloat(duration);
        dest.writeFloat(speed);
        // The boolean goes as one byte, 1 or 0, and is read back as "not 0".
        dest.writeByte((byte) (kok ? 1 : 0));
        dest.writeFloat(cycleDuration);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so there are no special content flags.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SimpleAnimation> CREATOR = new Creator<SimpleAnimation>() {
        @Override
        public SimpleAnimation createFromParcel(Parcel in) {
            return new SimpleAnimation(in);
        }

        @Override
        public SimpleAnimation[] newArray(int size) {
            return new SimpleAnimation[size];
        }
    };
}
