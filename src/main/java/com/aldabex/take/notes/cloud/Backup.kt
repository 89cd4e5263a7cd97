package com.aldabex.take.notes.cloud

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.util.Log
import com.aldabex.notes.data.AppRepo
import com.aldabex.notes.data.SQLiteDatabaseDataAccessObject
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.application.ApplicationState
import com.aldabex.take.notes.database.DatabaseHelper
import com.aldabex.take.notes.database.DatabaseVersionChecker
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.AppUtils
import com.aldabex.take.notes.utils.DebugFlags
import com.aldabex.take.notes.utils.ZipUtils
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.withLock
import org.json.JSONException
import org.json.JSONObject

object Backup {
	/**
	 * Matches on the file name alone; the directory argument is ignored.
	 */
	private val infoFileFilter = FilenameFilter { file,name ->
		isInfoFile(file, name)
	}

	private fun isInfoFile(directory: File, name: String):Boolean{
		return "info.json" == name
	}


	

	/**
	 * Creates a backup file in the specified directory.
	 */
	@JvmStatic
	@Throws(IOException::class)
	fun createBackupFile(ctx:Context, dir:File, name:String, repo: AppRepo, dataFiles: FileDataStore): File?{
		// Creates the directory when missing. A recovery snapshot reuses the name "recovery", so
		// it replaces any earlier recovery.bak.
		dir.mkdirs()
		val file = File(dir, "$name.bak")
		val stream = FileOutputStream(file)

		// Null means writeBackup rejected the database. The .bak file created above is left on
		// disk in that case.
		return if (!writeBackup(ctx, stream, repo, dataFiles)) null else file
	}

	/**
	 * Creates a backup zip file and writes it to the specified output stream.
	 * @param ctx - Application context for resource access
	 * @param outputStream - Output stream to write the backup to
	 * @param repo - The AppRepo containing the database
	 * @param dataFiles - The FileDataStore containing the data directory
	 * @return boolean indicating success
	 * @throws Exception if backup creation fails
	 */
	@JvmStatic
	@Throws(IOException::class)
	fun writeBackup(ctx:Context, outputStream: OutputStream, repo: AppRepo, dataFiles: FileDataStore):Boolean{
		if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Creating backup")

		val dbFile = getDatabaseFile(repo = repo)
		val dataDir = dataFiles.dataDir
		// Rewritten in the cache directory on every backup, so its date is the time of this call.
		val info = createInfoFile(ctx)

		val toZip = listOf(
			info,
			dbFile,
			dataDir
		)

		val lock = repo.getReadLock()
		// Check and zip run under one lock, so the database checked is the one that gets zipped.
		lock.withLock {
			// Verify the database, cleaning it only if verification fails
			if(!DatabaseVersionChecker.checkVersion22Plus(dbFile, dataDir)
				&& !DatabaseVersionChecker.checkDatabase(dbFile, File(dataDir, "pages"))) {
				AnalyticsEvents.logError("Failed to clean database. Aborting backup.")
				return false
			}

			// The zip holds info.json, the database file and the data directory, as listed above.
			ZipUtils.zipFilesToStream(toZip, outputStream)
		}

		return true
	}

	private fun createInfoFile(context: Context): File {
		val infoFile = File(context.cacheDir, "info.json")

		val json = JSONObject()

		try {
			// Version 2 here must match the V2Backup case in openBackup. The date is epoch
			// milliseconds.
			json.put("version", 2)
			json.put("date", System.currentTimeMillis())
		} catch (jsonException: JSONException) {
			// A failed put still writes info.json. A file without "version" is later reported as
			// CORRUPTED by readBackupVersion.
			AnalyticsEvents.logException(jsonException)
		}

		infoFile.writeBytes(json.toString().toByteArray())

		return infoFile
	}

	/**
	 * Opens a backup based on its version.
	 * @param extractionDir - Directory where the backup is extracted
	 * @return BackupLayout representing the backup structure
	 * @throws InvalidBackupException if backup structure is invalid or unknown
	 */
	private fun openBackup(extractionDir: File): BackupLayout {
		val version = readBackupVersion(extractionDir)

		// 0 is also returned for an archive with no info.json. Any other number is rejected before
		// anything on disk changes.
		return when(version) {
			0 -> LegacyBackup(extractionDir)
			1 -> V1Backup(extractionDir)
			2 -> V2Backup(extractionDir)
			else -> {
				throw InvalidBackupException(
					reason = InvalidBackupException.Reason.UNSUPPORTED,
					message = "Unknown backup version: $version"
				)
			}
		}
	}

