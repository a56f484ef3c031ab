package com.obnenor.core.session

import android.app.Application
import android.os.SystemClock
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A session starts when the app first comes to the foreground, and again when it returns after
 * staying in the background longer than [interval] milliseconds.
 */
class SessionTracker(app: Application) {

    /**
     * Read on each return to the foreground, so a change applies from the next return on.
     */
    var interval: Long = DEFAULT_INTERVAL_MILLIS

    private var backgroundSince: Long? = null
    private var isStarted = false
    private val sessionStarts = BehaviorSubject.create<Unit>()

    init {
        ForegroundManager(app).observeIsInForegroundChanges().subscribe { inForeground ->
            val now = SystemClock.elapsedRealtime()
            if (!inForeground) {
                backgroundSince = now
            } else {
                val since = backgroundSince
                // The first foreground always starts a session. Later, the background time must
                // strictly exceed the interval: with 30 min, 31 min starts a session and exactly
                // 30 min does not.
                if (!isStarted || (since != null && now - since > interval)) {
                    isStarted = true
                    sessionStarts.onNext(Unit)
                }
                backgroundSince = null
            }
        }
    }

    /**
     * A BehaviorSubject, so a new subscriber at once gets the latest session start, if there was
     * one.
     */
    fun observeSessionStart(): Observable<Unit> = sessionStarts

    companion object {
        /**
         * 30 min × 60 s × 1000 ms = 1,800,000 ms.
         */
        private const val DEFAULT_INTERVAL_MILLIS = 30 * 60 * 1000L
    }
}
