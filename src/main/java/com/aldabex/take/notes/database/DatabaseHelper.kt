/*
 * Opens the notes database through SQLiteOpenHelper. It creates the tables on first open and
 * passes older databases to upgradeDatabase together with the file store, because the early steps
 * move page data into files. The dao it exposes reaches the database only through a handle that is
 * opened when first needed.
 */
package com.aldabex.take.notes.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.aldabex.notes.data.SQLiteDatabaseDataAccessObject
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.utils.DebugFlags

class DatabaseHelper(
        context: Context,
        private val dataFiles: FileDataStore,
        databaseName: String = DATABASE_NAME
) : SQLiteOpenHelper(context, databaseName, null, DATABASE_VERSION) {
    val dao: SQLiteDatabaseDataAccessObject

    companion object {
        const val DATABASE_NAME: String = "papyrus.db"
        const val DATABASE_VERSION: Int = 28
    }


    init {
        // Wrapping writableDatabase in lazy puts off opening the database, and with it any
        // onCreate or onUpgrade, until the dao first uses it.
        dao = SQLiteDatabaseDataAccessObject(lazy { writableDatabase })
    }

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        db.disableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (DebugFlags.DEBUG) Log.d("DatabaseHelper", "onUpgrade: $oldVersion to $newVersion")
        upgradeDatabase(db, dataFiles, oldVersion)
    }
}
