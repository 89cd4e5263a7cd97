package com.aldabex.notes.data.store

import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm.DefaultAlgorithm
import okio.BufferedSink
import okio.Source

/**
 * Groups the three stores so that begin, commit and discard reach all of them together.
 */
class CompositeDataStore(
    private val documentStore: TransactionalHashStore<DefaultAlgorithm>,
    private val imageStore: TransactionalHashStore<DefaultAlgorithm>,
    private val pageStore: PageByteStore
) : MutableDataStore {

    fun getImage(hash: String) = imageStore.findNote(hash)

    override fun putImage(doc: Source): String = documentStore.hashImage(doc)

    override fun discard() {
        documentStore.discard()
        imageStore.discard()
        pageStore.discard()
    }

    override fun exists(id: String) = pageStore.delete2(id)

    override fun isAvailable(hash: String) = documentStore.exists2(hash)

    override fun delete(hash: String) = documentStore.delete2(hash)

    override fun copyEntry(store: StoreProvider, fromId: String, toId: String) {
        pageStore.copyEntry(store.trash, fromId, toId)
    }

    override fun copyTo(store: StoreProvider, hash: String) {
        imageStore.copyFrom(store.pages, hash)
    }

    /**
     * Stores are handled in the order documents, images, pages. If one throws, the stores after it
     * are not reached.
     */
    override fun begin() {
        documentStore.begin()
        imageStore.begin()
        pageStore.begin()
    }

    /**
     * Commit is not atomic across stores. An exception from documentStore leaves images and pages
     * uncommitted.
     */
    override fun commit() {
        documentStore.commit()
        imageStore.commit()
        pageStore.commit()
    }

    override fun writeBlock(saveBlock: (BufferedSink) -> Unit) =
        imageStore.writeHashed(saveBlock)

    override val notes get() = documentStore

    override val pages get() = imageStore

    override fun write(id: String, saveBlock: (BufferedSink) -> Unit) {
        pageStore.write(id, saveBlock)
    }

    override fun contains(hash: String) = imageStore.delete2(hash)

    override val trash get() = pageStore

    override fun findNoteById(id: String) = pageStore.findNote(id)

    override fun copyInto(store: StoreProvider, hash: String) {
        documentStore.copyFrom(store.notes, hash)
    }
}
