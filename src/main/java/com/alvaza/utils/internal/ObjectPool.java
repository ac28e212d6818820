/*
 * Supplies a pool type, PoolStore, which is the androidx SynchronizedPool with its size cap set at
 * construction and nothing added.
 */
package com.alvaza.utils.internal;

import androidx.core.util.Pools;

/**
 * Pools of reusable objects.
 */
public class ObjectPool {

    /**
     * Keeps up to a fixed number of released objects; {@code acquire()} gives one back, or null
     * when none is kept.
     */
    public static class PoolStore<T> extends Pools.SynchronizedPool<T> {

        public PoolStore(int maxPoolSize) {
            super(maxPoolSize);
        }
    }
}
