/*
 * Keeps the current session id, open time and last-activity time in preferences, so the values
 * outlive the process. onForeground clears both timestamps, records the open time and starts a
 * timer, and onBackground stops it and clears them again. While the timer runs it overwrites the
 * last-activity time about every 30 seconds, and onSessionEvent does the same on demand. The timer
 * uses the default scheduler of Observable.interval, so those writes happen off the caller's
 * thread.
 */
package com.obnenor.gandalf.analytics.session

import android.content.Context

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

class SessionFailObserver(private val context: Context) {

    /**
     * Created on first use, so the Context is only touched once a property is read or written.
     */
    private val prefs: SessionPrefsStorage by lazy { SessionPrefsStorage(context) }

    /**
     * Handle to the running heartbeat timer, disposed before a new one starts or when going to the
     * background.
     */
    private var activityDisposable: Disposable? = null

    var sessionId: String?
        get() = prefs.sessionId
        set(value) {
            prefs.sessionId = value
        }

    var sessionOpenTimestamp: Long
        get() = prefs.sessionOpenTimeMillis
        set(value) {
            prefs.sessionOpenTimeMillis = value
        }

    var sessionLastActivityTimestamp: Long
        get() = prefs.sessionLastTimeMillis
        set(value) {
            prefs.sessionLastTimeMillis = value
        }

    fun onSessionStarted(newSessionId: String) {
        sessionId = newSessionId
    }

    fun onForeground(openTimestamp: Long) {
        // Clears the previous run's last-activity time, so it cannot pair with the new open time.
        resetState()
        sessionOpenTimestamp = openTimestamp
        startTrackingActivity()
    }

    fun onBackground() {
        activityDisposable?.dispose()
        resetState()
    }

    fun onSessionEvent() {
        sessionLastActivityTimestamp = System.currentTimeMillis()
    }

    private fun startTrackingActivity() {
        activityDisposable?.dispose()
        // First tick after 1 second, then every 30, e.g. ticks at 1s, 31s, 61s after
        // foregrounding.
        activityDisposable = Observable
            .interval(OBSERVE_INTERVAL_DELAY_SECONDS, OBSERVE_INTERVAL_SECONDS, TimeUnit.SECONDS)
            .subscribeBy(onNext = {
                sessionLastActivityTimestamp = System.currentTimeMillis()
            })
    }

    private fun resetState() {
        sessionOpenTimestamp = 0L
        sessionLastActivityTimestamp = 0L
    }

    companion object {

        private const val OBSERVE_INTERVAL_SECONDS = 30L
        private const val OBSERVE_INTERVAL_DELAY_SECONDS = 1L
    }
}
