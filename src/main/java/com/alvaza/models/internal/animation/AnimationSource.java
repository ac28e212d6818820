/*
 * Lets a type report whether it has animations and fetch one by index.
 */
package com.alvaza.models.internal.animation;

import com.alvaza.models.internal.SimpleAnimation;

public interface AnimationSource<E>{

    boolean existsAnimation();

    SimpleAnimation getAnimation(int index);
}
