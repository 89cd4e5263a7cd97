/*
 * Immutable message carrying the full new text of the item being edited.
 */
package events;

/**
 * The text of the edited existing item changed to this.
 */
public final class TextUpdateEvent {

    public final String text;

    public TextUpdateEvent(String text) {
        this.text = text;
    }

}
