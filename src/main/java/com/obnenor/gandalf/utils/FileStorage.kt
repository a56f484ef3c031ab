/*
 * Persists one JSON-serialized value in a single file at filesDir/directoryName/fileName, for
 * subclasses to build on. Construction first moves any older copy out of the cache directory, then
 * makes sure the directory and the file exist. After that, load, save and reset read, overwrite or
 * delete the file, and each one logs and swallows any exception.
 */
package com.obnenor.gandalf.utils

import android.content.Context
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import java.io.File

internal abstract class FileStorage(
    private val context: Context,
    private val directoryName: String,
    private val fileName: String
) {

    private val directory by lazy { File(context.filesDir, directoryName) }

    private val file by lazy { File(directory, fileName) }

    protected open val gson: Gson = Gson()

    init {
        // This must run before the existence checks below. Once createNewFile has made the target,
        // the migration condition no longer holds and the cached copy would be left behind.
        migrateFromCacheDir()

        if (!directory.exists()) {
            directory.mkdir()
        }

        if (!file.exists()) {
            file.createNewFile()
        }
    }

    // Migration from context.cacheDir
    private fun migrateFromCacheDir() {
        val cacheDirectoryPath = context.cacheDir.absolutePath appendPath directoryName
        val cacheFile = File(cacheDirectoryPath, fileName)
        if (cacheFile.exists() && !file.exists()) {
            // copyTo creates missing parent directories of the target, so this works even before
            // the mkdir below has run.
            cacheFile.copyTo(file)
            cacheFile.delete()
        }
    }

    // region ===== File operations =====

    fun <T> load(type: Class<T>): T? {
        try {
            // After reset deletes the file, it stays absent until the next save writes it again,
            // so loads return null in the meantime.
            if (!file.exists()) {
                Logger.log("Can't load data from file $fileName. No such file or directory.")
                return null
            }

            val jsonData = file.bufferedReader().use { it.readText() }
            return gson.parseJsonString(jsonData, type)

        } catch (e: Exception) {
            Logger.logError("Failed to load data of type: ${type.canonicalName} from file: $fileName", e)
        }

        return null
    }

    fun <T> save(data: T) {
        try {
            val json = gson.toJson(data)
            file.writeText(json)
        } catch (e: Exception) {
            Logger.logError("Failed to save data to file: $fileName", e)
        }
    }

    fun reset() {
        try {
            file.delete()
        } catch (e: Exception) {
            Logger.logError("Failed to delete file: $fileName", e)
        }
    }

    // endregion
}
