/*
 * Stand-in for the start-up hook of the unidentified library that registry.ProviderRegistry was written
 * against (no registry serves it). It runs its set-up once per process.
 */
package setup;

public final class Initializer {

    private static boolean initialized;

    private Initializer() {
    }

    public static synchronized void ensureInitialized() {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
