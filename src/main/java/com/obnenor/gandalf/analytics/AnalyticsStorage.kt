/*
 * Saves pending analytics events to a file in the analytics directory through FileStorage and
 * reads them back, giving an empty EventsMap when nothing loads.
 */
package com.obnenor.gandalf.analytics

import android.content.Context
import com.obnenor.gandalf.analytics.events.EventsMap
import com.obnenor.gandalf.utils.Directory
import com.obnenor.gandalf.utils.File
import com.obnenor.gandalf.utils.FileStorage

internal class AnalyticsStorage(context: Context) : FileStorage(context, Directory.analytics, File.events) {

    fun loadUnsentEvent(): EventsMap {
        return load(EventsMap::class.java) ?: EventsMap()
    }
}
