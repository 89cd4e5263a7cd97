/*
 * Declares writes for images, notes, pages and documents, plus a check whether a note already
 * exists.
 */
package com.aldabex.notes.data.portable;

public interface PortableWriter {
    void writeImage(Image image);
    void writeNote(Note note);

    boolean noteExists(Note otherNote);

    void writePage(Page page);

    void writeDocument(Document document);
}
