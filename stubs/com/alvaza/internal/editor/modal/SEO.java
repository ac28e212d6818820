package com.alvaza.internal.editor.modal;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a caption or effect overlay visual over a time range, counted among the pieces of its source. */
public class SEO extends VisualM {
    private int from, to, currentCount, totalCount;

    public void setTimeRange(int from, int to) {
        this.from = from;
        this.to = to;
        setTiming(from, to, 0);
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public void setCount(int current, int total) {
        currentCount = current;
        totalCount = total;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void recycle() {
        release();
    }
}
