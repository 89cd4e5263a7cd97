/*
 * Checks the full path from a PDF written to the cache, through the repository's document store,
 * to opening it by content hash with a password.
 */
package annotation

import com.aldabex.notes.DocOpenException
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.database.DocumentManager
import com.aldabex.takenotes.data.PdfRequest
import com.radaee.pdf.Document
import okio.source
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** A stored PDF opens through the document manager with its password; a wrong one is told apart. */
@RunWith(RobolectricTestRunner::class)
class PdfDocumentTest {
    @Test
    fun storedPdfOpensWithItsPasswordOnly() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "in.pdf")
        // The Document calls here write the test file at file.path; the assertions below take it
        // to have two pages and to open with "pw".
        Document().apply { b(file.path); m(0, 200f, 300f); m(1, 200f, 300f); c(file.path, "pw", "owner", -4, 4, null); a() }
        val hash = AbstractApp.repo.storeDocument(file.source())

        val doc = DocumentManager.openDoc(PdfRequest(hash, "pw"))
        assertEquals(2, doc.document.GetPageCount())
        doc.close()

        // The try gives null when opening wrongly succeeds, which then fails the comparison with
        // INVALID_PASSWORD.
        val error = try { DocumentManager.openDoc(PdfRequest(hash, "wrong")); null } catch (e: DocOpenException) { e.error }
        assertEquals(DocOpenException.DocOpenError.INVALID_PASSWORD, error)
    }
}
