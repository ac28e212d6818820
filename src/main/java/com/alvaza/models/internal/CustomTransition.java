/*
 * Carries the id under which a pack registered its transition; it is fixed at construction and
 * only read afterwards.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.ITransition;

/**
 * The transition a custom filter pack registered.
 */
public class CustomTransition implements ITransition {

    private final int id;

    public CustomTransition(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }
}
