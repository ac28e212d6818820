/*
 * A single shared wrapper that routes receiver registration and broadcasts through
 * LocalBroadcastManager for the editor's context. It does nothing while no context is set.
 */
package com.alvaza.utils.internal;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/** The SDK's in-process broadcasts (filter registrations, caption status), on LocalBroadcastManager. */
public class BroadcastHelper {
    private static final BroadcastHelper INSTANCE = new BroadcastHelper();

    public static BroadcastHelper getInstance() {
        return INSTANCE;
    }

    private LocalBroadcastManager manager() {
        // Looked up on every call, so it starts working as soon as the editor context exists.
        return EnhanceVideoEditor.getContext() == null ? null : LocalBroadcastManager.getInstance(EnhanceVideoEditor.getContext());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Ignored without a context or without a receiver, so a registration attempted before the
        // context exists must be made again later.
        if (manager() != null && receiver != null) {
            manager().registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (manager() != null && receiver != null) {
            manager().unregisterReceiver(receiver);
        }
    }

    public void sendBroadcast(Intent intent) {
        // A broadcast sent without a context is dropped.
        if (manager() != null) {
            manager().sendBroadcast(intent);
        }
    }
}
