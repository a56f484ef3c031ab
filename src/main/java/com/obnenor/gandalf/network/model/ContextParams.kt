/*
 * Carries the acquisition attribution and denied campaign types as JSON-RPC params; JSON keys come
 * from the annotations, not the property names.
 */
package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

internal data class ContextParams(
    @field:SerializedName("denied_testing_campaign_types")
    val disabledCampaignTypes: Set<String>,
    @field:SerializedName("media_source")
    val network: String?,
    @field:SerializedName("acquisition_campaign_name")
    val campaign: String?,
    @field:SerializedName("acquisition_ad_group_name")
    val adGroup: String?
) : Params
