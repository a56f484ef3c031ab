package com.obnenor.gandalf.session

internal fun SessionStateOwner.onForeground(action: () -> Unit) {
    // Subscriptions are never disposed, so action keeps running for the life of the process.
    observeForegroundStateChanges().filter { it }.subscribe { action() }
}

internal fun SessionStateOwner.onBackground(action: () -> Unit) {
    observeForegroundStateChanges().filter { !it }.subscribe { action() }
}

/**
 * A late subscriber immediately receives the last session start again, because the underlying
 * subject replays it.
 */
internal fun SessionStateOwner.onSessionStart(action: () -> Unit) {
    observeSessionStartChanges().subscribe { action() }
}
