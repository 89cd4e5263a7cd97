/*
 * Builds the on-disk layout for notes: committed entries under rootDir/data in pages, imgs and
 * docs, and transaction entries under tempDir/data with the same three names, each pair joined
 * into a transactional store inside one CompositeDataStore. Every MutableDataStore call is
 * forwarded to that composite, while getDocFile and getImageFile give direct paths into the
 * committed document and image directories.
 */
package com.aldabex.notes.data.store

import com.aldabex.notes.data.store.HashedByteStore.HashAlgorithm.DefaultAlgorithm
import com.aldabex.take.notes.utils.AnalyticsEvents
import okio.BufferedSink
import okio.Source
import java.io.File
import java.io.IOException

class FileDataStore(
    val rootDir: File,
    val tempDir: File
) : MutableDataStore {

    /**
     * Properties initialize top to bottom, so dataDir must exist before the store directories
     * below, and those before compositeStore uses them; mkdirs also creates rootDir if it is
     * missing.
     */
    val dataDir: File = File(rootDir, "data").apply { mkdirs() }
    private val tempDataDir: File = File(tempDir, "data").apply { mkdirs() }


    /**
     * createStoreDir uses mkdir, which creates one level only and so depends on dataDir above.
     */
    val pagesDir: File = createStoreDir(File(dataDir, "pages"))
    val imagesDir: File = createStoreDir(File(dataDir, "imgs"))
    val docsDir: File = createStoreDir(File(dataDir, "docs"))

    private val tempPagesDir: File = File(tempDataDir, "pages").apply { mkdirs() }
    private val tempImagesDir: File = File(tempDataDir, "imgs").apply { mkdirs() }
    private val tempDocsDir: File = File(tempDataDir, "docs").apply { mkdirs() }

    /**
     * Kept as fields, not only inside the composite, so getDocFile and getImageFile can reach the
     * committed directories.
     */
    private val documentStore =
        FileByteStore2(DefaultAlgorithm, docsDir, tempDir, "doc")
    private val imageStore =
        FileByteStore2(DefaultAlgorithm, imagesDir, tempDir, "img")
    /**
     * The transaction stores share tempDir for their temp files; FileByteStore2's
     * root-versus-tempDir check still passes because their roots are tempDir/data/docs and
     * tempDir/data/imgs.
     */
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
     * Failures are only logged, so construction continues; createNewFile returns false when
     * .metadata already exists, so reopening the same directory does not throw.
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

    fun openSource(hash: String) = getImage(hash)

    override fun putDocument(doc: Source) = compositeStore.putDocument(doc)

    override fun putImage(image: Source) = compositeStore.putImage(image)

    override fun discard() = compositeStore.discard()

    override fun deletePage(id: String) = compositeStore.deletePage(id)

    override fun hasDocument(hash: String) = compositeStore.hasDocument(hash)

    override fun deleteDocument(hash: String) = compositeStore.deleteDocument(hash)

    override fun copyPage(store: StoreProvider, fromId: String, toId: String) =
        compositeStore.copyPage(store, fromId, toId)

    override fun copyImage(store: StoreProvider, hash: String) =
        compositeStore.copyImage(store, hash)

    override fun begin() = compositeStore.begin()

    override fun commit() = compositeStore.commit()

    override fun writeImage(saveBlock: (BufferedSink) -> Unit) =
        compositeStore.writeImage(saveBlock)

    override val documents get() = compositeStore.documents

    override fun writePage(id: String, saveBlock: (BufferedSink) -> Unit) {
        compositeStore.writePage(id, saveBlock)
    }

    override fun deleteImage(hash: String) = compositeStore.deleteImage(hash)

    /**
     * Points into docsDir; a document written during an open transaction goes to the transaction
     * store instead, as saveWithTransaction shows.
     */
    fun getDocFile(docHash: String) = documentStore.getFile(docHash)

    fun getImageFile(imageHash: String) = imageStore.getFile(imageHash)

    override fun readPage(id: String) = compositeStore.readPage(id)

    override val images get() = compositeStore.images

    override val pages get() =
        compositeStore.pages

    override fun copyDocument(store: StoreProvider, hash: String) =
        compositeStore.copyDocument(store, hash)

    companion object {

    }
}
