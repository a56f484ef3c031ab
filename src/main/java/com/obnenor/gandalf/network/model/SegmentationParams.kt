/*
 * Segmentation details nested inside TokenParams; this class is not itself a Params.
 */
package com.obnenor.gandalf.network.model

internal data class SegmentationParams(
    val lang: String,
    val country: String,
    val launchDate: String,
    val launchAt: Long,
    val newUser: Boolean,
    val orientation: String
)
