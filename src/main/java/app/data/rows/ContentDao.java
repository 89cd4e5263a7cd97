package app.data.rows;

import db.RowQuery;

/**
 * Content rows are looked up by hash; saving takes thumbnail, image data and compression flag.
 */
public interface ContentDao {
    
    public RowQuery<ImageHashRow> loadContent(String hash);
    
    public void saveContent(String thumbnail, String imageBlob, Boolean compressed);
}
