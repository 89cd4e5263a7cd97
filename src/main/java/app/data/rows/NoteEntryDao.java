/*
 * Saves note entry metadata and queries, by uuid, either the full entry row or only whether it is
 * pinned.
 */
package app.data.rows;

import com.aldabex.notes.data.RepoAccess;

import com.squareup.sqldelight.Query;

public interface NoteEntryDao {
    
    public void saveEntry(String uuid, String name, Long dateCreated, Long dateModified, Boolean starred, RepoAccess.NoteEntry.UiMode uiMode, Integer pageIdx, String password, Integer version);
    
    public Query<NoteRow> loadEntry(String uuid);
    
    public Query<Boolean> isEntryPinned(String uuid);
}
