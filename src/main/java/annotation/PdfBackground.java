/*
 * A page background backed by a PDF that holds a PDF document and one of its pages, and takes its
 * size from that page when constructed. Its proto stores only the page number, and fromEntry looks
 * up the document by the entry's doc hash before building the background.
 */
package annotation;

import com.radaee.pdf.Page;
import com.aldabex.notes.data.RepoAccess.PageEntry;
import com.aldabex.notes.data.proto.BackgroundProto;
import com.aldabex.notes.data.proto.PdfBackgroundProto;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;
import com.aldabex.takenotes.data.PdfRequest;
import com.squareup.wire.Wire;

public class PdfBackground extends Background {

    private final PdfDocument document;
    private final Page page;

    public PdfBackground(PdfDocument document, int pageNumber) {
        super(BackgroundProto.Type.PDF);

        this.document = document;
        page = document.getDocument().d(pageNumber);

        // set the dimensions to the pdf page size, from points to cm
        setWidthAndHeight(page.k() / 28.346457f,
                page.i() / 28.346457f );
    }

    public static PdfBackground fromEntry(NoteDocument parent,
            PageEntry entry, PdfBackgroundProto backgroundProto) {
        // When the proto leaves the page number unset, Wire.get falls back to the proto's default
        // page number.
        PdfDocument pdfDocument = parent.getDoc2(new PdfRequest(entry.getDocHash()));
        return new PdfBackground(pdfDocument,
                Wire.get(backgroundProto.pdf_page_num,
                        PdfBackgroundProto.DEFAULT_PDF_PAGE_NUM));
    }

    public PdfDocument getDocument() {
        return document;
    }

    public Page getPage() {
        return page;
    }

    public int getPageNumber() {
        return page.j();
    }

    public float getPageHeight() {
        return page.i();
    }

    public float getPageWidth() {
        return page.k();
    }

    @Override
    public void close() {
        super.close();
        page.f();
    }

    @Override
    public synchronized BackgroundProto toProto() {
        // Only the page number is added to the base builder. The document itself is recovered by
        // fromEntry, which looks it up through the entry's doc hash.
        return toBuilder().pdf(
                new PdfBackgroundProto(getPageNumber())).build();
    }
}
