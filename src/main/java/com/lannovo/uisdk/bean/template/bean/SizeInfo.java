/*
 * Describes a rectangle as an origin x, y plus a width and height, by default a 1 by 1 box at 0,
 * 0. It converts the rectangle to and from Android Rect, RectF and PointF and serialises it to
 * JSON. The two hide flags affect only toJson: once set they cannot be cleared, and they drop the
 * size keys or the origin keys from the output, while readJson still accepts all four.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大小
 */

public class SizeInfo {

    private static final String KEY_SIZE_WIDTH = "width";
    private static final String KEY_SIZE_HEIGHT = "height";
    private static final String KEY_ORIGIN_X = "x";
    private static final String KEY_ORIGIN_Y = "y";
    public float width = 1;
    public float height = 1;
    public float x = 0;
    public float y = 0;
    private boolean mHideWH = false;
    private boolean mHideXY = false;

    public void setHideWH() {
        mHideWH = true;
    }

    public void setHideXY() {
        mHideXY = true;
    }

    public RectF getShowRectF() {
        return new RectF(x, y, x + width, height + y);
    }

    /**
     * Each edge is truncated on its own, so x = 1.7 and width = 2.6 give left 1 and right (int)
     * 4.3 = 4, a width of 3 instead of 2.6.
     */
    public Rect getShowRect() {
        return new Rect((int) x, (int) y, (int) (x + width), (int) (height + y));
    }

    public PointF getPintF() {
        return new PointF(x, y);
    }

    /**
     * A null rectangle is ignored and the old values are kept; width and height come from right
     * minus left and bottom minus top.
     */
    public void setShowRectF(final RectF rectF) {
        if (rectF != null) {
            x = rectF.left;
            y = rectF.top;
            width = rectF.width();
            height = rectF.height();
        }
    }

    public void setShowRectF(final Rect rectF) {
        if (rectF != null) {
            x = rectF.left;
            y = rectF.top;
            width = rectF.width();
            height = rectF.height();
        }
    }

    public void setSize(final float width, final float height) {
        this.width = width;
        this.height = height;
    }

    public void setPintF(final PointF pointF) {
        if (pointF != null) {
            x = pointF.x;
            y = pointF.y;
        }
    }

    /**
     * 读json字段
     */
    public boolean readJson(final JSONObject jsonObject) {
        // Returns false only for a null object; an object with none of the keys still returns true
        // and changes nothing.
        if (jsonObject == null) {
            return false;
        }
        // Absent keys keep the current field values.
        width = (float) jsonObject.optDouble(KEY_SIZE_WIDTH, width);
        height = (float) jsonObject.optDouble(KEY_SIZE_HEIGHT, height);
        x = (float) jsonObject.optDouble(KEY_ORIGIN_X, x);
        y = (float) jsonObject.optDouble(KEY_ORIGIN_Y, y);
        return true;
    }

    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            if (!mHideWH) {
                object.put(KEY_SIZE_WIDTH, width);
                object.put(KEY_SIZE_HEIGHT, height);
            }
            if (!mHideXY) {
                object.put(KEY_ORIGIN_X, x);
                object.put(KEY_ORIGIN_Y, y);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
