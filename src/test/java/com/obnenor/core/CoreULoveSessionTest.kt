/*
 * Checks that CoreULove's foreground manager and session tracker follow one activity's lifecycle:
 * starting it reports foreground and a first session, a short stop and restart toggles foreground
 * without a new session, and a background longer than the interval starts a second one.
 */
package com.obnenor.core

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoreULoveSessionTest {

    @Test
    fun activityStartsAndStopsDriveForegroundAndSessions() {
        CoreULove.init(RuntimeEnvironment.getApplication())
        val foreground = mutableListOf<Boolean>()
        var sessions = 0
        CoreULove.foregroundManager.observeIsInForegroundChanges().subscribe { foreground += it }
        CoreULove.sessionTracker.observeSessionStart().subscribe { sessions++ }
        CoreULove.sessionTracker.interval = Duration.ofMinutes(30).toMillis()

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(listOf(true), foreground)
        assertEquals(1, sessions)

        activity.pause().stop()
        activity.restart().resume()
        assertEquals(listOf(true, false, true), foreground)
        assertEquals("a short background keeps the session", 1, sessions)

        activity.pause().stop()
        // 31 minutes is more than the 30-minute interval set above, so coming back counts as a new
        // session.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31))
        activity.restart().resume()
        assertEquals(2, sessions)
    }
}
