/*
 * Counts sessions in storage, both globally and per app version, but only after start() is called.
 * combineLatest emits only once both SessionStateOwner has reported a session start and start()
 * has pushed into startSubject. After that, each further session start increments both counters.
 */
package com.obnenor.gandalf.session

import com.obnenor.gandalf.core.GeneralStorage

import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject

internal class SessionCounter(private val storage: GeneralStorage) {

    private var startSubject: PublishSubject<Boolean> = PublishSubject.create()

    private var isStarted: Boolean = false

    val versionSpecificCounter get() = storage.sessionsPerVersion

    init {
        init()
    }

    private fun init() {
        Observables.combineLatest(SessionStateOwner.observeSessionStartChanges(), startSubject)
                .subscribe {
                    increaseSession()
                }
    }

    /**
     * Repeated calls return early, so startSubject emits at most once and cannot double-count the
     * current session.
     */
    fun start() {
        if (isStarted) return
        isStarted = true
        startSubject.onNext(true)
    }

    private fun increaseSession() {
        if (!isStarted) return
        //increase global session counter
        storage.globalSessionCounter = storage.globalSessionCounter + 1
        storage.sessionsPerVersion = storage.sessionsPerVersion + 1
    }
}

fun Int.isEmpty() = this == 0
