/*
 * Base contract that gives every campaign a type and an info object.
 */
package com.obnenor.gandalf.model

interface ICampaign {
    val type: CampaignType
    val info: CampaignInfo
}
