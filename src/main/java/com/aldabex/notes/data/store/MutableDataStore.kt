package com.aldabex.notes.data.store

import com.aldabex.notes.data.Transaction
import okio.BufferedSink
import okio.Source

interface MutableDataStore : StoreProvider, Transaction {
    fun deletePage(key: String): Boolean
    fun deleteDocument(key: String): Boolean
    fun copyPage(store: StoreProvider, fromKey: String, toKey: String)
    fun copyImage(store: StoreProvider, key: String)
    /**
     * Stores the bytes as an image under the key writeImage picks and returns that key; the
     * source is closed afterwards. The stores below override it to store a document instead.
     */
    fun putDocument(image: Source): String = writeImage { sink ->
        image.use { sink.writeAll(it) }
    }

    fun writeImage(block: (BufferedSink) -> Unit): String
    fun writePage(key: String, block: (BufferedSink) -> Unit)
    fun deleteImage(key: String): Boolean
    fun putImage(image: Source): String
    fun copyDocument(store: StoreProvider, key: String)
}
