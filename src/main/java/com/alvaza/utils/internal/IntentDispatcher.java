/*
 * One shared instance relays engine notices. Label status updates go out through BroadcastHelper,
 * and an extra-draw request is answered directly on the intent it came with.
 */
package com.alvaza.utils.internal;

import com.alvaza.models.internal.ExtraDrawIntent;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

/** Hands the engine's notices to the SDK's listeners: label status as a broadcast, extra draws in place. */
public class IntentDispatcher {
    private static final IntentDispatcher INSTANCE = new IntentDispatcher();

    public static IntentDispatcher getInstance() {
        return INSTANCE;
    }

    public void postLabelStatus(LabelStatusUpdatedIntent intent) {
        BroadcastHelper.getInstance().sendBroadcast(intent);
    }

    /** A model's extra draw: nothing is drawn for it unless its owner drew into the frame. */
    public void postExtraDraw(ExtraDrawIntent intent) {
        intent.result = 0;
    }
}
