/*
 * Saves a page's timestamps, index, scroll offsets, scale, fit mode and image under a note, and
 * loads a page row by uuid.
 */
package app.data.rows;

import com.aldabex.notes.data.RepoAccess;

import com.squareup.sqldelight.Query;

public interface PageDao {
    
    public void savePage(String uuid, String noteUuid, Long dateCreated, Long dateModified, Integer pageIdx, Float scrollX, Float scrollY, Float scale, RepoAccess.PageEntry.FitMode fitMode, String image);
    
    public Query<PageRow> loadPage(String uuid);
}