	/**
	 * Reads and parses the backup version from the info.json file.
	 * Returns 0 if info.json is not found (legacy backups).
	 * @param extractionDir - Directory where the backup is extracted
	 * @return The backup version number
	 * @throws InvalidBackupException if info.json is present but cannot be parsed
	 */
	@Throws(Exception::class)
	private fun readBackupVersion(extractionDir: File): Int {
		// Try to read info.json, but don't fail if it doesn't exist
		var version = 0
		// Only the top level of the extraction directory is searched. Null means it could not be
		// listed, and that is treated as version 0.
		val jsonFiles = extractionDir.listFiles(infoFileFilter)

		// Only try to parse if the info file exists
		if (jsonFiles != null && jsonFiles.size == 1) {
			try {
				version = JSONObject(jsonFiles[0].readText()).getInt("version")
			} catch (exception: Exception) {
				// Only read and parse errors become CORRUPTED. Any other exception propagates
				// unchanged.
				if(exception is IOException || exception is JSONException) {
					AnalyticsEvents.logException(exception)
					throw InvalidBackupException(
						reason = InvalidBackupException.Reason.CORRUPTED,
						message = "Failed to parse backup version file"
					)
				}

				throw exception
			}
		}

		return version
	}

	/**
	 * Restores a backup from a file URI.
	 * @param ctx - Application context for resource access
	 * @param uri - URI pointing to the backup file
	 * @return boolean indicating success
	 * @throws InvalidBackupException if backup is invalid or incompatible
	 */
	@JvmStatic
	@Throws(IOException::class, InvalidBackupException::class)
	fun restoreFromUri(ctx: Context, uri: Uri, repo: AppRepo, dataFiles: FileDataStore): Boolean{
		// Throws NullPointerException when the content resolver returns no stream for the URI.
		val stream = ctx.contentResolver.openInputStream(uri)!!
		return restoreFromStream(ctx, stream, false, repo = repo, dataFiles = dataFiles)
	}

	/**
	 * Restores a backup from a local file.
	 * @param ctx - Application context for resource access
	 * @param backup - File pointing to the backup file
	 * @return boolean indicating success
	 * @throws InvalidBackupException if backup is invalid or incompatible
	 */
	@JvmStatic
	@Throws(IOException::class, InvalidBackupException::class)
	fun restoreFromFile(ctx:Context, backup: File, repo: AppRepo, dataFiles: FileDataStore): Boolean {
		return restoreFromZipFile(ctx, backup, false, repo = repo, dataFiles = dataFiles)
	}

	/**
	 * Restores a backup from a zip file with validation.
	 */
	private fun restoreFromZipFile(ctx:Context, uri:File, isRecoveryMode:Boolean, repo: AppRepo, dataFiles: FileDataStore): Boolean{
		// Checked in this order, so the message names the first check that failed. All four cases
		// count as UNREADABLE.
		if (!uri.exists()) throw InvalidBackupException(InvalidBackupException.Reason.UNREADABLE, "File not found")
		if (!uri.isFile) throw InvalidBackupException(InvalidBackupException.Reason.UNREADABLE, "File is not a file")
		if (!uri.canRead()) throw InvalidBackupException(InvalidBackupException.Reason.UNREADABLE, "File cannot be read")
		if (!ZipUtils.isZipFile(uri)) throw InvalidBackupException(InvalidBackupException.Reason.UNREADABLE, "File is not a zip")

		val stream = FileInputStream(uri)
		return restoreFromStream(ctx, stream, isRecoveryMode, repo = repo, dataFiles = dataFiles)
	}

