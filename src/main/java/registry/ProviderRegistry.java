/*
 * Base class holding an insertion-ordered map from int keys to functions that produce provider
 * lists. The constructor runs Initializer.ensureInitialized first, and getProviders returns the
 * live map itself.
 */
package registry;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import setup.Initializer;

public abstract class ProviderRegistry {

    private final Map<Integer, Function0<List<Provider<?>>>> providers;


    public ProviderRegistry() {
        Initializer.ensureInitialized();
        new ArrayList<>();
        new ArrayList<>();
        providers = new LinkedHashMap<>();
    }


    public final Map<Integer, Function0<List<Provider<?>>>> getProviders() {
        return providers;
    }
}
