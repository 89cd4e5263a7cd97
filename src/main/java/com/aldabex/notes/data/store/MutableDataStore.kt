package com.aldabex.notes.data.store

import com.aldabex.notes.data.Transaction
import okio.BufferedSink
import okio.Source

internal interface MutableDataStore : StoreProvider, Transaction {
    fun exists(key: String): Boolean
    fun delete(key: String): Boolean
    fun copyEntry(store: StoreProvider, fromKey: String, toKey: String)
    fun copyTo(store: StoreProvider, key: String)
    /**
     * Stores the image under the key writeBlock picks and returns that key; the image source is
     * closed afterwards.
     */
    fun putImage(image: Source): String = writeBlock { sink ->
        image.use { sink.writeAll(it) }
    }

    fun writeBlock(block: (BufferedSink) -> Unit): String
    fun write(key: String, block: (BufferedSink) -> Unit)
    operator fun contains(key: String): Boolean
    fun hashImage(image: Source): String
    fun copyInto(store: StoreProvider, key: String)
}
