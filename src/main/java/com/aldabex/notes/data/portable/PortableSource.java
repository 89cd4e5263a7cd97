package com.aldabex.notes.data.portable;

import com.aldabex.notes.data.store.StoreProvider;

/**
 * Pairs the PortableReader methods with a StoreProvider.
 */
public interface PortableSource extends PortableReader {
    StoreProvider getDataStore();
}
