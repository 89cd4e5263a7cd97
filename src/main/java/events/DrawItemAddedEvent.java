/*
 * Immutable message pairing the tool that produced an item with that item, so the tool layer can
 * draw it until the layer itself holds it.
 */
package events;

import annotation.BaseItem;
import com.aldabex.take.notes.tools.BaseTool;

/**
 * A tool finished an item that is not in the layer yet; the tool layer draws it meanwhile.
 */
public final class DrawItemAddedEvent {

    public final BaseTool tool;
    public final BaseItem item;

    public DrawItemAddedEvent(BaseTool tool, BaseItem item) {
        this.tool = tool;
        this.item = item;
    }

}
