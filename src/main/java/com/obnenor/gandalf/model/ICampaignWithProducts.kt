/*
 * Campaign contract that adds a list of CampaignProduct entries to the type and info.
 */
package com.obnenor.gandalf.model

interface ICampaignWithProducts: ICampaign {
    val products: List<CampaignProduct>
}
