package com.box.androidsdk.content.models;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Box Android Content SDK's BoxIteratorItems: the items of a folder listing.
 */
public class BoxIteratorItems implements Iterable<BoxItem> {
    private final List<BoxItem> items;

    public BoxIteratorItems(List<BoxItem> items) {
        this.items = items;
    }

    @Override
    public Iterator<BoxItem> iterator() {
        return items.iterator();
    }
}
