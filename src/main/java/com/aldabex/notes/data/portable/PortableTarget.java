package com.aldabex.notes.data.portable;

import com.aldabex.notes.data.store.MutableDataStore;

/**
 * Pairs the PortableWriter methods with a MutableDataStore.
 */
public interface PortableTarget extends PortableWriter {
    MutableDataStore getMutableDataStore();
}
