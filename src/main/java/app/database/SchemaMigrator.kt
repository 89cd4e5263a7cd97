package app.database

import com.squareup.sqldelight.db.SqlDriver

/**
 * Creates or migrates a database schema, tracking the version in PRAGMA user_version.
 */
object SchemaMigrator {
    fun migrate(driver: SqlDriver, schema: SqlDriver.Schema): SqlDriver {
        return migrateSchema(driver, schema)
    }

    private fun migrateSchema(driver: SqlDriver, schema: SqlDriver.Schema): SqlDriver {
        val version = queryIntResult(driver, "PRAGMA user_version")
        val targetVersion = schema.version
        
        when {
            version > targetVersion -> {
                throw com.aldabex.notes.data.database.Database.NovelDatabaseException(
                    "Unknown database version: $version"
                )
            }
            // Zero is taken to mean an empty database; this branch precedes the upgrade branch, so
            // zero is created fresh, never migrated.
            version == 0 -> {
                schema.create(driver)
                driver.execute(null, "PRAGMA user_version=$targetVersion", 0)
            }
            // Example: stored 2, target 4 runs migrate(driver, 2, 4) and records 4; equal versions
            // match no branch.
            version < targetVersion -> {
                schema.migrate(driver, version, targetVersion)
                driver.execute(null, "PRAGMA user_version=$targetVersion", 0)
            }
        }
        
        val check = queryIntResult(driver, "PRAGMA user_version")
        check(check == targetVersion)
        return driver
    }

    /**
     * Reads the first column of the first row as an Int, or 0 when there is none.
     */
    private fun queryIntResult(
        driver: SqlDriver,
        sql: String
    ): Int {
        val cursor = driver.executeQuery(null, sql, 0)
        return cursor.use {
            if (it.next()) it.getLong(0)?.toInt() ?: 0 else 0
        }
    }
}
