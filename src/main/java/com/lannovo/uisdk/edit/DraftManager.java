/*
 * Keeps the editor's drafts in memory through one shared instance, in a map keyed by draft id.
 * Every method is synchronized, and nothing here is written to disk.
 */
package com.lannovo.uisdk.edit;

import com.lannovo.api.IVirtualImageInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The image editor's drafts, by id, in the order they were saved.
 */
public class DraftManager {
    private static final DraftManager INSTANCE = new DraftManager();
    /**
     * LinkedHashMap keeps first-insert order, so saving an id again replaces that draft but keeps
     * its old place.
     */
    private final Map<Integer, VirtualIImageInfo> mDrafts = new LinkedHashMap<>();

    public static DraftManager getInstance() {
        return INSTANCE;
    }

    public synchronized void insert(VirtualIImageInfo info) {
        // info must not be null, since its id is read as the key.
        mDrafts.put(info.getId(), info);
    }

    public synchronized VirtualIImageInfo queryOne(int id) {
        return mDrafts.get(id);
    }

    public synchronized List<IVirtualImageInfo> getAll() {
        // A new list is built on each call, so later inserts or deletes don't show in a list
        // already returned.
        return new ArrayList<>(mDrafts.values());
    }

    public synchronized void delete(int id) {
        mDrafts.remove(id);
    }
}
