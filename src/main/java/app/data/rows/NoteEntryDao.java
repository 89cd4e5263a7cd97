package app.data.rows;

import com.aldabex.notes.data.RepoAccess$NoteEntry;

import db.RowQuery;

/**
 * Entries are saved and loaded by uuid; isEntryPinned returns a query, not a plain boolean.
 */
public interface NoteEntryDao {
    
    public void saveEntry(String uuid, String name, Long dateCreated, Long dateModified, Boolean starred, RepoAccess$NoteEntry.UiMode uiMode, Integer pageIdx, String password, Integer version);
    
    public RowQuery<NoteRow> loadEntry(String uuid);
    
    public RowQuery<Boolean> isEntryPinned(String uuid);
}
