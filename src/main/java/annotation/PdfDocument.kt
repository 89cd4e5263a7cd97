/*
 * Opens a stored PDF with its password through the PDF library's Document and turns the library's
 * result codes into DocOpenException errors.
 */
package annotation

import com.aldabex.notes.DocOpenException
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.takenotes.data.PdfRequest
import com.radaee.pdf.Document

/** A stored PDF (the request's source is its hash in the data files), opened with the request's password. */
class PdfDocument(private val request: PdfRequest) : Document2 {

    val document = Document()

    /** Path of the stored PDF file. */
    val uri: String
        get() = AbstractApp.dataFiles.getDocFile(request.source).path

    override fun load() {
        // 0 means the PDF opened, -1 means a wrong password, and any other code is reported as a
        // corrupt file.
        when (document.Open(uri, request.password)) {
            0 -> {}
            -1 -> throw DocOpenException(DocOpenException.DocOpenError.INVALID_PASSWORD)
            else -> throw DocOpenException(DocOpenException.DocOpenError.CORRUPT_FILE)
        }
    }

    override fun close() = document.a()
}
