/*
 * Supplies the card export's loaded picture; ExportVM treats null as failure.
 */
package com.lannovo.uisdk.ui.card.listener;

import com.alvaza.VirtualImage;

/**
 * Gives the export the picture to write, loaded into a VirtualImage that plays nothing.
 */
public interface ExportCallback {
    VirtualImage getVirtualImage();
}
