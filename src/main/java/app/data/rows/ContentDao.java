/*
 * Loads image content rows by hash and saves thumbnail and image blob data.
 */
package app.data.rows;

import com.squareup.sqldelight.Query;

public interface ContentDao {
    
    public Query<ImageHashRow> loadContent(String hash);
    
    public void saveContent(String thumbnail, String imageBlob, Boolean compressed);
}
