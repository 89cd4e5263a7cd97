/*
 * A two-step lifecycle for page-background sources: load opens the source and may throw, and close
 * releases what it opened.
 */
package annotation

/**
 * A document a page background is drawn from (a PDF or a Papyr), opened from a
 * [com.aldabex.takenotes.data.DocRequest]. [load] throws a DocOpenException when it cannot be opened.
 */
interface Document2 {
    fun load()

    fun close()
}
