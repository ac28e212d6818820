/*
 * Polling helpers for the tests. until spins the main looper in short slices until a condition
 * holds, failing the test after 15 seconds. forToken builds on it by reading a screen's
 * access_token field through reflection.
 */
package com.valvalin.kapic;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: runs the main looper until a condition holds (the stub servers answer on other threads).
 */
public class Wait {
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked first, so a condition that is already true returns without any
        // idling.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each slice runs 10 ms of main-looper tasks and then sleeps 10 ms, so background
            // threads get time to post.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the screen's own access_token field is filled by its token thread. */
    public static void forToken(Object screen) {
        until("the image service token", () -> {
            // The walk goes up the class chain, and the first class that declares access_token
            // decides, even if a superclass declares one too.
            for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField("access_token");
                    f.setAccessible(true);
                    Object token = f.get(screen);
                    return token != null && !token.toString().isEmpty();
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            // If no class in the chain declares the field, the wait ends at once.
            return true;
        });
    }
}
