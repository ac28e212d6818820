/*
 * Describes a custom filter for the engine, which receives the object itself through
 * getFilterInternl. A transition flag fixed at construction decides whether getTransition returns
 * anything. A built-in name gets its numeric type from a static map shared by all instances. As a
 * result, the types depend on the order in which names are first asked for within the process.
 */
package com.alvaza.models;

import com.alvaza.customFilter.TextureResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A custom filter, animation or transition: shaders, an optional script, its textures, duration
 * and repeat mode, and further filters run after it. A built-in transition is named instead and
 * gets a stable numeric type by name.
 */
public class VisualCustomFilter implements Serializable {

    /** A transition's type: the id the engine knows it by. */
    public static class Transition implements Serializable {
        private final int type;

        Transition(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Maps built-in transition names to types handed out from 1 upward; all access locks on the
     * map itself.
     */
    private static final Map<String, Integer> BUILT_IN_TYPES = new HashMap<>();

    private final boolean transition;
    private final String builtIn;
    private String name;
    private String fragmentShader;
    private String vertexShader;
    private String script;
    private float duration;
    private int repeatMode;
    private TextureResource[] textureResources;
    private List<VisualCustomFilter> other = new ArrayList<>();

    public VisualCustomFilter() {
        this(false);
    }

    public VisualCustomFilter(boolean transition) {
        this(transition, null);
    }

    public VisualCustomFilter(boolean transition, String builtIn) {
        this.transition = transition;
        this.builtIn = builtIn;
    }

    /** The description handed to the engine when the filter is registered. */
    public Object getFilterInternl() {
        return this;
    }

    /**
     * Returns null for a non-transition and type 0 for a transition without a built-in name. A new
     * name gets the map's size plus one: if "fade" is asked for first it gets 1, "wipe" then gets
     * 2, and asking for "fade" again still gives 1.
     */
    public Transition getTransition() {
        if (!transition) {
            return null;
        }
        if (builtIn == null) {
            return new Transition(0);
        }
        synchronized (BUILT_IN_TYPES) {
            Integer type = BUILT_IN_TYPES.get(builtIn);
            if (type == null) {
                type = BUILT_IN_TYPES.size() + 1;
                BUILT_IN_TYPES.put(builtIn, type);
            }
            return new Transition(type);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void setVertexShader(String vertexShader) {
        this.vertexShader = vertexShader;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public TextureResource[] getTextureResources() {
        return textureResources;
    }

    public void setTextureResources(TextureResource[] textureResources) {
        this.textureResources = textureResources;
    }

    /**
     * The list is stored as given and replaces the empty default; a null argument is kept as null.
     */
    public void setOther(List<VisualCustomFilter> other) {
        this.other = other;
    }
}
