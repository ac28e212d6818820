/*
 * Callbacks of a paged list: one when a page leaves the screen, with its direction, and one when a
 * page is selected.
 */
package com.lannovo.uisdk.Interface;

public interface OnViewPagerListener {
    /**
     * A page left the screen; isNext when the list moved on to a later page.
     */
    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
