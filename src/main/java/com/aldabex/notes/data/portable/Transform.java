package com.aldabex.notes.data.portable;

/**
 * Package-private, so it is usable only inside com.aldabex.notes.data.portable.
 */
enum Transform{
    NONE,
    NEW,
    NEW_REDACT
}
