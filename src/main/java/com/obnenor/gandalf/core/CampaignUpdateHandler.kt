/*
 * Rebuilds a tracked campaign after a product is used and publishes the result to listeners of
 * that campaign name. onProductUsed looks up the clicked campaign type, its original campaign and
 * its last request in CampaignsTracker. It then recomputes the active nested campaigns from the
 * tracker's counter and purchases. If that set differs from the last request, it stores the new
 * request and emits the campaign. An LTO campaign left with no active nested campaigns is
 * completed first.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.core.lto.LtoCampaignManager
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.ILtoCampaign

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Provides logic of the campaigns updating if it contains nested campaigns.
 */
internal class CampaignUpdateHandler(
    private val campaignsTracker: CampaignsTracker,
    private val ltoCampaignManager: LtoCampaignManager
) {

    /**
     * PublishSubject keeps no history, so a subscriber only gets updates emitted after it
     * subscribes.
     */
    private val updateSubject: Subject<Campaign> = PublishSubject.create()

    fun observeCampaignUpdates(campaignName: String): Observable<Campaign> =
        updateSubject
            .filter { it.name == campaignName }

    /**
     * Should call after product was used.
     */
    fun onProductUsed(productId: String) {
        // Any missing piece ends the call silently, with nothing tracked or emitted.
        val type = campaignsTracker.getClickedCampaignType(productId) ?: return
        val originalCampaign = campaignsTracker.getLastRequestedOriginalCampaign(type) ?: return
        val impression = campaignsTracker.getLastCampaignRequest(type) ?: return

        val activeNestedCampaigns = originalCampaign.getActiveNestedCampaigns(
            counter = campaignsTracker.nestedCampaignCounter,
            purchases = campaignsTracker.allPurchasedProducts
        )

        if (originalCampaign is ILtoCampaign && activeNestedCampaigns.isEmpty()) {
            ltoCampaignManager.completeLtoCampaign(originalCampaign.offerName)
        }

        val updatedCampaign = originalCampaign.copyCampaign(activeNestedCampaigns)
        // Compared by equality against the last request, so an unchanged nested list emits
        // nothing.
        if (updatedCampaign.nestedCampaigns != impression.campaign.nestedCampaigns) {
            val updatedImpression = impression.copy(campaign = updatedCampaign)

            // The tracker is updated before the emission, so subscribers that read it already see
            // the new request.
            campaignsTracker.trackCampaignRequest(updatedImpression)

            updateSubject.onNext(updatedCampaign)
        }
    }
}
