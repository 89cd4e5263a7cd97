/*
 * Connects the framework SQLite API to the support interface; the class has only a static factory
 * and no instances.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/**
 * Wraps an open framework database as a SupportSQLiteDatabase, for drivers that take one.
 * (The wrapper's constructor is public to Java but internal to Kotlin callers.)
 */
final class SupportDatabases {
    private SupportDatabases() {
    }

    static SupportSQLiteDatabase wrap(SQLiteDatabase db) {
        // Each call makes a new wrapper around the same open database.
        return new FrameworkSQLiteDatabase(db);
    }
}
