/*
 * Clears EventBus's private default instance by reflection, so the next getDefault call builds a
 * new bus with no subscribers left from earlier tests.
 */
package com.aldabex.take.notes.controller;

import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;

/** Robolectric keeps statics between tests of one sandbox, and App installs the default bus once per start: drop it after each test. */
final class TestBus {
    private TestBus() { }

    static void reset() throws Exception {
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
