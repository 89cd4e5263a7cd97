/*
 * Groups a document store and an image store, both keyed by content hash and transactional, with a
 * page store keyed by caller-chosen id, and forwards each data-store call to the matching one.
 * begin, commit and discard fan out to all three in the order documents, images, pages, so one
 * call covers every kind of data. The copy methods pull an entry from the matching store of
 * another StoreProvider.
 */
package com.aldabex.notes.data.store

import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm.DefaultAlgorithm
import okio.BufferedSink
import okio.Source

class CompositeDataStore(
    private val documentStore: TransactionalHashStore<DefaultAlgorithm>,
    private val imageStore: TransactionalHashStore<DefaultAlgorithm>,
    private val pageStore: PageByteStore
) : MutableDataStore {

    /**
     * Not part of MutableDataStore; it reads through the image store's transaction manager like
     * the other reads.
     */
    fun getImage(hash: String) = imageStore.findNote(hash)

    override fun putDocument(doc: Source): String = documentStore.putByHash(doc)

    override fun putImage(image: Source): String = imageStore.putByHash(image)

    /**
     * The three discards run in sequence, so an exception from one leaves the later stores
     * untouched.
     */
    override fun discard() {
        documentStore.discard()
        imageStore.discard()
        pageStore.discard()
    }

    override fun deletePage(id: String) = pageStore.delete2(id)

    override fun hasDocument(hash: String) = documentStore.exists2(hash)

    override fun deleteDocument(hash: String) = documentStore.delete2(hash)

    /**
     * Only pages can change key on copy: fromId in the other provider becomes toId here, while
     * documents and images keep their hash.
     */
    override fun copyPage(store: StoreProvider, fromId: String, toId: String) {
        pageStore.copyEntry(store.pages, fromId, toId)
    }

    override fun copyImage(store: StoreProvider, hash: String) {
        imageStore.copyFrom(store.images, hash)
    }

    override fun begin() {
        documentStore.begin()
        imageStore.begin()
        pageStore.begin()
    }

    override fun commit() {
        documentStore.commit()
        imageStore.commit()
        pageStore.commit()
    }

    override fun writeImage(saveBlock: (BufferedSink) -> Unit) =
        imageStore.writeHashed(saveBlock)

    override val documents get() = documentStore

    override val images get() = imageStore

    override fun writePage(id: String, saveBlock: (BufferedSink) -> Unit) {
        pageStore.write(id, saveBlock)
    }

    override fun deleteImage(hash: String) = imageStore.delete2(hash)

    override val pages get() = pageStore

    override fun readPage(id: String) = pageStore.findNote(id)

    override fun copyDocument(store: StoreProvider, hash: String) {
        documentStore.copyFrom(store.documents, hash)
    }
}
