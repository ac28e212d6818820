/*
 * A single access point for the context held by the editor. It can be null before that context is
 * set.
 */
package com.alvaza.utils.internal;

import android.content.Context;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/** The app context the SDK was initialised with. */
public class ContextUtils {
    public static Context getContext() {
        return EnhanceVideoEditor.getContext();
    }
}
