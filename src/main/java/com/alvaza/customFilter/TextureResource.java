/*
 * Describes one texture of a custom filter by name, file path and resource type. All three are
 * fixed at construction, and the object can be serialised.
 */
package com.alvaza.customFilter;

import java.io.Serializable;

/**
 * A texture a custom filter samples: an input by name (type 1, such as a transition's "from" and
 * "to" clips), a mask image (type 2) or another image file (type 0).
 */
public class TextureResource implements Serializable {
    private final String name;
    private final String path;
    private final int resourceType;

    /**
     * A named input: type 1 with no path.
     */
    public TextureResource(String name) {
        this(name, null, 1);
    }

    public TextureResource(String name, String path, int resourceType) {
        this.name = name;
        this.path = path;
        this.resourceType = resourceType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getResourceType() {
        return resourceType;
    }
}
