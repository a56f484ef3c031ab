/*
 * Checks VersionNumber comparisons and the parsing helpers it comes with. Parts compare as
 * numbers, trailing zero parts and non-digit suffixes leave a version unchanged, and the at-least
 * and not-more bounds are inclusive.
 */
package com.obnenor.gandalf.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionNumberTest {

    @Test
    fun comparesPartsNumericallyIgnoringTrailingZerosAndSuffixes() {
        // 10 is greater than 9 numerically, even though "1.10" sorts before "1.9" as text.
        assertTrue(VersionNumber("1.10").isHigherThan("1.9"))
        assertEquals(VersionNumber("2.0.0"), VersionNumber("2"))
        assertTrue(VersionNumber("3.4beta").isEqual("3.4"))
        assertTrue(VersionNumber("1 .2").isEqual("1.2"))
        assertTrue(VersionNumber("1.2").isLowerThan("1.2.0.1"))
    }

    @Test
    fun boundsAreInclusive() {
        assertTrue(VersionNumber("2.1").isAtLeast("2.1.0"))
        assertTrue(VersionNumber("2.1").isNotMore("2.1"))
        assertFalse(VersionNumber("2.1.1").isNotMore("2.1"))
    }

    @Test
    fun overlongPartsKeepTheirFirstNineDigits() {
        // Eleven digits in, and only the first nine, 123456789, are kept.
        assertEquals(123456789, safeParseInt("12345678901"))
        assertFalse(isNumeric(""))
    }
}
