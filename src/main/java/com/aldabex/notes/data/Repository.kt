package com.aldabex.notes.data

import java.io.Closeable

/** The app's one repository of notes, notebooks, pages, images and documents (see [AppRepo]). */
interface Repository : NoteRepository, Closeable
