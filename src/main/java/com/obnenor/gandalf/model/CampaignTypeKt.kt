@file:JvmName("CampaignTypeKt")

package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.CampaignType.*

val CampaignType.isAdsCampaign
    get() = this == INTERSTITIAL || this == BANNER || this == REWARDED_VIDEO || this == LTO_REWARDED_VIDEO ||
            this == MIXED || this == LTO_MIXED

val CampaignType.supportNestedAdsCampaigns
    get() = nestedCampaignType != null

/**
 * Only the rewarded-video and mixed families, LTO variants included, have a nested type; every
 * other type gives null.
 */
val CampaignType.nestedCampaignType
    get() = when (this) {
        REWARDED_VIDEO, LTO_REWARDED_VIDEO -> "nested_rewarded_video"
        MIXED, LTO_MIXED -> "nested_mixed"
        else -> null
    }

/**
 * A getter, so each access builds a fresh set; these four are also counted by isAdsCampaign.
 */
val rewardCampaignTypes
    get() = setOf(
            REWARDED_VIDEO, LTO_REWARDED_VIDEO, MIXED, LTO_MIXED
    )
