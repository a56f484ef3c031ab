package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.ImpressionSource

/**
 * Model holds info about campaign which will be requested from Gandalf.
 *
 * @property campaign which will be requested.
 * @property sourceType from which campaign is appeared.
 */
data class CampaignResponse(
    val campaign: Campaign,
    val sourceType: ImpressionSource.SourceType
)
