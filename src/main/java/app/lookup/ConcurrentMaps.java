package app.lookup;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public final class ConcurrentMaps
{
    public static final <K,V> Map<K,V> newConcurrentMap(int capacity)
    {
        // The j$ map is used; capacity only sizes the map initially and does not cap it.
        return new ConcurrentHashMap<>(capacity);
    }
}
