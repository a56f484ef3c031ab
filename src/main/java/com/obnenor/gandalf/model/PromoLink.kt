package com.obnenor.gandalf.model

/**
 * [PromoDestination] is a destination, that points to an external web address.
 *
 * @hide
 */
data class PromoLink(val url: String) : PromoDestination()
