package flags;

import android.os.IInterface;

/**
 * Binder interface for typed flag lookups. Each getter takes a default value and an int source.
 */
public abstract interface IFlagProvider
        extends IInterface
        {
    void init(v5.a_2 wrapper);

    boolean getBooleanFlagValue(String key, boolean defaultValue, int source);

    int getIntFlagValue(String key, int defaultValue, int source);

    long getLongFlagValue(String key, long defaultValue, int source);

    String getStringFlagValue(String key, String defaultValue, int source);
}
