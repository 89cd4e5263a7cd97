/*
 * Exposes the document, image and page repositories of one data set, a check for a document by
 * hash, and reading a page's content by id, which may give null.
 */
package com.aldabex.notes.data.store

import okio.Source

/**
 * Hands out the document, image and page stores of one data set.
 */
interface StoreProvider {
    fun hasDocument(hash: String): Boolean

    val documents: NoteRepository

    val images: NoteRepository

    val pages: NoteRepository

    fun readPage(id: String): Source?
}
