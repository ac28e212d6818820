/*
 * Extends the material TabLayout with its own Tab wrapper, listener interface and page-change
 * listener, plus an optional fixed-width indicator. addOnTabSelectedListener adapts a listener of
 * this class's interface to the material one, wrapping the material tab in a new Tab on every
 * event. setIndicatorWidth swaps the selected-tab indicator for a drawable that clips its fill to
 * a centred band.
 */
package com.zenrolin.mycommon.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * The material tab strip with a fixed-width selection indicator, centred under the selected tab.
 * Its listener types are declared here too, so that Kotlin callers reach them as TabLayout.X.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    /** A tab as the listeners see it. */
    public static class Tab {
        /**
         * The only state; a fresh wrapper is made per event, so two events for the same tab give
         * different wrapper objects.
         */
        private final com.google.android.material.tabs.TabLayout.Tab mTab;

        /**
         * Package-private, so only code in this package creates wrappers.
         */
        Tab(com.google.android.material.tabs.TabLayout.Tab tab) {
            mTab = tab;
        }

        public int getPosition() {
            return mTab.getPosition();
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** Selects the tab of the page the view pager moved to. */
    public static class TabLayoutOnPageChangeListener
            extends com.google.android.material.tabs.TabLayout.TabLayoutOnPageChangeListener {
        /**
         * Hands the strip to the material listener, which moves the indicator while the pager
         * scrolls and selects the tab of the settled page.
         */
        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            super(tabLayout);
        }
    }

    public TabLayout(Context context) {
        // Delegates with null attributes, so the material defaults apply.
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnTabSelectedListener(final OnTabSelectedListener listener) {
        // Each call registers a separate material listener, so adding the same listener twice
        // makes it hear every event twice.
        addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
                listener.onTabSelected(new Tab(tab));
            }

            @Override
            public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
                listener.onTabUnselected(new Tab(tab));
            }

            @Override
            public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
                listener.onTabReselected(new Tab(tab));
            }
        });
    }

    /** Indicator width in pixels; 0 or less lets the indicator span the whole tab. */
    public void setIndicatorWidth(int width) {
        if (width <= 0) {
            setSelectedTabIndicator((Drawable) null);
            return;
        }
        // A new drawable on each call; the strip places its bounds over the selected tab, and draw
        // keeps only the centred band.
        setSelectedTabIndicator(new FixedWidthIndicator(width));
    }

    /** Draws the indicator colour in a band of the given width in the middle of its bounds. */
    private static class FixedWidthIndicator extends GradientDrawable {
        /**
         * Requested band width in pixels; the band drawn is never wider than the bounds.
         */
        private final int mWidth;

        FixedWidthIndicator(int width) {
            mWidth = width;
        }

        @Override
        public void draw(Canvas canvas) {
            android.graphics.Rect bounds = getBounds();
            int center = bounds.centerX();
            // Half the smaller of the request and the bounds width: 60 in bounds 200 wide centred
            // at 100 clips 70 to 130. In bounds 40 wide, the band fills all 40. An odd request
            // loses a pixel, so 61 draws 60.
            int half = Math.min(mWidth, bounds.width()) / 2;
            // Restoring to the saved count undoes the clip, so later drawing on the canvas is not
            // cut.
            int save = canvas.save();
            canvas.clipRect(center - half, bounds.top, center + half, bounds.bottom);
            // GradientDrawable fills its whole bounds; the clip keeps only the centred band.
            super.draw(canvas);
            canvas.restoreToCount(save);
        }

        @Override
        public int getIntrinsicHeight() {
            // -1 is the Drawable convention for no intrinsic height, so this drawable never sets
            // the indicator's thickness itself.
            return -1;
        }
    }
}
