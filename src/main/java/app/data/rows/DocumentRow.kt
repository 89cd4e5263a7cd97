/*
 * Immutable row for a document record, whose toString prints every column, password included,
 * under its column name.
 */
package app.data.rows

data class DocumentRow(
    val id: Long,
    val hash: String?,
    val noteUuid: String?,
    val password: String?,
)
{
    override fun toString(): String
    {
        return """
        |Documents [
        |  _id: $id
        |  hash: $hash
        |  note_uuid: $noteUuid
        |  password: $password
        |]
        """.trimMargin()
    }
}
