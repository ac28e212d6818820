/*
 * Hands out increasing ints from 1, atomically, so concurrent callers get distinct ids until the
 * counter wraps past Integer.MAX_VALUE.
 */
package com.alvaza.utils.internal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for objects the SDK creates itself, unique within the process.
 */
public class IdGenerator {

    private static final AtomicInteger NEXT = new AtomicInteger(1);

    public static int generate() {
        return NEXT.getAndIncrement();
    }
}
