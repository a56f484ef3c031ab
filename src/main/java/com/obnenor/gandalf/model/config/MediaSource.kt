/*
 * Optional attribution triple: network, campaign and ad group.
 */
package com.obnenor.gandalf.model.config

data class MediaSource(
    val network: String? = null,
    val campaign: String? = null,
    val adGroup: String? = null
)
