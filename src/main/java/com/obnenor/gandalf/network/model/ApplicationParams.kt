/*
 * Data class pairing an application's name with its version string.
 */
package com.obnenor.gandalf.network.model

internal data class ApplicationParams(val name: String, val version: String)
