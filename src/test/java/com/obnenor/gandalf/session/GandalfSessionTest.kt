/*
 * Checks session reporting against a BackendStub whose URL reaches the client through the
 * gandalf.backend.url system property set before Gandalf is built. Gandalf set up after the
 * activity has started should store an AppLaunch and a session start. Sending the activity to the
 * background should store a StartEndSession without a second launch.
 */
package com.obnenor.gandalf.session

import android.app.Activity
import backendstub.BackendStub
import com.obnenor.gandalf.Gandalf
import com.obnenor.gandalf.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GandalfSessionTest {

    @Test
    fun initAfterTheGameActivityStartedStartsSessionAndBackgroundReportsItsEnd() {
        BackendStub("{}").use { backend ->
            System.setProperty("gandalf.backend.url", backend.url)
            // The engine's order: its activity runs before its scripts call init.
            val activity = Robolectric.buildActivity(Activity::class.java).setup()
            // Built only after setup has taken the activity to the resumed state.
            val gandalf = Gandalf(RuntimeEnvironment.getApplication(), "TestGame", "default_config.json")
            gandalf.initialSetup()

            waitUntil("session start events") {
                backend.stored("AppLaunch").isNotEmpty() &&
                    backend.stored("SessionEvent").any { it.toString().contains("sessionStart") }
            }
            // The first session after launch is numbered 1.
            assertEquals(1, gandalf.getLastImpression(gandalf.campaign("level_end")!!, "level_end").sessionNumber)

            // Stopping the only activity puts the app in the background; exactly one AppLaunch
            // must remain stored.
            activity.pause().stop()
            waitUntil("session end event") { backend.stored("StartEndSession").isNotEmpty() }
            assertEquals(1, backend.stored("AppLaunch").size)
        }
    }
}
