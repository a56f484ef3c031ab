package com.obnenor.gandalf.model

/**
 * Key format "name-type", e.g. "promo" with raw type "x" gives "promo-x"; a hyphen inside a name
 * can make two different pairs produce the same key.
 */
internal fun keyCampaignWithSourceType(campaignName:String, type: ImpressionSource.SourceType) = "${campaignName}-${type.rawValue}"

internal fun keyCampaignWithSource(campaignName:String, source:String, type: ImpressionSource.SourceType) = "${campaignName}-${source}-${type.rawValue}"

internal fun keyCampaignTypeWithSourceType(campaignType: CampaignType, sourceType: ImpressionSource.SourceType) = "${campaignType.rawValue}-${sourceType.rawValue}"
