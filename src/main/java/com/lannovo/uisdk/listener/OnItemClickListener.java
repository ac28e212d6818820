/*
 * Reports a tapped item together with its position in the list.
 */
package com.lannovo.uisdk.listener;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
