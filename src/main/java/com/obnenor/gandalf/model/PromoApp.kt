package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.MediationModel

/**
 * [PromoDestination] is a destination, that points to an app in the store.
 *
 * @hide
 */
data class PromoApp(
    val packageName: String,
    val mediation: MediationModel,
    val promoUrl: String
) : PromoDestination()
