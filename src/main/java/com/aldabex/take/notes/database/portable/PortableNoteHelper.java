/*
 * Declares an empty final class with no fields or methods.
 */
package com.aldabex.take.notes.database.portable;

public final class PortableNoteHelper {
}
