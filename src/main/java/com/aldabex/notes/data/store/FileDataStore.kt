package com.aldabex.notes.data.store

import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm.DefaultAlgorithm
import com.aldabex.take.notes.utils.AnalyticsEvents
import okio.BufferedSink
import okio.Source
import java.io.File
import java.io.IOException

/**
 * Disk-backed store that forwards every call to one CompositeDataStore. Docs and images are keyed
 * by content hash and pages by id, and each has its own transaction area under tempDir.
 */
class FileDataStore(
    val rootDir: File,
    val tempDir: File
) : MutableDataStore {

    /**
     * mkdirs also creates rootDir if it is missing, so createStoreDir below can use plain mkdir on
     * the children.
     */
    val dataDir: File = File(rootDir, "data").apply { mkdirs() }
    private val tempDataDir: File = File(tempDir, "data").apply { mkdirs() }


    /**
     * These must stay below dataDir, because property initializers run in declaration order and
     * dataDir must be set first.
     */
    val pagesDir: File = createStoreDir(File(dataDir, "pages"))
    val imagesDir: File = createStoreDir(File(dataDir, "imgs"))
    val docsDir: File = createStoreDir(File(dataDir, "docs"))

    private val tempPagesDir: File = File(tempDataDir, "pages").apply { mkdirs() }
    private val tempImagesDir: File = File(tempDataDir, "imgs").apply { mkdirs() }
    private val tempDocsDir: File = File(tempDataDir, "docs").apply { mkdirs() }

    /**
     * compositeStore uses this instance too, and getDocFile reads from it, so paths from
     * getDocFile always point into docsDir and never into the transaction area.
     */
    private val documentStore =
        FileByteStore2(DefaultAlgorithm, docsDir, tempDir, "doc")
    private val imageStore =
        FileByteStore2(DefaultAlgorithm, imagesDir, tempDir, "img")
    private val compositeStore = CompositeDataStore(
        TransactionalHashStore( DefaultAlgorithm,
            documentStore,
            FileByteStore2(DefaultAlgorithm, tempDocsDir, tempDir, "doc-tran")
        ),
        TransactionalHashStore( DefaultAlgorithm,
            imageStore,
            FileByteStore2(DefaultAlgorithm, tempImagesDir, tempDir, "img-tran")
        ),
        PageByteStore(
            FileByteStore(pagesDir, ".page"),
            FileByteStore(tempPagesDir, ".page")
        )
    )

    /**
     * IO failures are logged rather than thrown, so construction goes on and the directory is
     * returned even if it was not created. On later runs createNewFile leaves an existing
     * ".metadata" as it is.
     */
    private fun createStoreDir(dir: File): File {
        try {
            dir.mkdir()
            File(dir, ".metadata").createNewFile()
        } catch (e: IOException) {
            AnalyticsEvents.logException(e)
        }
        return dir
    }

    fun getImage(hash: String) = compositeStore.getImage(hash)

    override fun putImage(doc: Source) = compositeStore.putImage(doc)

    override fun discard() = compositeStore.discard()

    override fun exists(id: String) = compositeStore.exists(id)

    override fun isAvailable(hash: String) = compositeStore.isAvailable(hash)

    override fun delete(hash: String) = compositeStore.delete(hash)

    override fun copyEntry(store: StoreProvider, fromId: String, toId: String) =
        compositeStore.copyEntry(store, fromId, toId)

    override fun copyTo(store: StoreProvider, hash: String) =
        compositeStore.copyTo(store, hash)

    override fun begin() = compositeStore.begin()

    override fun commit() = compositeStore.commit()

    override fun writeBlock(saveBlock: (BufferedSink) -> Unit) =
        compositeStore.writeBlock(saveBlock)

    override val notes get() = compositeStore.notes

    override fun write(id: String, saveBlock: (BufferedSink) -> Unit) {
        compositeStore.write(id, saveBlock)
    }

    override fun contains(hash: String) = compositeStore.contains(hash)

    fun getDocFile(docHash: String) = documentStore.getFile(docHash)

    fun getImageFile(imageHash: String) = imageStore.getFile(imageHash)

    override fun findNoteById(id: String) = compositeStore.findNoteById(id)

    override val pages get() = compositeStore.pages

    override val trash get() =
        compositeStore.trash

    override fun copyInto(store: StoreProvider, hash: String) =
        compositeStore.copyInto(store, hash)

    companion object {

    }
}
