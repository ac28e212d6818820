package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): four corner points (normalised), each packed for the engine as two float words. */
public class Quad2 implements Parcelable {
    private final PointF[] points = new PointF[4];

    public Quad2(PointF first, PointF second, PointF third, PointF fourth) {
        points[0] = new PointF(first.x, first.y);
        points[1] = new PointF(second.x, second.y);
        points[2] = new PointF(third.x, third.y);
        points[3] = new PointF(fourth.x, fourth.y);
    }

    public Quad2(Quad2 other) {
        this(other.points[0], other.points[1], other.points[2], other.points[3]);
    }

    protected Quad2(Parcel in) {
        for (int i = 0; i < 4; i++) {
            points[i] = new PointF(in.readFloat(), in.readFloat());
        }
    }

    public static final Creator<Quad2> CREATOR = new Creator<Quad2>() {
        @Override
        public Quad2 createFromParcel(Parcel in) {
            return new Quad2(in);
        }

        @Override
        public Quad2[] newArray(int size) {
            return new Quad2[size];
        }
    };

    public PointF getFirstPoint() {
        return points[0];
    }

    public PointF getSecondPoint() {
        return points[1];
    }

    public PointF getThirdPoint() {
        return points[2];
    }

    public PointF getFourthPoint() {
        return points[3];
    }

    private static long bits(PointF p) {
        return (Float.floatToIntBits(p.x) & 0xFFFFFFFFL) | (long) Float.floatToIntBits(p.y) << 32;
    }

    public long firstPointBits() {
        return bits(points[0]);
    }

    public long secondPointBits() {
        return bits(points[1]);
    }

    public long thirdPointBits() {
        return bits(points[2]);
    }

    public long fourthPointBits() {
        return bits(points[3]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (PointF p : points) {
            dest.writeFloat(p.x);
            dest.writeFloat(p.y);
        }
    }
}
