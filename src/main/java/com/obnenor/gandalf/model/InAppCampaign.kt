/*
 * An in-app campaign whose nested campaigns are exposed as products. copyCampaign can replace the
 * nested list.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

open class InAppCampaign(
    override val type: CampaignType,
    override val info: CampaignInfo,
    override val creative: Creative,
    override val nestedCampaigns: List<NestedCampaign>
) : Campaign(), ICampaignWithCreative, ICampaignWithProducts {

    /**
     * The list is rebuilt on each read in nested order. A nested campaign with no creativeModel
     * gets a null creative.
     */
    override val products: List<CampaignInAppProduct>
       get() = nestedCampaigns.map { campaign ->
           CampaignInAppProduct(
               productId = campaign.productId,
               productContext = campaign.productContext,
               creative = campaign.creativeModel?.cardCreative,
               type = campaign.type
           )
       }

   /**
    * A null argument keeps the current nested list.
    */
   override fun copyCampaign(newNested: List<NestedCampaign>?): InAppCampaign {
       return InAppCampaign(
           type = type,
           info = info,
           creative = creative,
           nestedCampaigns = newNested ?: nestedCampaigns
       )
   }
}
