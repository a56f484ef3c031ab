/*
 * Data class pairing a device's name with its version string.
 */
package com.obnenor.gandalf.network.model

internal data class DeviceParams(val name: String, val version: String)
