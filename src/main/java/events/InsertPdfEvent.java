package events;

/**
 * The user asked to insert a PDF document into the note.
 */
public final class InsertPdfEvent {
}
