/*
 * Process-wide singleton that relays foreground-state and session-start events from CoreULove into
 * its own BehaviorSubjects. Observers can therefore subscribe before init, and late subscribers
 * get the latest value replayed. Events flow only after init has run once. The extension helpers
 * attach callbacks to foreground, background or session-start emissions.
 */
package com.obnenor.gandalf.session

import android.app.Application

import com.obnenor.core.CoreULove

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.atomic.AtomicBoolean

internal object SessionStateOwner {

    private val isInitialized = AtomicBoolean(false)
    private val startSessionChanges: Subject<Unit> = BehaviorSubject.create()
    private val foregroundStateChanges: BehaviorSubject<Boolean> = BehaviorSubject.create()

    fun observeSessionStartChanges() = startSessionChanges as Observable<Unit>
    fun observeForegroundStateChanges() = foregroundStateChanges as Observable<Boolean>

    fun init(app: Application) {
        // getAndSet lets only the first call through, even across threads, so CoreULove is
        // initialized and subscribed exactly once.
        if (isInitialized.getAndSet(true)) return
        CoreULove.init(app)
        CoreULove.foregroundManager.observeIsInForegroundChanges().subscribe {
            foregroundStateChanges.onNext(it)
        }
        CoreULove.sessionTracker.observeSessionStart().subscribe {
            startSessionChanges.onNext(it)
        }
    }

    fun updateSessionInterval(millis: Long) {
        CoreULove.sessionTracker.interval = millis
    }
}

internal fun SessionStateOwner.onForeground(action: () -> Unit) {
    // The filter keeps only true values, so the action runs on each switch to foreground. It also
    // runs immediately if the replayed latest state is already foreground.
    observeForegroundStateChanges().filter { it }.subscribe { action() }
}

internal fun SessionStateOwner.onBackground(action: () -> Unit) {
    observeForegroundStateChanges().filter { !it }.subscribe { action() }
}

internal fun SessionStateOwner.onSessionStart(action: () -> Unit) {
    observeSessionStartChanges().subscribe { action() }
}
