/*
 * Declares id-keyed reads that return a page's images, one Note, a notebook's pages and child
 * Documents.
 */
package com.aldabex.notes.data.portable;

import java.util.List;

public interface PortableReader {
    List<Image> listStrokes(String pageId);

    Note findNotebook(String id);

    List<Page> listPages(String notebookId);

    List<Document> listFolders(String parentId);
}
