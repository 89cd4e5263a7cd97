/*
 * Wraps the shared SQL driver in a transacter for running transactions and declares no queries of
 * its own.
 */
package com.aldabex.notes.data.database.sqldelight.database

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class AuxiliaryQueriesImpl(
  database: NotesDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver) {
}
