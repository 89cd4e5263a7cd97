package app.database

/**
 * Creates or migrates a database schema, tracking the version in PRAGMA user_version.
 */
object SchemaMigrator {
    fun migrate(driver: ja.b_2, schema: ja.b_2.b_3): ja.b_2 {
        return migrateSchema(driver, schema)
    }

    private fun migrateSchema(driver: ja.b_2, schema: ja.b_2.b_3): ja.b_2 {
        val version = queryIntResult(driver, "PRAGMA user_version")
        val targetVersion = schema.c()
        
        when {
            // A stored version newer than this schema knows is rejected, never downgraded.
            version > targetVersion -> {
                throw com.aldabex.notes.data.database.Database.NovelDatabaseException(
                    "Unknown database version: $version"
                )
            }
            // A new SQLite database reports user_version 0, so the full schema is created and then
            // stamped with the target version.
            version == 0 -> {
                schema.a(driver)
                ja.b_2.a_2.a(
                    driver,
                    null,
                    "PRAGMA user_version=$targetVersion",
                    0,
                    null,
                    8,
                    null
                )
            }
            // Runs migrations from the stored version up to the target before recording the new
            // version.
            version < targetVersion -> {
                schema.b(driver, version, targetVersion)
                ja.b_2.a_2.a(
                    driver,
                    null,
                    "PRAGMA user_version=$targetVersion",
                    0,
                    null,
                    8,
                    null
                )
            }
        }
        
        // Re-reading confirms the version write took effect; check throws IllegalStateException
        // otherwise.
        val check = queryIntResult(driver, "PRAGMA user_version")
        check(check == targetVersion)
        return driver
    }

    /**
     * Reads the first column of the first row as an Int, or 0 when there is none.
     */
    private fun queryIntResult(
        driver: ja.b_2,
        sql: String
    ): Int {
        val cursor = ja.b_2.a_2.b(
            driver,
            null,
            sql,
            0,
            null,
            8,
            null
        )
        return cursor.use {
            // A missing row or null value yields 0, which reads as a new database.
            if (it.next()) it.h1(0)?.toInt() ?: 0 else 0
        }
    }
}
