/*
 * One shared instance hands out the album pick contracts. It casts them from the album part's own
 * types to the typed forms the template screens expect, so the element types are not checked here.
 */
package com.lannovo.uisdk.internal;

import androidx.activity.result.contract.ActivityResultContract;

import com.lannovo.album.api.AlbumSdkInit;
import com.lannovo.album.api.AlbumTemplateContracts;
import com.lannovo.bean.template.RReplaceMedia;

import java.util.ArrayList;

/**
 * The album contracts the template screens use: both come from the album part once the host has
 * inited it (null before).
 */
public class SdkEntryHandler {
    private static final SdkEntryHandler INSTANCE = new SdkEntryHandler();

    public static SdkEntryHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Picks media for a template's slots.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ActivityResultContract<ArrayList<RReplaceMedia>, ArrayList<RReplaceMedia>> getAlbumTemplateContract() {
        // A non-null album contract serves only as the sign that the album part is inited; the
        // template contract itself is a new AlbumTemplateContracts on each call.
        return AlbumSdkInit.INSTANCE.getAlbumContracts() != null ? (ActivityResultContract) new AlbumTemplateContracts() : null;
    }

    /**
     * Picks media; the result is their paths.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ActivityResultContract<Void, ArrayList<String>> getAlbumContract() {
        // Returns the album part's own contract as it is, so this is null exactly when that part
        // gives none.
        return (ActivityResultContract) AlbumSdkInit.INSTANCE.getAlbumContracts();
    }
}
