/*
 * Immutable message pairing the insertion index with the PdfRequest that describes which PDF pages
 * to insert there.
 */
package events;

import com.aldabex.takenotes.data.PdfRequest;

/**
 * The user asked to insert pages of a PDF document at this index.
 */
public final class InsertPageEvent2 {

    public final int pageIndex;
    public final PdfRequest request;

    public InsertPageEvent2(int pageIndex, PdfRequest request) {
        this.pageIndex = pageIndex;
        this.request = request;
    }

}
