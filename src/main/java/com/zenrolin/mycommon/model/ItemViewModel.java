/*
 * Immutable title and icon resource id for one tile, both fixed when the model is made.
 */
package com.zenrolin.mycommon.model;

/**
 * A tile of a tools grid: its title and icon.
 */
public class ItemViewModel {
    private final String title;
    private final int iconRes;

    public ItemViewModel(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
