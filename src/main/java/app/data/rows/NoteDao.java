package app.data.rows;

import db.RowQuery;

/**
 * loadNote takes the same uuid that saveNote receives first.
 */
public interface NoteDao {
    
    public void saveNote(String uuid, String noteUuid, String doc);
    
    public RowQuery<DocumentRow> loadNote(String uuid);
}
