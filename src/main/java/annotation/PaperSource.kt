/*
 * Opens a stored Papyr zip and exposes its decoded spec: the name, page size and background color.
 * load finds the file through the app's data files, opens the zip and decodes the JSON spec. The
 * getters read that spec, so they need a successful load first. isPapyr lets callers tell such a
 * file apart by its leading bytes.
 */
package annotation

import android.graphics.Color
import com.aldabex.notes.DocOpenException
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.takenotes.data.PapyrRequest
import com.aldabex.takenotes.model.papyr.PapyrSpec
import kotlinx.serialization.json.Json
import okio.BufferedSource
import okio.ByteString.Companion.decodeHex
import java.io.IOException
import java.util.zip.ZipFile

/**
 * A stored Papyr: a zip holding its spec ([SPEC_ENTRY], JSON) and the SVG swatches its layers name.
 */
class PaperSource(private val request: PapyrRequest) : Document2 {

    /**
     * Stays open after load so that its entries can still be read, until close.
     */
    lateinit var zipFile: ZipFile
        private set

    lateinit var spec: PapyrSpec
        private set

    val name: String
        get() = spec.name

    val width: Float
        get() = spec.pageWidth

    val height: Float
        get() = spec.pageHeight

    /**
     * Parsed on every read; Color.parseColor throws IllegalArgumentException for a color string it
     * cannot parse.
     */
    val color: Int
        get() = Color.parseColor(spec.backgroundColor)

    override fun load() {
        val file = AbstractApp.dataFiles.getDocFile(request.source)
        // Checked before the try, so a missing file is reported as not found instead of corrupt.
        if (!file.exists()) throw DocOpenException(DocOpenException.DocOpenError.FILE_NOT_FOUND)
        try {
            zipFile = ZipFile(file)
            val entry = zipFile.getEntry(SPEC_ENTRY) ?: throw IOException("No $SPEC_ENTRY")
            spec = zipFile.getInputStream(entry).use { Json.decodeFromString(PapyrSpec.serializer(), it.reader().readText()) }
        } catch (e: Exception) {
            throw DocOpenException(DocOpenException.DocOpenError.CORRUPT_FILE)
        }
    }

    override fun close() {
        // Closes the zip only if load got as far as opening it.
        if (this::zipFile.isInitialized) zipFile.close()
    }

    companion object {
        const val SPEC_ENTRY = "spec.json"
        /**
         * isPapyr compares this with the first four bytes of a peeked copy. request(4) fails on
         * shorter input, so such input is never taken for a Papyr.
         */
        private val ZIP_MAGIC = "504b0304".decodeHex()

        /** Whether the data starts as a zip does; reads ahead without consuming. */
        @JvmStatic
        fun isPapyr(raw: BufferedSource): Boolean = raw.peek().let { it.request(4) && it.readByteString(4) == ZIP_MAGIC }
    }
}