	/**
	 * Restores the backup from an input stream.
	 *
	 * This method handles the complete restore process, including:
	 * - Validation of the backup structure
	 * - Creating a recovery backup if not already in recovery mode
	 * - Restoring the backup
	 * - Rolling back to the recovery backup on failure
	 *
	 * @param ctx The application context
	 * @param stream The input stream of the backup file
	 * @param isRecoveryMode Whether this is a recovery (if a restore fails) operation in a recovery backup
	 * @param repo The app repository
	 * @param dataFiles The FileDataStore containing the data directory
	 * @return true if the restoration was successful, false otherwise
	 * @throws InvalidBackupException with appropriate details about the failure
	 */
	private fun restoreFromStream(
		ctx: Context,
		stream: InputStream,
		isRecoveryMode: Boolean,
		repo: AppRepo,
		dataFiles: FileDataStore
	): Boolean {
		val extractionDir = getRestoreDir(ctx)
		// Clears files left by an earlier restore so they cannot mix with this archive.
		extractionDir.deleteRecursively()

		var recoveryBackup: File? = null
		var restored = false

		// Extract the backup ZIP file to the restore directory
		try {
			ZipUtils.unzip(stream, extractionDir)
		} catch (eofException: EOFException) {
			// Only a truncated archive is mapped to CORRUPTED. Other unzip errors propagate before
			// any recovery snapshot exists.
			throw InvalidBackupException(reason = InvalidBackupException.Reason.CORRUPTED, message = "Unexpected EOF", cause = eofException)
		}

		try {
			val backup = openBackup(extractionDir = extractionDir)

			if(!backup.isValid()) {
				throw InvalidBackupException(
					reason = InvalidBackupException.Reason.CORRUPTED,
					message = "Invalid backup structure"
				)
			}

			val version = backup.readDatabaseVersion()
			// A database newer than v28 is rejected before the current data is touched.
			if(version > 28) {
				throw InvalidBackupException(
					reason = InvalidBackupException.Reason.UNSUPPORTED,
					message = "Invalid database version, found v$version, needs to be <= v28"
				)
			}

			// Snapshots the current data before it is overwritten. This is skipped in recovery
			// mode, so a rollback never takes another snapshot. A null snapshot leaves nothing to
			// roll back to.
			if(!isRecoveryMode) {
				recoveryBackup = createBackupFile(
					ctx = ctx,
					dir = getRecoverDir(ctx),
					name = "recovery",
					repo = repo,
					dataFiles = dataFiles
				)
			}

			// restored becomes true only on a true return, so a throw or a false result both lead
			// to rollback below.
			restored = restoreByType(ctx, backup, repo = repo, dataFiles = dataFiles)
			return restored
		} finally {
			// The rollback unzips into this same restore directory, so it is cleared first.
			extractionDir.deleteRecursively()

			try {
				// Roll back only if the restore threw or failed
				if(!restored) {
					if(recoveryBackup != null) {
						// This call runs with recovery mode on. If it fails, its own finally logs
						// the error instead of recursing again.
						restoreFromZipFile(
							ctx, 
							recoveryBackup,
							isRecoveryMode = true,
							repo = repo,
							dataFiles = dataFiles
						)
					}else if(isRecoveryMode) {
						AnalyticsEvents.logError("Restore recovery failed: ${AppUtils.getInstallId(ctx)}")
					}
				}
			}finally {
				// The snapshot is deleted whether or not the rollback succeeded.
				recoveryBackup?.deleteRecursively()
			}
		}
	}

	/**
	 * Routes backup restoration to the appropriate version-specific handler.
	 * @param ctx - Application context for resource access
	 * @param backup - BackupLayout instance with the version and structure
	 * @return boolean indicating success
	 * @throws InvalidBackupException if backup version is unknown
	 */
	private fun restoreByType(ctx: Context, backup: BackupLayout, repo: AppRepo, dataFiles: FileDataStore): Boolean {
		// BackupLayout is not sealed, so the else branch is needed to make the when exhaustive.
		when(backup) {
			is V2Backup -> {
				return restoreVersion2(ctx, backup, repo, dataFiles)
			}
			is V1Backup -> {
				return restoreVersion1(context = ctx, backup = backup, repo, dataFiles)
			}
			is LegacyBackup -> {
				return restoreVersion0(context = ctx, backup = backup, repo, dataFiles)
			}
			else -> {
				throw InvalidBackupException(
					reason = InvalidBackupException.Reason.UNSUPPORTED,
					message = "Unknown backup version: ${backup.version}"
				)
			}
		}
	}

	private fun getRestoreDir(context: Context): File = File(context.filesDir, "restore")
	private fun getRecoverDir(context: Context): File = File(context.filesDir, "recover")

