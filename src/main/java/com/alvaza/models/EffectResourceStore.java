/*
 * Declares a slot for any caller object kept beside an effect.
 */
package com.alvaza.models;

/**
 * Holds a caller's own object alongside an effect.
 */
public interface EffectResourceStore {

    void setData(Object obj);

    Object getData();
}
