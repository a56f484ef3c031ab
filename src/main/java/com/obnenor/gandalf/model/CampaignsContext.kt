/*
 * Holds the campaigns payload that Gson deserializes and turns its raw parts into values the app
 * uses. It builds Campaign objects for a given user from the models and builds name lookups from
 * the native element models.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class CampaignsContext {

    @SerializedName("campaigns")
    var campaignModels: List<CampaignModel>? = null

    @SerializedName("native_elements")
    var elementModels: List<NativeElement>? = null

    /**
     * Unlike the other collections, it starts as an empty map rather than null.
     */
    @SerializedName("content")
    var content: Map<String, ContentGroup> = mapOf()

    @SerializedName("tracked_app_ids")
    var trackedAppIds: Set<String>? = null

    @SerializedName("app_features")
    var features: Map<String, Any>? = null

    @SerializedName("default_content")
    var defaultContent: List<DefaultContentItem>? = null

    /**
     * A timestamp when this context was built.
     */
    @SerializedName("context_built_at")
    var contextBuildTime: Double = Double.EMPTY

    @SerializedName("product_ids")
    var defaultProducts: List<DefaultProduct>? = null

    @SerializedName("limits")
    var limits: Limits? = null

    /**
     * Returns null when campaignModels is null and an empty list when it is empty, and every model
     * is built with the same userId.
     */
    fun parsedCampaigns(userId: String): List<Campaign>? =
            campaignModels?.map { Campaign.createFrom(it, userId) }

    fun getNativeElements(): Map<String, List<String>> {
        val elements = elementModels ?: return emptyMap()
        // When names repeat, associate keeps the last element, and an element with null params
        // maps to an empty list.
        return elements.associate {
            it.name to (it.params?.map { p -> p.name }.orEmpty())
        }
    }

    /**
     * Treats a missing element list as empty and keeps only the names of elements whose type is
     * exactly "spot".
     */
    fun getSpots(): List<String> = elementModels.orEmpty()
            .filter { it.type == "spot" }
            .map { it.name }
}
