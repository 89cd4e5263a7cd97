package app.data.rows;

import com.aldabex.notes.data.RepoAccess$PageEntry;

import db.RowQuery;

/**
 * Pages are stored with their note's uuid, page index, scroll offsets, scale and fit mode.
 */
public interface PageDao {
    
    public void savePage(String uuid, String noteUuid, Long dateCreated, Long dateModified, Integer pageIdx, Float scrollX, Float scrollY, Float scale, RepoAccess$PageEntry.FitMode fitMode, String image);
    
    public RowQuery<PageRow> loadPage(String uuid);
}
