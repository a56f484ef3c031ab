/*
 * Parses a dotted version string into a list of integers and orders versions by comparing those
 * lists component by component. The constructor builds the list once, and every comparison,
 * including compareTo and equals, goes through compareSubversionNumbers. The String overloads
 * first parse their argument into a new VersionNumber. toString returns the input unchanged, not
 * the normalized form.
 */
package com.obnenor.gandalf.utils

internal class VersionNumber(private val versionString: String) : Comparable<VersionNumber> {

    /**
     * Holds the normalized components, filled only by initVersion. Once that finishes, the list
     * never ends with a zero.
     */
    private val subversionNumbers = mutableListOf<Int>()

    init {
        initVersion()
    }

    private fun initVersion() {
        // Whitespace anywhere in the string is removed first, so " 1. 2 " parses as [1, 2].
        val versionParts = versionString.replace(Regex("\\s"), "").split(".")
        val initialSubversionNumbers = mutableListOf<Int>()
        versionParts.forEach {
            if (it.isNumeric()) {
                initialSubversionNumbers.add(it.safeParseInt())
            } else {
                // Take the leading digits of a part like "3beta"
                for (idx in it.indices) {
                    if (!it[idx].isDigit()) {
                        // A part with no leading digit, such as "beta" or the empty part in
                        // "1..2", adds nothing, so "1.beta.3" becomes [1, 3].
                        if (idx > 0) {
                            val pureNumber = it.substring(0, idx)
                            initialSubversionNumbers.add(pureNumber.safeParseInt())
                        }
                        break
                    }
                }
            }
        }
        subversionNumbers.addAll(initialSubversionNumbers)

        // Drop trailing zeros so that "1.0" equals "1"
        while (subversionNumbers.isNotEmpty() && subversionNumbers.lastIndexOf(0) == subversionNumbers.size - 1) {
            subversionNumbers.removeAt(subversionNumbers.lastIndexOf(0))
        }
    }

    fun isEqual(otherVersion: String): Boolean {
        return this.isEqual(VersionNumber(otherVersion))
    }

    fun isEqual(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) == 0
    }

    fun isHigherThan(otherVersion: String): Boolean {
        return this.isHigherThan(VersionNumber(otherVersion))
    }

    fun isHigherThan(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) > 0
    }

    fun isLowerThan(otherVersion: String): Boolean {
        return this.isLowerThan(VersionNumber(otherVersion))
    }

    fun isLowerThan(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) < 0
    }

    fun isAtLeast(otherVersion: String): Boolean {
        return this.isAtLeast(VersionNumber(otherVersion))
    }

    fun isAtLeast(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) >= 0
    }

    fun isNotMore(otherVersion: String): Boolean {
        return this.isNotMore(VersionNumber(otherVersion))
    }

    fun isNotMore(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) <= 0
    }

    override fun compareTo(other: VersionNumber): Int {
        // Returns only -1, 0 or 1, however far apart the versions are.
        return if (this.isEqual(other)) 0 else if (this.isLowerThan(other)) -1 else 1
    }

    override fun equals(other: Any?): Boolean {
        if (other is VersionNumber && this.isEqual(other))
            return true

        // Unequal components fall through to identity comparison, which is false for any distinct
        // object.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // The hash is built from the trimmed list, so versions that compare equal, such as "3.2.0"
        // and "3.2", share a hash.
        return 31 + subversionNumbers.hashCode()
    }

    override fun toString(): String {
        return versionString
    }

}

internal fun isNumeric(cs: CharSequence): Boolean {
    val length: Int = cs.length
    // An empty sequence is treated as not numeric, so empty version parts go to the leading-digit
    // loop and are dropped.
    if (length <= 0) {
        return false
    } else {
        for (index in 0 until length) {
            if (!Character.isDigit(cs[index])) {
                return false
            }
        }
        return true
    }
}

@JvmName("isNumericExt")
private fun CharSequence.isNumeric(): Boolean = isNumeric(this)

// Keeps at most 9 digits so the value always fits into an Int
internal fun safeParseInt(numbers: String): Int {
    // Int.MAX_VALUE has 10 digits, so the limit is 9 digits: "12345678901" becomes 123456789.
    return if (numbers.length > Int.MAX_VALUE.toString().length - 1) {
        numbers.substring(0, Int.MAX_VALUE.toString().length - 1).toInt()
    } else {
        numbers.toInt()
    }
}

@JvmName("safeParseIntExt")
private fun String.safeParseInt(): Int = safeParseInt(this)

internal fun compareSubversionNumbers(subversionsA: List<Int>, subversionsB: List<Int>): Int {
    val sizeA = subversionsA.size
    val sizeB = subversionsB.size
    // The loop runs to the longer length and treats missing components as 0. The first differing
    // index decides, so [1, 2] against [1, 2, 1] returns -1 at index 2.
    for (idx in 0 until sizeA.coerceAtLeast(sizeB)) {
        if ((if (idx < sizeA) subversionsA[idx] else 0) > (if (idx < sizeB) subversionsB[idx] else 0)) return 1
        if ((if (idx < sizeA) subversionsA[idx] else 0) < (if (idx < sizeB) subversionsB[idx] else 0)) return -1
    }
    return 0
}
