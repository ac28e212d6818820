/*
 * Exposes only the work's id, which SdkEntry.deleteDraft passes to the draft store.
 */
package com.lannovo.api;

/**
 * A picture work of the image editor as the host sees it (its drafts).
 */
public interface IVirtualImageInfo {
    int getId();
}
