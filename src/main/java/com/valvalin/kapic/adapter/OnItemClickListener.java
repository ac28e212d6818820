/*
 * Callback for a row tap, given the row's position and the object that the adapter passes with it.
 */
package com.valvalin.kapic.adapter;

public interface OnItemClickListener {
    void onItemClick(int position, Object obj);
}
