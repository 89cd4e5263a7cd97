package com.aldabex.take.notes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldabex.notes.data.proto.PageProto;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.takenotes.data.Page2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * Utility class for checking database migrations and validating database structure.
 * This class provides methods to verify database versions and their associated file structures.
 */
public final class DatabaseVersionChecker {

    /**
     * Accepts any name ending in ".page"; the directory argument is ignored.
     */
    private static final FilenameFilter pageFileFilter = (dir, name) -> isPageFile(dir, name);

    /**
     * Checks the page store of a database of version 19 or later, repairing it where possible.
     *
     * @param dbFile The database file to check
     * @param storeDir The directory containing the page store
     * @return true if the page store is consistent after repairs, false otherwise
     */
    public static boolean checkDatabase(File dbFile, File storeDir) {
        SQLiteDatabase db;
        // Opened read-only; any failure to open counts as an invalid database instead of
        // propagating.
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception ignored) {
            return false;
        }

        boolean valid = false;
        int currentVersion = db.getVersion();
        // Below version 19 there is nothing to check here, so the result stays false.
        if (currentVersion >= 19) {
            // The handle is read-only, but this still moves and creates files in storeDir.
            valid = verifyPageFiles(db, storeDir);
        }
        db.close();
        return valid;
    }

    /**
     * Verifies and repairs the page files in the store directory.
     *
     * @param db The SQLite database
     * @param storeDir The directory containing the page store
     * @return true if all page files are valid, false otherwise
     */
    private static boolean verifyPageFiles(SQLiteDatabase db, File storeDir) {
        Set<String> enemyPageFiles = com.google.common.collect.Sets.newHashSet();
        Set<String> missingPages = com.google.common.collect.Sets.newHashSet();

        // A store directory that cannot be listed cannot be checked or repaired.
        if (storeDir.list(pageFileFilter) == null) {
            return false;
        }

        // Collect must run first: repair drains both sets, so whatever is left afterwards is what
        // could not be fixed.
        collectPageFileState(db, storeDir, enemyPageFiles, missingPages);
        repairPageFiles(storeDir, enemyPageFiles, missingPages);

        // Example: two orphans moved and one missing page written gives true; one failed rename
        // leaves a name behind and gives false.
        return enemyPageFiles.size() == 0 && missingPages.size() == 0;
    }

    /**
     * Repairs inconsistencies in the page file store by moving or creating files as needed.
     *
     * @param storeDir The directory containing the page store
     * @param enemyPageFiles Set of files that exist in the file system but not in the database
     * @param missingPages Set of files that exist in the database but not in the file system
     */
    private static void repairPageFiles(File storeDir, Set<String> enemyPageFiles, Set<String> missingPages) {
        if (enemyPageFiles.size() > 0) {
            // Orphans are kept beside storeDir in "orphaned_pages", never deleted.
            File orphanedDirectory = new File(storeDir.getParentFile(), "orphaned_pages");
            // The mkdirs result is not checked; if the directory is absent every rename fails and
            // the names stay in the set.
            orphanedDirectory.mkdirs();

            Iterator<String> iterator = enemyPageFiles.iterator();
            while (iterator.hasNext()) {
                String enemyPageFileName = iterator.next();
                File enemyPageFile = new File(storeDir, enemyPageFileName);
                // Only names moved successfully leave the set; removing through the iterator keeps
                // the loop valid.
                if (enemyPageFile.renameTo(new File(orphanedDirectory, enemyPageFileName))) {
                    iterator.remove();
                }
            }
        }

        if (missingPages.size() > 0) {
            // Each missing file is written with the default page content, so every row has a file
            // again.
            PageProto defaultPage = Page2.defaultProto();
            Iterator<String> iterator = missingPages.iterator();
            while (iterator.hasNext()) {
                String missingPageFileName = iterator.next();
                // On IOException the name stays in the set, so the check reports false; the stream
                // is closed either way.
                try (FileOutputStream fos = new FileOutputStream(new File(storeDir, missingPageFileName))) {
                    PageProto.ADAPTER.encode(fos, defaultPage);
                    iterator.remove();
                } catch (IOException e) {
                    AnalyticsEvents.logException(e);
                }
            }
        }
    }

    /**
     * Collects the state of page files in the store directory.
     *
     * @param db The SQLite database
     * @param storeDir The directory containing the page store
     * @param enemyPageFiles Set to store files that exist in the file system but not in the database
     * @param missingPages Set to store files that exist in the database but not in the file system
     */
    private static void collectPageFileState(SQLiteDatabase db, File storeDir, Set<String> enemyPageFiles, Set<String> missingPages) {
        // Starts with every page file as a suspect; each database row then removes its own file,
        // leaving those without a row.
        enemyPageFiles.addAll(Arrays.asList(storeDir.list(pageFileFilter)));

        // Each row of "pages" expects a file named by its uuid plus ".page", e.g. "abc" maps to
        // "abc.page".
        Cursor cursor = db.query("pages", new String[]{"uuid"}, null, null, null, null, null);
        // An empty table skips the loop, so every page file ends up an orphan.
        if (cursor.moveToFirst()) {
            do {
                String pageFileName = cursor.getString(0) + ".page";
                // remove returns false when no file is left for the name; a duplicate uuid
                // therefore finds its file already taken and is reported missing.
                if (!enemyPageFiles.remove(pageFileName)) {
                    missingPages.add(pageFileName);
                    AnalyticsEvents.logError("Missing page file");
                }
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        cursor.close();
    }

    /**
     * Checks if a file is a page file based on its extension.
     *
     * @param dir The directory containing the file
     * @param name The name of the file
     * @return true if the file is a page file, false otherwise
     */
    private static boolean isPageFile(File dir, String name) {
        // Case-sensitive suffix test only; "x.PAGE" does not count.
        return name.endsWith(".page");
    }

    /**
     * Checks whether a database of version 18 or 19 has the expected structure.
     *
     * @param dbFile The database file to check
     * @param storeDir The directory containing the page store
     * @return true if the database is valid, false otherwise
     */
    public static boolean checkVersion18Or19(File dbFile, File storeDir) {
        SQLiteDatabase clonedSQLiteDatabase;
        try {
            clonedSQLiteDatabase = SQLiteDatabase.openDatabase(
                    dbFile.getPath(),
                    null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            return false;
        }

        boolean isValid = false;
        int currentDbSchemaVersion = clonedSQLiteDatabase.getVersion();
        // Only exactly 18 or 19; any other version gives false.
        if (currentDbSchemaVersion == 18 || currentDbSchemaVersion == 19) {
            isValid = isValidVersion18Or19(clonedSQLiteDatabase, storeDir);
        }
        clonedSQLiteDatabase.close();

        return isValid;
    }

    /**
     * Checks whether a database of version 20 or 21 has the expected structure.
     *
     * @param dbFile The database file to check
     * @param storeDir The directory containing the page store
     * @return true if the database is valid, false otherwise
     */
    public static boolean checkVersion20Or21(File dbFile, File storeDir) {
        SQLiteDatabase clonedSQLiteDatabase;
        try {
            clonedSQLiteDatabase = SQLiteDatabase.openDatabase(
                    dbFile.getPath(),
                    null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            return false;
        }

        boolean isValid = false;
        int currentDbSchemaVersion = clonedSQLiteDatabase.getVersion();
        // Only exactly 20 or 21; any other version gives false.
        if (currentDbSchemaVersion == 20 || currentDbSchemaVersion == 21) {
            isValid = isValidVersion20Or21(clonedSQLiteDatabase, storeDir);
        }
        clonedSQLiteDatabase.close();

        return isValid;
    }

    /**
     * Checks whether a database of version 22 or higher has the expected structure.
     *
     * @param dbFile The database file to check
     * @param storeDir The directory containing the page store
     * @return true if the database is valid, false otherwise
     */
    public static boolean checkVersion22Plus(File dbFile, File storeDir) {
        SQLiteDatabase clonedSQLiteDatabase;
        try {
            clonedSQLiteDatabase = SQLiteDatabase.openDatabase(
                    dbFile.getPath(),
                    null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            return false;
        }

        boolean isValid = false;
        int currentDbSchemaVersion = clonedSQLiteDatabase.getVersion();
        // No upper bound: any version from 22 on is checked the same way.
        if (currentDbSchemaVersion >= 22) {
            isValid = isValidVersion22Plus(clonedSQLiteDatabase, storeDir);
        }
        clonedSQLiteDatabase.close();

        return isValid;
    }

    /**
     * Validates the structure and consistency of a database of version 18 or 19.
     *
     * @param db The SQLite database connection to validate
     * @param storeDir The directory containing the page store
     * @return true if the database structure is valid (correct version, has all required tables),
     * false otherwise
     */
    private static boolean isValidVersion18Or19(SQLiteDatabase db, File storeDir) {
        int version = db.getVersion();
        // The version is checked again so this helper holds on its own; all four tables must
        // exist.
        boolean error = ((version < 18 || version > 19) ||
                !hasTable(db, "notebooks") ||
                !hasTable(db, "notes") ||
                !hasTable(db, "notebook_note_association") ||
                !hasTable(db, "pages"));
        if (error) {
            return false;
        }
        // Version 19 keeps page files directly in storeDir; this only reports, it does not repair.
        if (version == 19) {
            // Database integrity check
            return isPageStoreConsistent(db, storeDir);
        } else {
            return true;
        }
    }

    /**
     * Validates the structure and consistency of a database of version 20 or 21.
     *
     * @param db The SQLite database connection to validate
     * @param storeDir The directory containing the page store
     * @return true if the database structure is valid (correct version, has all required tables),
     * false otherwise
     */
    private static boolean isValidVersion20Or21(SQLiteDatabase db, File storeDir) {
        int version = db.getVersion();
        // From version 20 page files live in storeDir/pages; imgs must exist but its contents are
        // not examined.
        File pagesDir = new File(storeDir, "pages");
        File imgsDir = new File(storeDir, "imgs");

        // && short-circuits, so the directory listing runs only once every table and directory has
        // been found.
        return version >= 20 && version <= 21 &&
                hasTable(db, "notebooks") &&
                hasTable(db, "notes") &&
                hasTable(db, "notebook_note_association") &&
                hasTable(db, "pages") &&
                hasTable(db, "images") &&
                pagesDir.exists() &&
                imgsDir.exists() &&
                isPageStoreConsistent(db, pagesDir);
    }

    /**
     * Validates the structure and consistency of a database of version 22 or higher.
     *
     * @param db The SQLite database connection to validate
     * @param storeDir The directory containing the page store
     * @return true if the database structure is valid (correct version, has all required tables),
     * false otherwise
     */
    private static boolean isValidVersion22Plus(SQLiteDatabase db, File storeDir) {
        int version = db.getVersion();
        File pagesDir = new File(storeDir, "pages");
        File imgsDir = new File(storeDir, "imgs");
        // Version 22 adds the "documents" table and the docs directory to the version 20
        // requirements.
        File docsDir = new File(storeDir, "docs");

        return version >= 22 &&
                hasTable(db, "notebooks") &&
                hasTable(db, "notes") &&
                hasTable(db, "notebook_note_association") &&
                hasTable(db, "pages") &&
                hasTable(db, "images") &&
                hasTable(db, "documents") &&
                pagesDir.exists() &&
                imgsDir.exists() &&
                docsDir.exists() &&
                isPageStoreConsistent(db, pagesDir);
    }

    /**
     * Helper method to check if a database contains a specific table
     */
    private static boolean hasTable(SQLiteDatabase db, String tableName) {
        // type='table' excludes views and indexes; the name is bound as a parameter.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
        try (Cursor cursor = db.rawQuery(query, new String[]{tableName})) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Checks if the page store is consistent with the database.
     *
     * @param db The SQLite database
     * @param storeDir The directory containing the page store
     * @return true if the page store is consistent, false otherwise
     */
    private static boolean isPageStoreConsistent(SQLiteDatabase db, File storeDir) {
        // Same comparison as verifyPageFiles but without moving or writing any file.
        Set<String> enemyPageFiles = com.google.common.collect.Sets.newHashSet();
        Set<String> missingPages = com.google.common.collect.Sets.newHashSet();

        if (storeDir.list(pageFileFilter) == null) {
            return false;
        }

        collectPageFileState(db, storeDir, enemyPageFiles, missingPages);

        return enemyPageFiles.size() == 0 && missingPages.size() == 0;
    }

    public static void setUp(Context context) {
    }

}
