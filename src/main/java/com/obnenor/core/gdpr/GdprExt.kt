/*
 * Helpers that run an action once consent becomes true, or at once if already granted.
 */
package com.obnenor.core.gdpr

import io.reactivex.rxkotlin.subscribeBy

fun GDPR.whenGranted(action: () -> Unit) {
    this.status.filter { it }
        .take(1)
        .subscribeBy(onNext = { action() })
}

fun GDPR.forGranted(action: () -> Unit) {
    if (this.isGranted()) action()
    else whenGranted(action)
}
