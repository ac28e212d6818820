package com.alvaza.utils.internal.caption;

/** Where a caption template is bound: a scene's group or a view's whole timeline. */
public interface CaptionTarget {
}
