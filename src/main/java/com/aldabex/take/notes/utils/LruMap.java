package com.aldabex.take.notes.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An access ordered LinkedHashMap that evicts entries by custom rules of an {@link Evictor}
 * before new entries are put.
 */
public class LruMap<A, B> extends LinkedHashMap<A, B> {
    private Evictor<B> mEvictor;

    public interface Evictor<B> {
        boolean shouldEvict(B value);

        boolean needsEviction();

        void onEvicted(B value);
    }

    /**
     * Create a new Lru map
     */
    public LruMap(Evictor<B> eviction) {
        this(1, eviction);
    }


    /**
     * Create a new Lru map
     */
    public LruMap(int size, Evictor<B> eviction) {
        // Access order is true, so get and put move an entry to the end and iteration starts at
        // the least recently used entry.
        super(size, 1, true);
        mEvictor = eviction;
    }

    /**
     * Entries are evicted from the oldest end, and eviction stops at the first entry the evictor
     * keeps. Newer evictable entries behind that entry stay. needsEviction is checked only once
     * per call.
     */
    private void evictIfNeeded() {
        if (mEvictor != null && mEvictor.needsEviction()) {
            Iterator<Map.Entry<A, B>> entries = entrySet().iterator();
            while (entries.hasNext()) {
                B value = entries.next().getValue();
                if (!mEvictor.shouldEvict(value)) {
                    return;
                }
                entries.remove();
                mEvictor.onEvicted(value);
            }
        }
    }

    @Override
    public B put(A key, B value) {
        // Eviction runs before insertion, so the entry being put is never evicted by its own put.
        evictIfNeeded();
        return super.put(key, value);

    }

    @Override
    public void putAll(Map<? extends A, ? extends B> map) {
        evictIfNeeded();
        super.putAll(map);
    }
}
