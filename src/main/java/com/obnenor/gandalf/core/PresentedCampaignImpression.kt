/*
 * Pairs a shown campaign impression with the timestamp when it was presented.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.CampaignImpression

internal data class PresentedCampaignImpression(val impression: CampaignImpression, val timestamp: Long)
