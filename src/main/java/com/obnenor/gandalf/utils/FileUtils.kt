package com.obnenor.gandalf.utils

// region ----- Extensions -----

/**
 * Append other [path] to [this] path and return it.
 * E.g. "${filesDir.absolutePath}/myDir" appendPath "myFile.txt" will return "${filesDir.absolutePath}/myDir/myFile.txt"
 */
internal infix fun String.appendPath(path: String): String {
    // Always inserts a slash, even if this already ends with one.
    return "$this/$path"
}

// endregion
