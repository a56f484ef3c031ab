/*
 * Bundles application, user and device data with a nullable, mutable geo-IP switch.
 */
package com.obnenor.gandalf.core

import android.content.Context
import com.obnenor.gandalf.model.config.Application
import com.obnenor.gandalf.model.config.Device
import com.obnenor.gandalf.model.config.User
import com.obnenor.gandalf.utils.extensions.countryCode
import com.obnenor.gandalf.utils.extensions.languageWithRegion

internal data class GandalfConfig(
    private val context: Context,
    val application: Application,
    val user: User,
    var turnOffGeoIP: Boolean?
) {
    /**
     * Built once when the config is created, while country and language below are re-read from the
     * context on every access.
     */
    val device: Device = Device(context)
    val country: String
        get() = context.countryCode
    val language: String
        get() = context.languageWithRegion
}
