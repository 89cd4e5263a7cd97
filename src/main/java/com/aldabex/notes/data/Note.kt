/*
 * Base for notes and notebooks. Only name and modified have setters that raise a dirty flag; id
 * and created are plain. title, modifiedTime and createdTime are aliases of the same fields, so
 * setting title also sets nameDirty.
 */
package com.aldabex.notes.data

/**
 * What notes and notebooks share: an id, a name and the times they were created and last
 * modified. Setting a field marks it dirty, so the database writes only what changed.
 */
abstract class Note {
    var id: String = ""

    var name: String = ""
        set(value) {
            field = value
            nameDirty = true
        }

    var created: Long = 0L

    var modified: Long = 0L
        set(value) {
            field = value
            modifiedDirty = true
        }

    var nameDirty = false
    var modifiedDirty = false

    var title: String
        get() = name
        set(value) { name = value }

    var modifiedTime: Long
        get() = modified
        set(value) { modified = value }

    val createdTime: Long get() = created

    override fun toString(): String = "${javaClass.simpleName}(id=$id, name=$name)"
}
