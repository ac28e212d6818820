/*
 * Holds one point of a speed curve as two public floats and lets it be sent through a Parcel.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a speed curve: at timeFactor (0 to 1 along the clip) the clip plays at speed.
 */
public class SpeedCurvePoint implements Parcelable {

    /**
     * Both fields are public and can be changed at any time; nothing here checks that timeFactor
     * stays between 0 and 1.
     */
    public float timeFactor;
    public float speed;

    public SpeedCurvePoint(float timeFactor, float speed) {
        this.timeFactor = timeFactor;
        this.speed = speed;
    }

    /**
     * Reads timeFactor first and speed second, as writeToParcel writes them.
     */
    protected SpeedCurvePoint(Parcel in) {
        timeFactor = in.readFloat();
        speed = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(timeFactor);
        dest.writeFloat(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeedCurvePoint> CREATOR = new Creator<SpeedCurvePoint>() {
        @Override
        public SpeedCurvePoint createFromParcel(Parcel in) {
            return new SpeedCurvePoint(in);
        }

        @Override
        public SpeedCurvePoint[] newArray(int size) {
            return new SpeedCurvePoint[size];
        }
    };
}
