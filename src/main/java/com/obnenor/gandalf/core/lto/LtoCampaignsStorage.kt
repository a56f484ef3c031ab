/*
 * Persists the list of active LTO offers as one JSON cache through FileStorage, using a Gson
 * instance that knows the concrete classes behind three interfaces. Campaigns, creatives and promo
 * destinations are written with a field naming their subtype, so reading the file back rebuilds
 * the right class for each. loadActiveOffers and saveOffers wrap and unwrap the list in
 * LtoCacheModel.
 */
package com.obnenor.gandalf.core.lto

import android.content.Context
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.ILtoCampaign
import com.obnenor.gandalf.model.LtoBonusCampaign
import com.obnenor.gandalf.model.LtoCacheModel
import com.obnenor.gandalf.model.LtoInAppCampaign
import com.obnenor.gandalf.model.LtoInfo
import com.obnenor.gandalf.model.LtoMixedCampaign
import com.obnenor.gandalf.model.LtoPromoCampaign
import com.obnenor.gandalf.model.LtoRewardedVideoCampaign
import com.obnenor.gandalf.model.LtoSubscriptionCampaign
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoDestination
import com.obnenor.gandalf.model.PromoLink
import com.obnenor.gandalf.model.internal.BundleCreative
import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.CustomCreative
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.NoUiCreative
import com.obnenor.gandalf.model.internal.NotificationAlertCreative
import com.obnenor.gandalf.model.internal.PlayableCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.obnenor.gandalf.utils.Directory
import com.obnenor.gandalf.utils.File
import com.obnenor.gandalf.utils.FileStorage
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Storage for Lto campaign states.
 *
 * This storage keeps complete [com.obnenor.gandalf.model.LtoInfo] models
 */
internal class LtoCampaignsStorage(context: Context) :
    FileStorage(context, Directory.campaigns, File.lto) {

    /**
     * Overrides the FileStorage serializer so that load and save handle the polymorphic fields; it
     * is built once per storage instance.
     */
    override val gson: Gson = createGson()

    private fun createGson(): Gson {
        // Campaigns carry their subtype in a "campaignType" field whose values are CampaignType
        // raw values, so changing a rawValue stops saved campaigns of that type from parsing. A
        // new ILtoCampaign class must be registered here before it can be saved or loaded.
        val ltoFactory: RuntimeTypeAdapterFactory<ILtoCampaign> =
            RuntimeTypeAdapterFactory.of(ILtoCampaign::class.java, "campaignType")
                .registerSubtype(
                    LtoInAppCampaign::class.java,
                    CampaignType.LTO_INAPP.rawValue
                )
                .registerSubtype(
                    LtoSubscriptionCampaign::class.java,
                    CampaignType.LTO_SUBSCRIPTION.rawValue
                )
                .registerSubtype(
                    LtoPromoCampaign::class.java,
                    CampaignType.LTO_CROSS_PROMO.rawValue
                )
                .registerSubtype(
                    LtoRewardedVideoCampaign::class.java,
                    CampaignType.LTO_REWARDED_VIDEO.rawValue
                )
                .registerSubtype(
                    LtoBonusCampaign::class.java,
                    CampaignType.LTO_BONUS.rawValue
                )
                .registerSubtype(
                    LtoMixedCampaign::class.java,
                    CampaignType.LTO_MIXED.rawValue
                )

        // Creatives use a "type" field; these seven labels are written to disk, and a Creative
        // subtype not listed here cannot be serialized.
        val creatives: RuntimeTypeAdapterFactory<Creative> =
            RuntimeTypeAdapterFactory.of(Creative::class.java, "type")
                .registerSubtype(CustomCreative::class.java, "custom")
                .registerSubtype(ImageCreative::class.java, "image")
                .registerSubtype(SystemAlertCreative::class.java, "alert")
                .registerSubtype(PlayableCreative::class.java, "playable")
                .registerSubtype(
                    NotificationAlertCreative::class.java,
                    "notificationAlert"
                )
                .registerSubtype(BundleCreative::class.java, "bundle")
                .registerSubtype(NoUiCreative::class.java, "noUi")

        // Promo destinations also use a "type" field, but this factory is separate from the
        // creative one, so the two sets of labels do not clash.
        val destinations: RuntimeTypeAdapterFactory<PromoDestination> =
            RuntimeTypeAdapterFactory.of(PromoDestination::class.java, "type")
                .registerSubtype(PromoApp::class.java, "app")
                .registerSubtype(PromoLink::class.java, "link")

        // Each factory handles only values declared as its own base type, so the three do not
        // overlap.
        return GsonBuilder()
            .registerTypeAdapterFactory(ltoFactory)
            .registerTypeAdapterFactory(creatives)
            .registerTypeAdapterFactory(destinations)
            .create()
    }

    /**
     * When load returns null, the result is an empty list, so callers need no null check.
     */
    fun loadActiveOffers(): List<LtoInfo> {
        return load(LtoCacheModel::class.java)?.ltoState ?: emptyList()
    }

    /**
     * Wraps the list in LtoCacheModel, the same shape that loadActiveOffers reads back.
     */
    fun saveOffers(activeOffers: List<LtoInfo>) {
        save(LtoCacheModel(activeOffers))
    }
}