	/**
	 * Restores a legacy (version 0) backup.
	 * Verifies the backup version, replaces database and pages directory.
	 * @param context - Application context
	 * @param backup - LegacyBackup instance
	 * @param repo - The AppRepo containing the database
	 * @param dataFiles - The FileDataStore containing the data directory
	 * @return boolean indicating success
	 */
	private fun restoreVersion0(context: Context, backup: LegacyBackup, repo: AppRepo, dataFiles: FileDataStore): Boolean{
		// Verify this is a valid backup
		if(!backup.isValid()) {
			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Invalid backup structure")
			return false
		}

		val dbFile = backup.dbFile
		val pagesDir = backup.pagesDir

		// Verify the backup is correct
		if(DatabaseVersionChecker.checkVersion18Or19(dbFile, pagesDir)) {
			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Backup verified, restoring backup")
		}else{
			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Backup verification failed")
			return false
		}

		val lock = repo.getWriteLock()
		lock.withLock {
			val databaseFile = getDatabaseFile(repo = repo)
			// The restore lock is held from here to the store swap, so the live database and data
			// are missing only inside the lock.
			SQLiteDatabase.deleteDatabase(databaseFile)

			// Delete current data directory
			dataFiles.dataDir.deleteRecursively()

			// Legacy pages go to filesDir/pages, not into the data directory removed above.
			val targetPagesDir = File(context.filesDir, "pages")

			// If the database move succeeds but the pages move fails, the database is already
			// replaced. The false result then triggers rollback in restoreFromStream.
			if (!dbFile.renameTo(databaseFile) || !pagesDir.renameTo(targetPagesDir)) {
				if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Failed to restore backup")
				return false
			}

			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Successfully restored backup")

			// Rebuild file stores and DAO
			val newFileStore = FileDataStore(rootDir = dataFiles.rootDir, tempDir = dataFiles.tempDir)
			val newDao = DatabaseHelper(context = context, dataFiles = dataFiles).dao
			repo.replaceStores(newFileStore, newDao)
		}

		return true
	}

	/**
	 * Restores a version 1 backup.
	 * Verifies the backup, replaces database and data directory.
	 * @param context - Application context
	 * @param backup - V1Backup instance
	 * @param repo - The AppRepo containing the database
	 * @param dataFiles - The FileDataStore containing the data directory
	 * @return boolean indicating success
	 */
	private fun restoreVersion1(context: Context, backup: V1Backup, repo: AppRepo, dataFiles: FileDataStore): Boolean{
		// Verify this is a valid backup
		if(!backup.isValid()) {
			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Invalid backup structure")
			return false
		}

		val dbFile = backup.dbFile
		val dataDir = backup.dataDir

		// Version 1 archives must pass the v20/v21 check. No cleaning is attempted for them.
		if(DatabaseVersionChecker.checkVersion20Or21(dbFile, dataDir)) {
			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Backup verified, restoring backup")
		}else{
			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Backup verification failed")
			return false
		}

		val lock = repo.getWriteLock()

		lock.withLock {
			val databaseFile = getDatabaseFile(repo = repo)
			val curDataDir = dataFiles.dataDir
			SQLiteDatabase.deleteDatabase(databaseFile)
			curDataDir.deleteRecursively()

			if (!dbFile.renameTo(databaseFile) || !dataDir.renameTo(curDataDir)) {
				if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Failed to restore backup")
				return false
			}

			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Successfully restored backup")

			// Rebuild file stores and DAO
			val newFileStore = FileDataStore(rootDir = dataFiles.rootDir, tempDir = dataFiles.tempDir)
			val newDao = DatabaseHelper(context = context, dataFiles = dataFiles).dao
			repo.replaceStores(newFileStore, newDao)

			ApplicationState.getInstance().onDataRestored(context)
		}

		return true
	}

