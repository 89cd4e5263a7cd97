/*
 * Gives a PortableWriter access to a MutableDataStore alongside its write methods.
 */
package com.aldabex.notes.data.portable

import com.aldabex.notes.data.store.MutableDataStore

/**
 * Pairs the PortableWriter methods with a MutableDataStore.
 */
interface PortableTarget : PortableWriter {
    val mutableDataStore: MutableDataStore
}
