package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Stand-in for Play services' failure listener of a Task (not served on Maven Central). */
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
