/*
 * Exposes only the id under which a transition was registered.
 */
package com.alvaza.models.customfilter;

/**
 * A registered transition, known by its filter id.
 */
public interface ITransition {

    int getId();
}
