/*
 * Wraps one private shared-preferences file for subclasses: an absent key reads as 0, and each
 * write uses its own editor with apply(), so the change is in memory at once and reaches disk in
 * the background.
 */
package com.obnenor.gandalf.core.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * One shared-preferences file, named by [name]; absent keys read as 0.
 */
open class BasePrefsStorage(context: Context, name: String) {

    protected val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Clears the whole file.
     */
    fun reset() {
        prefs.edit().clear().apply()
    }

    protected fun getLongValue(key: String): Long = prefs.getLong(key, 0L)

    protected fun setLongValue(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    protected fun getIntValue(key: String): Int = prefs.getInt(key, 0)

    /**
     * An absent key reads as 0, so the first increment stores 1.
     */
    protected fun incrementIntValue(key: String) {
        prefs.edit().putInt(key, getIntValue(key) + 1).apply()
    }

    protected fun resetValue(key: String) {
        prefs.edit().remove(key).apply()
    }
}
