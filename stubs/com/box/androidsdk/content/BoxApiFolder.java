package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

/**
 * Stand-in for the Box Android Content SDK's BoxApiFolder: folder listing and creation in the local
 * store (see BoxApi).
 */
public class BoxApiFolder extends BoxApi {
    public BoxApiFolder(BoxSession session) {
        super(session);
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String id) {
        return new BoxRequestsFolder.GetFolderItems(this, id);
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder(this, parentId, name);
    }
}
