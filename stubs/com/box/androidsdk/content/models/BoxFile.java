package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box Android Content SDK's BoxFile.
 */
public class BoxFile extends BoxItem {
    public BoxFile(String id, String name) {
        super(id, name);
    }
}
