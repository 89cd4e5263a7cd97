package app.database

import android.database.sqlite.SQLiteDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver

object DatabaseFactory {

    /**
     * Opens or creates the SQLite database at [path] with write-ahead logging disabled.
     */
    fun openDatabase(path: String): com.aldabex.notes.data.database.Database {
        val driver = SupportDatabases.wrap(
            SQLiteDatabase.openOrCreateDatabase(
                path,
                null
            ).apply {
                // Disabled before the connection is wrapped, so every query through the driver
                // runs without write-ahead logging.
                disableWriteAheadLogging()
            }
        )

        return com.aldabex.notes.data.database.Database.create(AndroidSqliteDriver(driver))
    }
}
