/*
 * One-column row holding a nullable hash, printed under a query-style label by toString.
 */
package app.data.rows

data class ImageHashRow(
    val hash: String?,
)
{
    override fun toString(): String
    {
        return """
        |GetImageHashesForPageNotMarkedForDeletion [
        |  hash: $hash
        |]
        """.trimMargin()
    }
}
