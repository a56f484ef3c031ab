/*
 * Pairs a campaign with the impression source that showed it. It exposes the source name as the
 * event name and the params as strings. It also builds hyphen-joined keys with the top-level
 * helpers below.
 */
package com.obnenor.gandalf.model

internal data class CampaignImpression(
    val campaign: Campaign,
    val source: ImpressionSource,
    val isDefaultCampaign: Boolean,
    private val params: Map<String, Any>?
) {

    val eventName: String
        get() = source.name

    /**
     * Converts each value with toString, so {"n" to 3} becomes {"n" to "3"}; it is null when
     * params is null.
     */
    val eventParams: Map<String, String>?
        get() = params?.asSequence()?.associate { p ->
            p.key to p.value.toString()
        }

    /**
     * Returns the first nested campaign whose productId equals the argument. It returns null when
     * none match or when nestedCampaigns is null.
     */
    fun nestedCampaign(productId: String?): NestedCampaign? {
        return campaign.nestedCampaigns?.firstOrNull { it.productId == productId }
    }

    val keyCampaignBySourceType: String
        get() = keyCampaignWithSourceType(campaign.name, source.type)

    val keyCampaignBySource: String
        get() = keyCampaignWithSource(campaign.name, source.name, source.type)

    val keyCampaignTypeBySourceType: String
        get() = keyCampaignTypeWithSourceType(campaign.type, source.type)
}

/**
 * Joins its parts with '-', so the name "promo" and rawValue "x" give "promo-x".
 */
internal fun keyCampaignWithSourceType(campaignName:String, type: ImpressionSource.SourceType) = "${campaignName}-${type.rawValue}"

internal fun keyCampaignWithSource(campaignName:String, source:String, type: ImpressionSource.SourceType) = "${campaignName}-${source}-${type.rawValue}"

internal fun keyCampaignTypeWithSourceType(campaignType: CampaignType, sourceType: ImpressionSource.SourceType) = "${campaignType.rawValue}-${sourceType.rawValue}"
