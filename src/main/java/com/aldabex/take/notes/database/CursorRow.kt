package com.aldabex.take.notes.database

import android.database.Cursor
import kotlin.reflect.KProperty

abstract class CursorRow(private val cursor: Cursor) {
    protected fun column(columnName: String): ColumnDelegate = ColumnDelegate(cursor, columnName)

    protected inner class ColumnDelegate(val cursor: Cursor, columnName: String) {
        // Resolved on first access rather than at construction, so a missing column throws only
        // then.
        val columnIndex: Int by lazy { cursor.getColumnIndexOrThrow(columnName) }

        fun getColumnLong(): Long = cursor.getLong(columnIndex)

        fun getColumnString(): String = cursor.getString(columnIndex)
    }

    /**
     * Lets a row declare `val x: T by column("x")`: each read takes the cursor's current row,
     * by the property's type (String, Long, Int, Float, each nullable or not).
     */
    protected inline operator fun <reified T> ColumnDelegate.getValue(thisRef: Any?, property: KProperty<*>): T {
        if (null is T && cursor.isNull(columnIndex)) return null as T
        return when (T::class) {
            String::class -> cursor.getString(columnIndex)
            Long::class -> cursor.getLong(columnIndex)
            Int::class -> cursor.getInt(columnIndex)
            Float::class -> cursor.getFloat(columnIndex)
            else -> throw IllegalArgumentException("Unsupported column type for ${property.name}")
        } as T
    }
}
