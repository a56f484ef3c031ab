package com.obnenor.gandalf.analytics

/**
 * Only impressions are passed on to child campaigns; every other event type stays with its own
 * campaign.
 */
internal val AnalyticsTracker.CampaignEvent.shouldTrackChildCampaigns: Boolean
    get() = when (this) {
        AnalyticsTracker.CampaignEvent.IMPRESSION -> true
        else -> false
    }
