package com.aldabex.take.notes.application;

import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;

/**
 * The Application Robolectric uses in tests in place of {@link App} (which adds nothing to AbstractApp).
 * Robolectric creates the Application again for every test in the same process, while the app installs
 * the default event bus once per process: the bus of the previous test is dropped first.
 */
public class TestApp extends AbstractApp {
    @Override
    public void onCreate() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
