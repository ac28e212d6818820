/*
 * A static facade over one shared SdkService and DraftManager's singleton: listing returns all
 * drafts, and deleting removes the draft whose id the given work reports.
 */
package com.lannovo.api;

import android.content.Context;

import com.lannovo.uisdk.edit.DraftManager;

import java.util.List;

/**
 * The image SDK's entry for the host: its settings and its drafts.
 */
public class SdkEntry {
    private static final SdkService sService = new SdkService();

    public static SdkService getSdkService() {
        return sService;
    }

    public static List<IVirtualImageInfo> getDraftList(Context context) {
        return DraftManager.getInstance().getAll();
    }

    public static void deleteDraft(Context context, IVirtualImageInfo info) {
        DraftManager.getInstance().delete(info.getId());
    }
}
