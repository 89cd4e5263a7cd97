package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxApi;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Box Android Content SDK's folder requests, run against the local store (BoxApi).
 */
public class BoxRequestsFolder {
    public static class GetFolderItems {
        private final BoxApi api;
        private final String id;

        public GetFolderItems(BoxApi api, String id) {
            this.api = api;
            this.id = id;
        }

        public BoxIteratorItems send() throws BoxException {
            File dir = api.fileFor(id);
            if (!dir.isDirectory()) throw new BoxException(id + " is not a folder", BoxException.ErrorType.INVALID_REQUEST);
            File[] children = dir.listFiles();
            List<BoxItem> items = new ArrayList<>();
            if (children != null) {
                Arrays.sort(children);
                for (File c : children) {
                    if (!c.getName().startsWith(".")) items.add(api.itemFor(c));
                }
            }
            return new BoxIteratorItems(items);
        }
    }

    public static class CreateFolder {
        private final BoxApi api;
        private final String parentId;
        private final String name;

        public CreateFolder(BoxApi api, String parentId, String name) {
            this.api = api;
            this.parentId = parentId;
            this.name = name;
        }

        public BoxFolder send() throws BoxException {
            File dir = new File(api.fileFor(parentId), name);
            if (dir.exists()) throw new BoxException(name + " exists", BoxException.ErrorType.ITEM_NAME_IN_USE);
            if (!dir.mkdir()) throw new BoxException("cannot create " + name, BoxException.ErrorType.OTHER);
            return (BoxFolder) api.itemFor(dir);
        }
    }
}
