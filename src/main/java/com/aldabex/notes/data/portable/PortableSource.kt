/*
 * Gives a PortableReader access to the StoreProvider holding the data set's stores.
 */
package com.aldabex.notes.data.portable

import com.aldabex.notes.data.store.StoreProvider

/**
 * Pairs the PortableReader methods with a StoreProvider.
 */
interface PortableSource : PortableReader {
    val dataStore: StoreProvider
}