	/**
	 * Restores a version 2 backup.
	 * Verifies the backup, replaces database and data directory.
	 * @param context - Application context
	 * @param backup - V2Backup instance
	 * @param repo - The AppRepo containing the database (can be closed during restore)
	 * @param dataFiles - The FileDataStore containing the data directory
	 * @return boolean indicating success
	 */
	private fun restoreVersion2(context: Context, backup: V2Backup, repo: AppRepo, dataFiles: FileDataStore): Boolean{
		// Verify this is a valid backup
		if(!backup.isValid()) {
			if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Invalid backup structure")
			return false
		}

		val dbFile = backup.dbFile
		val dataDir = backup.dataDir

		// Verify, clean once, then verify again. This runs on the extracted copy, outside the
		// lock.
		if(!DatabaseVersionChecker.checkVersion22Plus(dbFile, dataDir)) {
			AnalyticsEvents.logError("Backup verification failed, attempting clean")

			// Clean
			if(!DatabaseVersionChecker.checkDatabase(dbFile, File(dataDir, "pages"))) {
				AnalyticsEvents.logError("Failed to clean backup, aborting restore")
				return false
			}

			// Verify again
			if(!DatabaseVersionChecker.checkVersion22Plus(dbFile, dataDir)) {
				AnalyticsEvents.logError("Backup verification failed after clean")
				return false
			}
		}

		if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Backup verified, restoring backup")

		val lock = repo.getWriteLock()
		lock.withLock {
			val databaseFile = getDatabaseFile(repo = repo)
			val currentDataDir = dataFiles.dataDir
			// Closed before the database file is deleted and the new one is moved into its path.
			repo.close()
			SQLiteDatabase.deleteDatabase(databaseFile)
			currentDataDir.deleteRecursively()

			if(dbFile.renameTo(databaseFile) && dataDir.renameTo(currentDataDir)) {
				if(DebugFlags.DEBUG) Log.d(this::class.java.simpleName, "Successfully restored backup")

				// Rebuild file stores and DAO
				val newFileStore = FileDataStore(rootDir = dataFiles.rootDir, tempDir = dataFiles.tempDir)
				val newDao = DatabaseHelper(context = context, dataFiles = dataFiles).dao
				repo.replaceStores(newFileStore, newDao)

				ApplicationState.getInstance().onDataRestored(context)

				return true
			}else{
				AnalyticsEvents.logError("Failed to restore backup")

				return false
			}
		}
	}

	/**
	 * Base representation of backup structure.
	 * Provides a common interface for different backup versions.
	 */
	private abstract class BackupLayout(val version: Int) {
		abstract fun isValid(): Boolean
		abstract val dbFile: File
		fun readDatabaseVersion(): Int {
			// Opened read-only and closed by use. db.version is the SQLite user_version.
			SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
				return db.version
			}
		}
	}

	/**
	 * Representation of a version 1 backup structure.
	 * @param backupRoot - Root directory of the backup
	 */
	private class V1Backup(backupRoot: File): BackupLayout(1){
		override val dbFile: File = File(backupRoot, "papyrus.db")
		val dataDir: File = File(backupRoot, "data")

		private fun hasValidDataDir(): Boolean {
			return dataDir.exists() && dataDir.isDirectory
		}

		private fun hasValidDbFile(): Boolean {
			return dbFile.exists() && dbFile.isFile
		}

		override fun isValid(): Boolean = hasValidDbFile() && hasValidDataDir()
	}

	/**
	 * Representation of a version 2 backup structure.
	 * @param backupRoot - Root directory of the backup
	 */
	private class V2Backup(backupRoot: File): BackupLayout(2){
		override val dbFile: File = File(backupRoot, "papyrus.db")
		val dataDir = File(backupRoot, "data")

		private fun hasValidDataDir(): Boolean {
			return dataDir.exists() && dataDir.isDirectory
		}

		private fun hasValidDbFile(): Boolean {
			return dbFile.exists() && dbFile.isFile
		}

		override fun isValid(): Boolean = hasValidDbFile() && hasValidDataDir()
	}

	/**
	 * Representation of a legacy (version 0) backup structure.
	 * @param backupRoot - Root directory of the backup
	 */
	private class LegacyBackup(backupRoot: File): BackupLayout(0){
		override val dbFile: File = File(backupRoot, "papyrus.db")
		val pagesDir: File = File(backupRoot, "pages")

		private fun hasValidDbFile(): Boolean {
			return dbFile.exists() && dbFile.isFile
		}

		private fun hasValidPagesDir(): Boolean {
			return pagesDir.exists() && pagesDir.isDirectory
		}

		override fun isValid(): Boolean = hasValidDbFile() && hasValidPagesDir()
	}

	/**
	 * Exception thrown when backup validation fails.
	 * @param reason - The specific reason for failure
	 * @param message - Detailed error message
	 */
	class InvalidBackupException(val reason: Reason, message: String, cause: Throwable? = null): Exception(message, cause){
		enum class Reason {
			CORRUPTED,
			UNSUPPORTED,
			UNREADABLE
		}
	}

	/**
	 * Gets the database file from the given [AppRepo].
	 */
	fun getDatabaseFile(repo: AppRepo): File = File((repo.dao as SQLiteDatabaseDataAccessObject).getDatabase().path)
}
