/*
 * Maps three session values onto one named preferences file, each with its own key, using the
 * prefs inherited from BasePrefsStorage. Missing keys read as null for the id and 0 for the times.
 */
package com.obnenor.gandalf.analytics.session

import android.content.Context

import com.obnenor.gandalf.core.prefs.BasePrefsStorage

class SessionPrefsStorage(context: Context) : BasePrefsStorage(context, PREFS_NAME) {

    var sessionId: String?
        get() = prefs.getString(KEY_SESSION_ID, null)
        set(value) = with (prefs.edit()) {
            putString(KEY_SESSION_ID, value)
            // apply updates the in-memory value at once and writes to disk in the background, so a
            // read right after sees the new value.
            apply()
        }

    var sessionOpenTimeMillis: Long
        get() = prefs.getLong(KEY_SESSION_OPEN_TIME, 0)
        set(value) = with (prefs.edit()) {
            putLong(KEY_SESSION_OPEN_TIME, value)
            apply()
        }

    var sessionLastTimeMillis: Long
        get() = prefs.getLong(KEY_SESSION_LAST_TIME, 0)
        set(value) = with (prefs.edit()) {
            putLong(KEY_SESSION_LAST_TIME, value)
            apply()
        }

    companion object {

        private const val PREFS_NAME = "gandalf.session.prefs"

        private const val KEY_SESSION_ID = "session_id"
        private const val KEY_SESSION_OPEN_TIME = "session_open_time"
        private const val KEY_SESSION_LAST_TIME = "session_last_time"
    }

}
