/*
 * Resets process-wide state by reflection before AbstractApp.onCreate runs: the event bus's
 * default instance, FileProvider's cached roots, and every static kotlin Lazy field of
 * AbstractApp. Each Lazy goes back to its unset state using the initializer and the unset marker
 * captured the first time the field was seen. The next access to each one therefore rebuilds the
 * service for the new test.
 */
package com.aldabex.take.notes.application;

import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import kotlin.Lazy;

/**
 * The Application Robolectric uses in tests in place of {@link App} (which adds nothing to AbstractApp).
 * Robolectric creates the Application again for every test in the same process, with new data folders, while
 * the app installs the default event bus and builds its services (repository, data files, ...) once per
 * process: each test starts as a new process would, without the previous test's bus and services.
 */
public class TestApp extends AbstractApp {
    /**
     * Maps each Lazy field to its initializer as captured on the first start; the null key holds
     * the unset-value marker shared by all of them.
     */
    private static final Map<Field, Object> initializers = new HashMap<>();

    @Override
    public void onCreate() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // Clearing the static default makes the next EventBus.getDefault() build a new bus, so
            // the previous test's subscribers and sticky events are dropped.
            bus.set(null, null);
            // FileProvider keeps each authority's roots (under the previous test's data folders)
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (Field field : AbstractApp.class.getDeclaredFields()) {
                // Only static fields typed exactly as kotlin.Lazy are reset; other static state in
                // AbstractApp is left as it is.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == Lazy.class) {
                    field.setAccessible(true);
                    resetLazy(field, field.get(null));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Puts a kotlin lazy back to its first, uninitialised state (its initializer is kept from the first start). */
    private static void resetLazy(Field owner, Object lazy) throws ReflectiveOperationException {
        Field initializer = lazy.getClass().getDeclaredField("initializer");
        Field value = lazy.getClass().getDeclaredField("_value");
        initializer.setAccessible(true);
        value.setAccessible(true);
        // On a field's first sight, its current initializer and _value are recorded and nothing is
        // reset, which assumes that first sight comes before the lazy was read.
        if (!initializers.containsKey(owner)) {
            initializers.put(owner, initializer.get(lazy));
            Object unset = value.get(lazy);
            initializers.put(null, unset);
            return;
        }
        // Later starts put the unset marker back and restore the initializer, which kotlin's
        // synchronized lazy sets to null once it has computed its value.
        value.set(lazy, initializers.get(null));
        initializer.set(lazy, initializers.get(owner));
    }
}
