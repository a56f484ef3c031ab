package com.obnenor.gandalf

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds; the client answers on RxAndroid's main thread. */
fun waitUntil(what: String, timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        // Runs only the tasks already posted to the main looper; background work posts more while
        // this thread sleeps.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    // Reached only once the whole timeout has passed without the condition holding.
    fail("Timed out waiting for $what")
}

/** Lets the client's background work and main-thread callbacks run for a while. */
fun settle(millis: Long = 500) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
