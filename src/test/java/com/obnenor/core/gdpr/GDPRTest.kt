/*
 * Tests consent held by GDPR: changes made through fresh instances on the same context reach an
 * earlier instance, both through isGranted and its status stream.
 */
package com.obnenor.core.gdpr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GDPRTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun grantAndRevokeAreStoredAndObservedAcrossInstances() {
        val gdpr = GDPR(context)
        val seen = mutableListOf<Boolean>()
        gdpr.status.subscribe { seen += it }
        var deferred = 0
        gdpr.whenGranted { deferred++ }

        GDPR(context).grant()
        assertTrue(gdpr.isGranted())
        GDPR(context).revoke()
        assertFalse(gdpr.isGranted())
        GDPR(context).grant()

        // status gives the current false on subscribe, then one value per change; whenGranted
        // fires on the first grant only.
        assertEquals(listOf(false, true, false, true), seen)
        assertEquals("whenGranted runs once", 1, deferred)
    }

    @Test
    fun forGrantedRunsAtOnceOnlyWhenAlreadyGranted() {
        val gdpr = GDPR(context)
        var runs = 0
        // Not granted yet, so the block waits and runs on grant(); once granted, forGranted runs
        // at once.
        gdpr.forGranted { runs++ }
        assertEquals(0, runs)
        gdpr.grant()
        assertEquals(1, runs)
        gdpr.forGranted { runs++ }
        assertEquals(2, runs)
    }
}
