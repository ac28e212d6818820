/*
 * Links a registered MV folder to its parsed descriptor. load derives the path, name and id from
 * the folder, and setDescriptor later replaces the id with the descriptor's.
 */
package com.alvaza.models.mv;

import java.io.File;

/** The SDK's record of a registered MV folder and the descriptor parsed from it. */
public class MVInfoImpl extends com.alvaza.models.MVInfo {
    private MVDescriptor descriptor;

    /** Takes the folder: its name becomes the MV's name, its path hash the id. */
    public void load(String folder) {
        File file = new File(folder);
        path = file.getAbsolutePath();
        name = file.getName();
        // The String hash of the absolute path, so the same folder always gets the same id; the
        // value can be negative.
        id = path.hashCode();
    }

    public MVDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(MVDescriptor descriptor) {
        this.descriptor = descriptor;
        if (descriptor != null) {
            // The descriptor's id replaces the path hash. A null descriptor keeps the current id.
            id = descriptor.getId();
        }
    }
}
