/*
 * Keeps Int counters in a preferences file, keyed by the event and counter names joined with a
 * dot. The event comes first unless a subclass overrides counterKey, and missing keys read as 0.
 */
package com.obnenor.gandalf.counter

import android.content.Context
import com.obnenor.gandalf.core.prefs.BasePrefsStorage

open class CounterStorage(
    context: Context,
    fileName: String = PREFS_NAME
) : BasePrefsStorage(context, fileName) {

    fun getCounter(event: String, counter: String): Int {
        return prefs.getInt(counterKey(event, counter), DEFAULT_COUNTER_VALUE)
    }

    fun setCounter(event: String, counter: String, value: Int) {
        setCounter(counterKey(event, counter), value)
    }

    fun reset(event: String, counter: String) {
        prefs.edit().remove(counterKey(event, counter)).apply()
    }

    /**
     * Matching is by substring on the whole key, so every key that contains the counter name is
     * removed, whatever its event.
     */
    fun resetAll(counter: String) {
        val editor = prefs.edit()
        prefs.all.forEach { (key, _) ->
            if (key.contains(counter)) {
                editor.remove(key)
            }
        }
        editor.apply()
    }

    private fun setCounter(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    protected open fun counterKey(event: String, counter: String) = "$event.$counter"

    companion object {
        private const val PREFS_NAME = "gandalf.counter.prefs"

        private const val DEFAULT_COUNTER_VALUE = 0
    }
}
