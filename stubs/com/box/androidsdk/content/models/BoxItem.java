package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box Android Content SDK's BoxItem: an item's id and name.
 */
public abstract class BoxItem {
    private final String id;
    private final String name;

    protected BoxItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
