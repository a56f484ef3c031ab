/*
 * Holds one app-wide ForegroundManager and SessionTracker, created from the Application by init;
 * neither can be read before init runs.
 */
package com.obnenor.core

import android.app.Application
import com.obnenor.core.session.ForegroundManager
import com.obnenor.core.session.SessionTracker
import java.util.concurrent.atomic.AtomicBoolean

object CoreULove {

    private val isInitialized = AtomicBoolean(false)
    lateinit var foregroundManager: ForegroundManager
        private set
    lateinit var sessionTracker: SessionTracker
        private set

    fun init(app: Application) {
        // getAndSet makes later or concurrent calls return at once, keeping the first instances.
        if (isInitialized.getAndSet(true)) return

        foregroundManager = ForegroundManager(app)
        sessionTracker = SessionTracker(app)
    }
}
