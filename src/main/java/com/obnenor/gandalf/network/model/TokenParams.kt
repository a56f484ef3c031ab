/*
 * Bundles client id, application, device and segmentation data; isGeoIP defaults to null.
 */
package com.obnenor.gandalf.network.model

internal data class TokenParams(
    val clientId: String,
    val application: ApplicationParams,
    val device: DeviceParams,
    val segmentation: SegmentationParams,
    val isGeoIP: Boolean? = null,
    val sdkVersion: String
) : Params
