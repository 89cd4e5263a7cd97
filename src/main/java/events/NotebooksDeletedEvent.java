/*
 * Immutable message with two parallel arrays of equal length; results[i] reports the outcome for
 * notebooks[i], so both must be indexed together.
 */
package events;

import com.aldabex.notes.data.Notebook;

/**
 * Notebooks were deleted; results[i] says whether notebooks[i] was.
 */
public final class NotebooksDeletedEvent {

    public final Notebook[] notebooks;
    public final Boolean[] results;

    public NotebooksDeletedEvent(Notebook[] notebooks, Boolean[] results) {
        this.notebooks = notebooks;
        this.results = results;
    }

}
