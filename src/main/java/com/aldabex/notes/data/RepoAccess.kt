/*
 * Row objects for notes and pages. Setters on starred, uiMode, currentPage and password raise a
 * per-field dirty flag, as do the inherited name and modified. currentPageId, notebooks, version,
 * trashed, pageCount and docHash have no flag. passwordHash, deletedAt, hash, lastModified and
 * modifiedTime are aliases of backing fields, so writing through an alias also raises the target's
 * flag. The private constructor leaves RepoAccess as a namespace only.
 */
package com.aldabex.notes.data

/**
 * The rows the repository hands out: [NoteEntry] for a note and [PageEntry] for a page. Each
 * setter marks its field dirty; the database writes only dirty fields and clears the marks.
 */
class RepoAccess private constructor() {

    class NoteEntry : Note() {
        /** The modified time as it was read, before any change in this session. */
        var originalModified: Long = 0L

        var starred: Boolean = false
            set(value) { field = value; starredDirty = true }

        var uiMode: UiMode = UiMode.EDIT
            set(value) { field = value; uiModeDirty = true }

        /** Index of the page the note was left on. */
        var currentPage: Int = 0
            set(value) { field = value; currentPageDirty = true }

        /** Id of the page at [currentPage]. */
        var currentPageId: String = ""

        /**
         * isUnfiled is true exactly when this list is empty.
         */
        var notebooks: List<Notebook> = emptyList()

        /** SHA-1 of the note password, or null when the note has none. */
        var password: String? = null
            set(value) { field = value; passwordDirty = true }

        var version: Int = 0

        /** When the note was moved to the trash, or null when it is not in the trash. */
        var trashed: Long? = null

        var starredDirty = false
        var uiModeDirty = false
        var currentPageDirty = false
        var passwordDirty = false

        val isUnfiled: Boolean get() = notebooks.isEmpty()

        val lastPageIndex: Int get() = currentPage

        val openMode: UiMode get() = uiMode

        var passwordHash: String?
            get() = password
            set(value) { password = value }

        val pageId: String get() = currentPageId

        /** The grid shows the current page, so its id keys the thumbnail. */
        val thumbnailKey: String get() = currentPageId

        var pageCount: Int = 0

        var deletedAt: Long?
            get() = trashed
            set(value) { trashed = value }

        /** Records the page the note is on: its index and its id. */
        fun setPageId(index: Int, id: String) {
            currentPage = index
            currentPageId = id
        }

        /** Opening a note counts as a change to it, so it sorts first by modified time. */
        fun setLastOpenedTime(time: Long) {
            // Goes through the inherited setter, so modifiedDirty is set too.
            modified = time
        }

        enum class UiMode(val value: Int) {
            EDIT(0),
            VIEW_ONLY(1);

            companion object {
                @JvmStatic
                fun fromValue(value: Int): UiMode = entries.firstOrNull { it.value == value } ?: EDIT

                @JvmStatic
                fun valueOf(value: Int): UiMode = fromValue(value)
            }
        }
    }

    class PageEntry {
        var pageId: String = ""

        var created: Long = 0L

        var modified: Long = 0L
            set(value) { field = value; modifiedDirty = true }

        var offsetX: Float = 0f
            set(value) { field = value; offsetXDirty = true }

        var offsetY: Float = 0f
            set(value) { field = value; offsetYDirty = true }

        var zoom: Float = 1f
            set(value) { field = value; zoomDirty = true }

        var fitMode: FitMode = FitMode.NONE
            set(value) { field = value; fitModeDirty = true }

        /** Hash of the PDF or Papyr document the page shows, or null for a plain page. */
        var docHash: String? = null

        var modifiedDirty = false
        var offsetXDirty = false
        var offsetYDirty = false
        var zoomDirty = false
        var fitModeDirty = false

        val id: String get() = pageId

        var hash: String?
            get() = docHash
            set(value) { docHash = value }

        var lastModified: Long
            get() = modified
            set(value) { modified = value }

        var modifiedTime: Long
            get() = modified
            set(value) { modified = value }

        /**
         * setFitMode(3) gives SCREEN, and an unknown number such as 9 gives NONE; either way the
         * setter marks fitMode dirty.
         */
        fun setFitMode(value: Int) {
            fitMode = FitMode.fromValue(value)
        }

        /**
         * Only the five flagged fields count, so a change to docHash or pageId alone returns
         * false.
         */
        fun hasChanges(): Boolean =
            modifiedDirty || offsetXDirty || offsetYDirty || zoomDirty || fitModeDirty

        enum class FitMode(val value: Int) {
            NONE(0),
            WIDTH(1),
            HEIGHT(2),
            SCREEN(3);

            companion object {
                @JvmStatic
                fun fromValue(value: Int): FitMode = entries.firstOrNull { it.value == value } ?: NONE

                @JvmStatic
                fun valueOf(value: Int): FitMode = fromValue(value)
            }
        }
    }
}
