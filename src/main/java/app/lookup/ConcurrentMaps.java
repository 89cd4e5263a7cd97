package app.lookup;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public final class ConcurrentMaps
{
    public static final <K,V> Map<K,V> newConcurrentMap(int capacity)
    {
        // Capacity only sizes the map initially and does not cap it.
        return new ConcurrentHashMap<>(capacity);
    }
}
