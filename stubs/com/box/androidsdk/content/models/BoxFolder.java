package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box Android Content SDK's BoxFolder.
 */
public class BoxFolder extends BoxItem {
    public BoxFolder(String id, String name) {
        super(id, name);
    }
}
