/*
 * Saves a document linked to a note and queries documents by note uuid.
 */
package app.data.rows;

import com.squareup.sqldelight.Query;

public interface NoteDao {
    
    public void saveNote(String uuid, String noteUuid, String doc);
    
    public Query<DocumentRow> getDocumentsForNote(String uuid);
}
